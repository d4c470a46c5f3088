package com.ixvevel.np.shared.feed.cards;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvevel.np.data.model.story.VideoStoryItem;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.appwidget.ThemeResolver;
import com.ixvevel.np.shared.appwidget.WidgetDrawables;
import com.ixvevel.np.shared.livetv.lists.SelectionHost;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.widget.ManagerControlledDownloadImageView;

/**
 * Adapter of video story cards that also tracks one selected position, whose card shows a "now
 * playing" label.
 */
public class NewsCardAdapter extends ListAdapter<VideoStoryItem> implements SelectionHost {
    protected final int languageId;
    private boolean cardStyle;
    private int cardBackgroundColor;
    private String sectionName;
    private String sectionId;
    /**
     * -1 means no card is selected; setSelectedIndex skips the second refresh for it.
     */
    private int selectedPosition = -1;
    /**
     * Filled lazily from the feed state on the first selected bind and kept while it is non-empty,
     * so a later label change is not picked up.
     */
    private String cachedLabel;
    private boolean darkTheme;

    public NewsCardAdapter(int itemsLayout, PublicationId config) {
        super(itemsLayout);
        languageId = config.languageId;
    }

    @Override
    public void bind(SingleTypeAdapter.ItemHolder holder, int position, VideoStoryItem item) {
        super.bind(holder, position, item);
        bindCardItem((NewsCardViewHolder) holder, item, position);
    }

    private void bindCardItem(NewsCardViewHolder holder, VideoStoryItem item, int position) {
        // Items of type 1 skip card binding entirely, so their views keep whatever a recycled
        // holder last showed; only the dark-theme colours are applied.
        if (item.getType() != 1) {
            bindCard(holder, item, position);
        }
        // Applied after bindCard so the forced dark colour wins over anything set during binding
        // or in createHolder.
        if (darkTheme) {
            final Context context = holder.title.getContext();
            holder.title.setTextColor(context.getResources().getColor(R.color.forced_dark_theme_text_color));
            holder.videoTime.setTextColor(context.getResources().getColor(R.color.forced_dark_theme_text_color));
        }
    }


    private void bindCard(NewsCardViewHolder holder, VideoStoryItem item, int position) {
        ThemeResolver.applyCategory(holder.category, item);
        setTextOrHide(holder.title, item.getTitle());
        setTextOrHide(holder.videoTime, item.getDuration());
        // Returns null for every position but the selected one, which hides the label through
        // setTextOrHide.
        setTextOrHide(holder.nowPlaying, getLabelFor(holder.getContext(), position));
        holder.imageView.loadImage(item.getThumbnail(), getRequestManager().getImageLoader());
        holder.imageView.setdefaultImage(WidgetDrawables.getImagePlaceholderIcon(holder.getContext()));
        if (cardStyle) {
            // Alternating padding for a two-column layout: even positions get the wider margin on
            // the left, odd ones on the right.
            holder.setStaggeredPadding(position % 2 == 0);
        }
    }

    /**
     * Returns null unless position is the selected one.
     */
    private String getLabelFor(Context context, int position) {
        if (position != selectedPosition) {
            return null;
        }
        if (TextUtils.isEmpty(cachedLabel)) {
            cachedLabel = MasterFeedManager.getFeedState(context).getNowPlayingLabel();
        }
        return cachedLabel;
    }

    private void setTextOrHide(TextView view, CharSequence charSequence) {
        // Holders whose layout lacks this view leave the field null, so binding just skips it.
        if(view == null)
            return;
        if (!TextUtils.isEmpty(charSequence)) {
            view.setText(charSequence);
            view.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so an empty field takes no space in the card.
            view.setVisibility(View.GONE);
        }
    }


    public String getSectionName() {
        return sectionName;
    }

    public String getSectionId() {
        return sectionId;
    }

    /**
     * Read by createHolder, so it must be set before holders are created; holders already built
     * keep their old style.
     */
    public void setCardStyle(boolean cardStyle, int cardBackgroundColor, String sectionName) {
        this.cardStyle = cardStyle;
        this.cardBackgroundColor = cardBackgroundColor;
        this.sectionName = sectionName;
    }


    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(android.content.Context context, android.view.ViewGroup parent, int type, int itemsLayout) {
        final NewsCardViewHolder holder;
        if (cardStyle) {
            // Card style uses a 0.57 image height ratio instead of the default 0.75, plus fixed
            // background, white title and a visible video icon.
            holder = new NewsCardViewHolder(type, context, parent, languageId, 0.57f);
            holder.getItemView().setBackgroundColor(cardBackgroundColor);
            holder.title.setTextColor(Color.WHITE);
            holder.videoIcon.setVisibility(View.VISIBLE);
        } else {
            holder = new NewsCardViewHolder(type, context, parent, languageId);
        }
        return holder;
    }

    @Override
    public void setSelectedIndex(int index) {
        final int old = selectedPosition;
        selectedPosition = index;
        // The old position is refreshed first so its label is cleared; if it was -1 this notifies
        // an invalid position.
        notifyItemChanged(old);
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition);
        }
    }

    @Override
    protected int computeItemViewType(int position) {
        return super.computeItemViewType(position);
    }

    public static class NewsCardViewHolder extends SingleTypeAdapter.ItemHolder {

        private final ManagerControlledDownloadImageView imageView = (ManagerControlledDownloadImageView) findView(R.id.imageView);
        private final LanguageFontTextView title = (LanguageFontTextView) findView(R.id.title);
        private final ImageView videoIcon = (ImageView) findView(R.id.videoIconIndicator);
        private final LanguageFontTextView category = (LanguageFontTextView) findView(R.id.categoryText);
        private final TextView videoTime = (TextView) findView(R.id.video_time);
        private final TextView nowPlaying = (LanguageFontTextView) findView(R.id.tv_now_playing);
        /**
         * Staggered padding uses the full margin on the outer side and half of it on the inner
         * side; a margin of 16 px gives 16 and 8.
         */
        public final int cardMargin=(int)getContext().getResources().getDimension(R.dimen.default_card_marginnew);

        public NewsCardViewHolder(int type, Context context, ViewGroup parent, int languageId) {
            // Default image height ratio is 0.75 of the width.
            this(type, context, parent, languageId, 0.75f);
        }

        public void setStaggeredPadding(boolean isLeft){
            int left=isLeft? cardMargin :cardMargin/2;
            int right=isLeft? cardMargin/2 : cardMargin;
            getItemView().setPadding(left,0,right,cardMargin);
        }


        public NewsCardViewHolder(int type, Context context, ViewGroup parent, int languageId, float heightRatio) {
            super(type, context, parent);
            title.setLanguage(languageId);
            imageView.setHeightRatio(heightRatio);
        }

    }
}
