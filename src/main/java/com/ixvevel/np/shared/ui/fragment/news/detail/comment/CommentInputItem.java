/*
 * Renders one recycler row where the reader types a comment, or, for the movie type, a review with
 * a rating picked from a spinner, and hands the text and rating to an OnSubmitListener when the
 * post button is pressed. State is kept on the item, not on the views: the holder's text watcher
 * copies trimmed input into commentText, the spinner listener records ratingIndex and rating, and
 * bindView writes these back each time the row is rebound. Setters for the comment, the login user
 * and the no-data flag change that state and then call updateEmptyState.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail.comment;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.login.nativesso.model.LoginUser;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.binding.CommentInputLayoutBinding;
import com.ixvevel.np.shared.utils.AppUtils;

import java.util.List;

public class CommentInputItem extends SingleItemAdapter implements View.OnClickListener {

    /**
     * Value of type that switches the row into movie-review mode, with a visible rating spinner,
     * review wording and a rating check on submit.
     */
    private static final int TYPE_MOVIE = 7;

    private final PublicationId publicationId;
    private final int type;
    private final OnSubmitListener listener;

    /**
     * Derived only from setUser: true for any non-null user, false otherwise.
     */
    private boolean loggedIn = false;
    /**
     * Spinner position kept across rebinds so the chosen rating survives view recycling.
     */
    private int ratingIndex = 0;
    private String commentText = "";
    /**
     * Rating sent to the listener; it is set only by the spinner callbacks, so it stays 0.0 for
     * non-movie rows.
     */
    private double rating;
    private boolean showExtra;

    public CommentInputItem(int typ, PublicationId publicationId, final OnSubmitListener listener) {
        super(R.layout.comment_input_layout);
        this.type = typ;
        this.publicationId = publicationId;
        this.listener = listener;
    }


    private void bindView(CommentInputLayoutBinding b) {
        final LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(b.getRoot().getContext());
        b.ratingText.setText(localizedStrings.getMovieCommentYourRating());

        // Restores the text captured by the watcher. Because that text is stored trimmed, a rebind
        // drops any leading or trailing spaces the user typed.
        b.inputField.setText(commentText);
        if (type == TYPE_MOVIE) {
            b.ratingLayout.setVisibility(View.VISIBLE);
            b.inputField.setHint(localizedStrings.getMovieCommentPostYourReviewHere());
            setupRatingSpinner(b.spinner, localizedStrings.getMovieCommentRatingArray());
        } else {
            b.ratingLayout.setVisibility(View.GONE);
            b.inputField.setHint(localizedStrings.getNewsCommentPostYourCommentHere());
        }

        // The button text reflects both mode and login state, for example a movie row with no user
        // shows the login-to-post-review prompt.
        String post;
        if (loggedIn) {
            post = type == TYPE_MOVIE ? localizedStrings.getMovieReviewAddAReview() : localizedStrings.getNewsCommentAddAComment();
        } else {
            post = type == TYPE_MOVIE ? localizedStrings.getMovieCommentLoginToPostReview() : localizedStrings.getNewsCommentLoginToPostComment();
        }

        b.postComment.setText(post);
        b.postComment.setOnClickListener(this);

        if (showExtra) {
            b.noDataFound.setText(localizedStrings.getCommentNodata());
            b.noDataFound.setVisibility(View.VISIBLE);
        } else {
            b.noDataFound.setVisibility(View.GONE);
        }

    }

    private void notifySubmit(final String comment, final double rating) {
        if (this.listener != null) {
            this.listener.onSubmit(comment, rating);
        }
    }


    private void setupRatingSpinner(final Spinner movieSpinner, List<String> ratings) {
        String[] items = ratings.toArray(new String[ratings.size()]);
        // With no comment text the spinner falls back to position 0, the no-rating entry, even if
        // a rating was picked before the text was cleared.
        if (TextUtils.isEmpty(commentText)) {
            ratingIndex = 0;
        }
        ArrayAdapter<String> spinnerArrayAdapter = new MovieRatingAdapter(movieSpinner.getContext(), items, publicationId.languageId);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.comment_movie_rating_item);
        movieSpinner.setAdapter(spinnerArrayAdapter);
        // The second argument turns off the selection animation when the saved position is
        // restored.
        movieSpinner.setSelection(ratingIndex, false);
        movieSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: position 4 stores ratingIndex 4 and rating 2.5. Positions above 9 keep
                // the previous rating, because the default branch does nothing.
                ratingIndex = position;
                // Position 0 means no rating; the rest map to 1.0 .. 5.0 in half steps
                switch (position) {
                    case 0:
                        rating = 0.0;
                        break;
                    case 1:
                        rating = 1.0;
                        break;
                    case 2:
                        rating = 1.5;
                        break;
                    case 3:
                        rating = 2.0;
                        break;
                    case 4:
                        rating = 2.5;
                        break;
                    case 5:
                        rating = 3.0;
                        break;
                    case 6:
                        rating = 3.5;
                        break;
                    case 7:
                        rating = 4.0;
                        break;
                    case 8:
                        rating = 4.5;
                        break;
                    case 9:
                        rating = 5.0;
                        break;
                    default:
                        break;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                rating = 0.0;
            }
        });
    }


    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        // The cast relies on createHolder always building a CommentViewHolder for this item.
        bindView(((CommentViewHolder) holder).getInputBinding());
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layoutId, int viewType) {
        return new CommentViewHolder(CommentInputLayoutBinding.inflate(LayoutInflater.from(context), parent, false), publicationId.languageId);
    }

    @Override
    public void onClick(View v) {
        // Without a login the listener is still called with whatever text and rating exist, and
        // the empty-text and rating checks below are skipped.
        if (!loggedIn) {
            AppUtils.hideKeyboard(v);
            notifySubmit(commentText, rating);
        } else if (TextUtils.isEmpty(commentText)) {
            LocalizedStrings config = MasterFeedManager.getFeedState(v.getContext());
            AppUtils.showShortToast(publicationId.languageId, v.getContext(), config.getAddAComment());
        } else if (type == TYPE_MOVIE && rating < 1) {
            LocalizedStrings config = MasterFeedManager.getFeedState(v.getContext());
            AppUtils.showShortToast(publicationId.languageId, v.getContext(), config.getAddARating());
        } else {
            // Reached only when the user is logged in, the text is non-empty and, for movies, a
            // rating is set.
            AppUtils.hideKeyboard(v);
            notifySubmit(commentText, rating);
        }
    }


    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(final String commentText) {
        this.commentText = commentText;
        updateEmptyState();
    }

    public void setShowExtra(final boolean showExtra) {
        this.showExtra = showExtra;
        updateEmptyState();
    }

    public void setUser(final LoginUser user) {
        this.loggedIn = user != null;
        updateEmptyState();
    }

    /**
     * Receives the trimmed comment and the rating, which is 0.0 when no rating was chosen.
     */
    public interface OnSubmitListener {
        void onSubmit(String comment, double review);
    }

    /**
     * Inner class, so its watcher writes straight into the outer item's commentText.
     */
    private class CommentViewHolder extends SingleTypeAdapter.ItemHolder implements TextWatcher {

        public CommentViewHolder(final CommentInputLayoutBinding b, int languageId) {
            super(b);
            b.inputField.setLanguage(languageId);
            b.postComment.setLanguage(languageId);
            b.ratingText.setLanguage(languageId);
            b.postComment.setLanguage(languageId);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trims on every edit, so text of only spaces counts as empty in onClick.
            commentText = String.valueOf(s).trim();
        }

        @Override
        protected void onViewAttached() {
            super.onViewAttached();
            // The watcher is attached only while the view is attached and is removed on detach, so
            // a recycled view bound to another row does not keep writing into this item.
            getInputBinding().inputField.addTextChangedListener(this);
        }

        @Override
        protected void onViewDetached() {
            getInputBinding().inputField.removeTextChangedListener(this);
            super.onViewDetached();
        }

        public CommentInputLayoutBinding getInputBinding() {
            return (CommentInputLayoutBinding) super.getBinding();
        }
    }

}
