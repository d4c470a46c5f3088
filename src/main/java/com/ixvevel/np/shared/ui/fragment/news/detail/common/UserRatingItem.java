/*
 * Adds an optional rating row to a story detail list and lets the user rate the joke through a
 * five-choice dialog. setRatingData supplies the current rating, the story id and whether the row
 * is shown at all, and onBindItem renders that state. Tapping the row's input text opens the
 * dialog unless the story is already marked rated. Picking a choice stores it in selectedRating,
 * closes the dialog and shows a thank-you toast. Nothing goes to the server until an outside
 * caller invokes submitSelectedRating, which marks the story rated and sends a GET-style URL built
 * from the config template.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail.common;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.login.nativesso.model.LoginUser;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.core.base.NetworkComponent;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.dottedline.ApiResponse;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.JokesRateStore;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.binding.JokesRatingDialogueBinding;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.ssomodule.SsoManager;

import app.request.JsonBodyModelRequest;

import java.util.List;

public class UserRatingItem extends SingleItemAdapter implements View.OnClickListener {

    /**
     * Supplies the language id used for every text view and toast, so all strings render in the
     * publication's font.
     */
    private final PublicationId publicationId;
    /**
     * Average rating shown in the row; null hides both the smiley icon and the title.
     */
    private Float rating;
    /**
     * Held only so dismissDialog can close the dialog after a choice is picked.
     */
    private Dialog ratingDialog;
    /**
     * Drives computeItemCount: false gives zero items, so the row is not shown at all.
     */
    private boolean highlighted;
    /**
     * Stays -1 until a dialog option is tapped, and submitRating sends nothing for -1; options
     * store 1 through 5.
     */
    private int selectedRating = -1;
    private String storyId;

    public UserRatingItem(int layoutId, PublicationId publicationId) {
        super(layoutId);
        this.publicationId = publicationId;
    }

    /**
     * Clears the reference even when the dialog was already gone, so a later dialog starts fresh.
     */
    private void dismissDialog() {
        if (ratingDialog != null && ratingDialog.isShowing()) {
            ratingDialog.dismiss();
        }

        ratingDialog = null;

    }

    /**
     * Returns "" for a null context and null when no user is logged in; the caller treats both as
     * empty.
     */
    private String getUserEmail(Context context) {
        if (context == null) {
            return "";
        }
        LoginUser user = SsoManager.getInstance(context).getUser();
        return user != null ? user.getEmail() : null;
    }

    /**
     * The story is marked rated in JokesRateStore before the request is queued, so a second tap on
     * the input shows the already-rated toast even if the request later fails.
     */
    private void submitRating(Context context, int rating) {

        if (rating == -1) {
            return;
        }

        UrlConfig cfg = MasterFeedManager.getPlayerConfig(context);
        JokesRateStore.getInstance(context).markRated(storyId);

        NetworkRequest networkRequest = NetworkComponent.getNetworkManager(context).newRequest(toString());

        // Example: msid 123 and rating 4 fill "<msid>" with 123 and "<userrating>" with 4;
        // "<emailid>" is replaced only when an email is present, otherwise the placeholder stays
        // in the URL.
        String url = cfg.getCommentRateSet()
                .replace("<msid>", storyId)
                .replace("<userrating>", String.valueOf(rating));

        String email = getUserEmail(context);
        if (!TextUtils.isEmpty(email)) {
            url = url.replace("<emailid>", email);
        }

        // Both the success and the error callbacks are empty, so the result of the request has no
        // effect here.
        JsonBodyModelRequest<ApiResponse> ratingReqeust = new JsonBodyModelRequest<>(ApiResponse.class
                , url
                , (response, cached) -> {
        }
                , error -> {
        });

        ratingReqeust.setPriority(VolleyRequest.Priority.LOW);
        ratingReqeust.setRequestId(1004);
        ratingReqeust.setTag("JOKES_RATING");
        networkRequest.addWithRetryPolicy(ratingReqeust);

    }

    /**
     * Any failure, such as fewer than five labels in getRatingJokes, is caught and logged, and
     * then no dialog is shown.
     */
    private void showRatingDialog(Context context) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            JokesRatingDialogueBinding binding = JokesRatingDialogueBinding.inflate(inflater);

            LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(context);
            List<String> ratingLabels = localizedStrings.getRatingJokes();

            binding.userRatingInputText.setLanguage(publicationId.languageId);
            binding.bakwasText.setLanguage(publicationId.languageId);
            binding.pakauText.setLanguage(publicationId.languageId);
            binding.thikThakText.setLanguage(publicationId.languageId);
            binding.badhiyaText.setLanguage(publicationId.languageId);
            binding.bahautBadhiyaText.setLanguage(publicationId.languageId);

            binding.userRatingInputText.setText(localizedStrings.getJokesRatingInput());
            // Labels at indexes 0 to 4 line up with the options that onClick maps to ratings 1 to
            // 5.
            binding.bakwasText.setText(ratingLabels.get(0));
            binding.pakauText.setText(ratingLabels.get(1));
            binding.thikThakText.setText(ratingLabels.get(2));
            binding.badhiyaText.setText(ratingLabels.get(3));
            binding.bahautBadhiyaText.setText(ratingLabels.get(4));


            // All five options share this item as their listener; onClick tells them apart by view
            // id.
            binding.bakwas.setOnClickListener(this);
            binding.pakau.setOnClickListener(this);
            binding.thikThak.setOnClickListener(this);
            binding.badhiya.setOnClickListener(this);
            binding.bahautBadhiya.setOnClickListener(this);
            ratingDialog = new Dialog(context);
            ratingDialog.setContentView(binding.getRoot());
            ratingDialog.show();
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * which is 1 to 5, so the size check guarantees index which - 1 exists. Example: which 3 with
     * five toasts uses index 2, while a list of two leaves toast null and falls back to the
     * generic thanks string.
     */
    private void showRatingMessage(Context context, int which) {
        selectedRating = which;
        dismissDialog();
        LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(context);
        List<String> toasts = localizedStrings.getJokesRatingThanksArray();
        String toast = null;
        if (toasts.size() >= which) {
            toast = toasts.get(which - 1);
        }
        if (TextUtils.isEmpty(toast)) {
            AppUtils.showShortToast(publicationId.languageId, context, localizedStrings.getJokesRatingThanks());
        } else {
            AppUtils.showShortToast(publicationId.languageId, context, toast);
        }
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        RatingViewHolder vh = (RatingViewHolder) holder;
        vh.ratingText.setLanguage(publicationId.languageId);
        vh.ratingText.setText(MasterFeedManager.getFeedState(vh.ratingText.getContext()).getJokesRatingText());
        if (rating != null) {
            int iconId = AppUtils.getRatingIcon(rating);
            // With no icon for this rating both the icon and the title are hidden.
            if (iconId == 0) {
                vh.smileyIcon.setVisibility(View.GONE);
                vh.ratingText.setVisibility(View.GONE);
            } else {
                vh.smileyIcon.setImageResource(iconId);
                vh.smileyIcon.setVisibility(View.VISIBLE);
                vh.ratingText.setVisibility(View.VISIBLE);
            }
        } else {
            vh.smileyIcon.setVisibility(View.GONE);
            vh.ratingText.setVisibility(View.GONE);
        }

        // Called even when rating is null, so getRatingLabel must accept null.
        String ratingLabel = AppUtils.getRatingLabel(vh.ratingValue.getContext(), rating);
        vh.ratingValue.setLanguage(publicationId.languageId);
        vh.ratingValue.setText(ratingLabel);

        vh.ratingInput.setLanguage(publicationId.languageId);
        vh.ratingInput.setText(MasterFeedManager.getFeedState(vh.ratingInput.getContext()).getJokesRatingInput());
        // Only the input text is clickable in the row; the dialog's options get their listeners in
        // showRatingDialog.
        vh.ratingInput.setOnClickListener(this);

    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int resId, int layoutPosition) {
        return new RatingViewHolder(resId, context, parent);
    }

    @Override
    public void onClick(View v) {
        // The row's input opens the dialog; the five dialog option ids map in order to ratings 1
        // to 5.
        if (v.getId() == R.id.user_rating_input) {
            if (JokesRateStore.getInstance(v.getContext()).isRated(storyId)) {
                LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(v.getContext());
                AppUtils.showShortToast(publicationId.languageId, v.getContext(), localizedStrings.getJokesAlreadyRated());
            } else {
                showRatingDialog(v.getContext());
            }
        } else if (v.getId() == R.id.bakwas) {
            showRatingMessage(v.getContext(), 1);
        } else if (v.getId() == R.id.pakau) {
            showRatingMessage(v.getContext(), 2);
        } else if (v.getId() == R.id.thik_thak) {
            showRatingMessage(v.getContext(), 3);
        } else if (v.getId() == R.id.badhiya) {
            showRatingMessage(v.getContext(), 4);
        } else if (v.getId() == R.id.bahaut_badhiya) {
            showRatingMessage(v.getContext(), 5);
        }
    }

    /**
     * Sends whatever was last picked, or nothing if no option was tapped since the item was
     * created.
     */
    public void submitSelectedRating(Context context) {
        submitRating(context, selectedRating);
    }

    /**
     * updateEmptyState runs after all three fields are set, so anything it reads sees the new
     * values.
     */
    public void setRatingData(boolean highlighted, Float rating, String storyId) {
        this.highlighted = highlighted;
        this.rating = rating;
        this.storyId = storyId;
        updateEmptyState();
    }

    @Override
    protected int computeItemCount() {
        return highlighted ? 1 : 0;
    }


    /**
     * Looks up the four row views once per holder so onBindItem can reuse them.
     */
    private static class RatingViewHolder extends SingleTypeAdapter.ItemHolder {

        final ImageView smileyIcon;
        final LanguageFontTextView ratingText;
        final LanguageFontTextView ratingValue;
        final LanguageFontTextView ratingInput;

        protected RatingViewHolder(int resId, Context context, ViewGroup parent) {
            super(resId, context, parent);
            ratingText = (LanguageFontTextView) findView(R.id.user_rating_text);
            ratingValue = (LanguageFontTextView) findView(R.id.user_rating_value);
            ratingInput = (LanguageFontTextView) findView(R.id.user_rating_input);
            smileyIcon = (ImageView) findView(R.id.smiley_icon);
        }

    }
}
