/*
 * Binds comment feed items into card rows, each showing the commenter, an optional location, the
 * HTML-rendered body and an avatar. It also highlights author items and shows either a report link
 * or a reported notice. Rows come from the generated binding in createHolder, which applies the
 * publication language once per holder. Taps on the report area reach onClick, which passes the
 * FeedItem stored as a view tag to the CommentActionListener supplied by the owning screen.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail.comment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import com.ixvevel.np.data.model.feed.listing.FeedItem;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.OffensiveManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.adcontrol.ThemeUtils;
import com.ixvevel.np.shared.appwidget.WidgetDrawables;
import com.ixvevel.np.shared.binding.CommentItemLayoutBinding;

import app.article.parser.ContentUtils;

import java.util.List;

public class CommentAdapter<T extends FeedItem> extends ListAdapter<T> implements
        View.OnClickListener {
    /**
     * Receives report-area taps from onClick; supplied by the screen that owns the list.
     */
    private final CommentActionListener listener;
    /**
     * Taken from the publication at construction and handed to every holder created in
     * createHolder.
     */
    private final int languageId;

    public CommentAdapter(PublicationId publicationId,
                          CommentActionListener listener) {
        super(R.layout.comment_item_layout);
        languageId = publicationId.languageId;
        this.listener = listener;
    }

    /**
     * Fills every view of a row on each bind, because recycled rows keep the state of their
     * previous item.
     */
    private void bindItem(CommentItemLayoutBinding binding, T item) {
        binding.userName.setText(item.getFrom());
        // An empty location hides the view entirely, so no bare "()" is shown.
        if (!TextUtils.isEmpty(item.getLocation())) {
            binding.location.setText("(" + item.getLocation() + ")");
            binding.location.setVisibility(View.VISIBLE);
        } else {
            binding.location.setVisibility(View.GONE);
        }
        binding.date.setText(item.getLink());
        binding.comment.setText(ContentUtils.fromHtmlText(item.getContent()));
        // The placeholder resource is set before the URL, so it is in place when the image load
        // starts.
        binding.imageView.setDefaultImageResId(WidgetDrawables.getImagePlaceholderIcon(binding.getRoot().getContext()));
        binding.imageView.setImageUrl(item.getImageUrl(), getRequestQueue().getImageLoader());
        bindHighlight(binding, item);
        bindOffensiveLayout(binding.getRoot().getContext(), binding, item);
    }

    /**
     * Three outcomes: with the feature disabled both report views are hidden; a flagged item shows
     * the reported text; otherwise the report link shows only when the localized reason list is
     * non-empty. Every branch sets both views because rows are recycled.
     */
    private void bindOffensiveLayout(Context context,
                                     CommentItemLayoutBinding binding, T item) {
        boolean isFlagged = OffensiveManager.getInstance(context).isFlagged(item.getMessageId());
        if (!MasterFeedManager.getFeedSettings(context).getOffensiveEnabled()) {
            binding.offensiveLayout.setVisibility(View.GONE);
            binding.offensiveReported.setVisibility(View.GONE);
        } else {
            LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(context);
            if (isFlagged) {
                binding.offensiveLayout.setVisibility(View.GONE);
                binding.offensiveReported.setVisibility(View.VISIBLE);
                binding.offensiveReported.setText(localizedStrings.getCommentReported());
            } else {
                binding.offensiveReported.setVisibility(View.GONE);
                binding.offensiveLayout.setVisibility(View.GONE);
                List<String> list = localizedStrings
                        .getOffensiveReason();
                if (list.size() > 0) {
                    binding.offensiveLayout.setVisibility(View.VISIBLE);
                    // Picks index 3 when there are at least four reasons, otherwise the last one:
                    // five reasons gives index 3, two gives index 1 and one gives index 0.
                    binding.tvOffensive.setText(list.get(Math.min(3, list.size() - 1)));
                    // The item rides on the view under R.id.comment_item, so onClick can recover
                    // it without looking up the adapter position.
                    binding.offensiveLayout.setTag(R.id.comment_item, item);
                    binding.offensiveLayout.setOnClickListener(this);
                }
            }

        }
    }

    private void bindHighlight(CommentItemLayoutBinding binding, T item) {
        // Author items get the highlighted card colour and the author badge; all others get the
        // plain colour and no badge.
        setCardBackground(binding.card, item.isAuthor());
        if (item.isAuthor()) {
            binding.authorView.setVisibility(View.VISIBLE);
        } else {
            binding.authorView.setVisibility(View.GONE);
        }
    }

    /**
     * The value from ThemeUtils.getNetworkClass selects a colour pair: 0 gives the default pair
     * and 1 the dark pair. Within a pair, highlight chooses the author colour over the list-card
     * colour.
     */
    public void setCardBackground(CardView cardView, boolean highlight) {
        int theme = ThemeUtils.getNetworkClass(cardView.getContext());
        int colorResId;
        switch (theme) {
            case 0:
                if (highlight) {
                    colorResId = R.color.comment_item_author_default;
                } else {
                    colorResId = R.color.default_background_list_card;
                }
                break;
            case 1:
                if (highlight) {
                    colorResId = R.color.comment_item_author_dark;
                } else {
                    colorResId = R.color.dark_background_list_card;
                }
                break;
            default:
                colorResId = -1;
        }
        cardView.setCardBackgroundColor(cardView.getResources().getColor(
                colorResId));
    }

    @Override
    public void bindItem(SingleTypeAdapter.ItemHolder holder, int i, T feedItem) {
        // The superclass binds first; the cast holds because createHolder always returns a
        // CommentViewHolder.
        super.bindItem(holder, i, feedItem);
        CommentViewHolder commentHolder = (CommentViewHolder) holder;
        bindItem(commentHolder.getBinding20(), feedItem);
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int viewType, int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        CommentItemLayoutBinding binding = CommentItemLayoutBinding.inflate(inflater, parent, false);
        return new CommentViewHolder(binding, languageId);
    }

    @Override
    public void onClick(View v) {
        // The tag is read before the id check, but the listener is only called for taps on the
        // offensive layout.
        int id = v.getId();
        FeedItem feedItem = (FeedItem) v.getTag(R.id.comment_item);
        if (id == R.id.offensive_layout) {
            listener.onOffensiveClick(feedItem);
        }
    }

    /**
     * Applies the language to the three text views of a row once, when the row is created rather
     * than on every bind.
     */
    public static class CommentViewHolder extends SingleTypeAdapter.ItemHolder {

        protected CommentViewHolder(CommentItemLayoutBinding binding, int languageId) {
            super(binding);
            binding.tvOffensive.setLanguage(languageId);
            binding.comment.setLanguage(languageId);
            binding.offensiveReported.setLanguage(languageId);
        }

        public CommentItemLayoutBinding getBinding20() {
            return (CommentItemLayoutBinding) super.getBinding();
        }
    }

    /**
     * Implemented by the hosting screen to start the report flow for the tapped comment.
     */
    public interface CommentActionListener {
        void onOffensiveClick(FeedItem feedItem);
    }
}
