/*
 * Shows a list of news items as a single RecyclerView row holding a horizontally paged gallery
 * with dot indicators. setItems replaces the list, and the adapter reports one row only while that
 * list is non-empty. Each bind resets the pager and installs a fresh page adapter over the same
 * shared list. Page heights follow heightRatio, and a tagged adapter stores a negative top offset
 * in the pager's tag, which the holder reads back when row offsets are computed. A tap on a page
 * passes the item at that position to the listener.
 */
package com.ixvevel.np.shared.topnews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixvevel.np.data.model.item.NewsItem2;
import com.ixvevel.np.data.model.video.VideoStoryItem;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.adcontrol.ThemeUtils;
import com.ixvevel.np.shared.appwidget.WidgetDrawables;
import com.ixvevel.np.shared.binding.PhotoListItemBinding;
import com.ixvevel.np.shared.ui.fragment.gallery.views.custom.IndicatingGalleryViewPager;
import com.ixvevel.np.shared.ui.fragment.news.detail.ListPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class StoryAdapter extends SingleItemAdapter {
    private final int backgroundColor;
    /**
     * Height-to-width multiplier used for both the pager height and each page's image.
     */
    private final float heightRatio;
    /**
     * The only copy of the gallery data. getItems returns this same list, so changes made through
     * it show up in the pager.
     */
    private final ArrayList<NewsItem2> items = new ArrayList<>();
    private final int language;
    private final OnPhotoClickListener listener;
    /**
     * When true, the row is given a negative top offset through the pager tag.
     */
    private final boolean tagged;

    public interface OnPhotoClickListener {
        void onPhotoClick(NewsItem2 newsItem2, StoryAdapter storyAdapter);
    }

    private class PhotoViewHolder extends SingleTypeAdapter.ItemHolder {
        private final IndicatingGalleryViewPager indicator;
        private final int horizontalPadding;
        private final ViewPager pager;
        private final int pageMargin;
        private final int tagOffset;
 /**
  * Any tag that is not an Integer, including no tag at all, means a zero offset.
  */
 private int getPagerTag() {
            Object tag = this.pager.getTag();
            if (tag instanceof Integer) {
                return ((Integer) tag).intValue();
            }
            return 0;
        }
        @Override
        public void computeOffsets(Rect outRect, RecyclerView.LayoutManager layoutManager, int position, int orientation) {
            super.computeOffsets(outRect, layoutManager, position, orientation);
            // Only the top comes from the tag; left and right become zero, and the bottom keeps
            // what the superclass computed.
            outRect.set(0, getPagerTag(), 0, outRect.bottom);
        }

        private PhotoViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            this.pager = (ViewPager) findView(R.id.viewPager);
            this.indicator = (IndicatingGalleryViewPager) findView(R.id.indicating_viewPager);
            DisplayMetrics dm = getContext2().getResources().getDisplayMetrics();
            // At density 2.0, padding is 28 px, the page margin is 14 px, and tagOffset is -200 +
            // 14/3 = -196 px, using integer division.
            this.horizontalPadding = Math.round(14.0f * dm.density);
            this.pageMargin = Math.round(dm.density * 7.0f);
            this.tagOffset = (-Math.round(100.0f * dm.density)) + (this.pageMargin / 3);
            ViewGroup.LayoutParams params = this.pager.getLayoutParams();
            // Pager height is the screen width minus both side paddings and one page margin, times
            // heightRatio. For example, 1080 px at density 2.0 with ratio 0.5 gives (1080 - 70) *
            // 0.5 = 505 px.
            params.height = Math.round(((((float) dm.widthPixels) - ((float) ((this.horizontalPadding * 2) + this.pageMargin))) * StoryAdapter.this.heightRatio));
            this.pager.setLayoutParams(params);
            // Dimension values are truncated to whole pixels.
            int itemWidth = (int) this.pager.getContext().getResources().getDimension(R.dimen.detail_more_video_indicator_margin);
            int barWidthSelected = (int) this.pager.getContext().getResources().getDimension(R.dimen.detail_more_video_indicator_radius_selected);
            int barWidthUnSelected = (int) this.pager.getContext().getResources().getDimension(R.dimen.detail_more_video_indicator_radius_unselected);
            // Index 0 holds the highlight colour and index 1 the non-highlight colour.
            int[] colors = StoryAdapter.this.getPagerColors(this.indicator.getContext());
            this.indicator.setCircleMargin(itemWidth);
            this.indicator.setRadii(barWidthSelected, barWidthUnSelected);
            this.indicator.setNonHighLightColor(colors[1]);
            this.indicator.setHighLightColor(colors[0]);
            // Clearing first leaves the indicator listener as the pager's only page-change
            // listener.
            this.pager.clearOnPageChangeListeners();
            this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Only page selection moves the dots; scroll events are ignored.
                    PhotoViewHolder.this.indicator.refreshDots(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
            });
        }
    }

    private class PhotoPagerAdapter extends ListPagerAdapter implements View.OnClickListener {
        private final LayoutInflater inflater;

        @Override
        public int getCount() {
            // Reads the outer list on each call, so the count follows the latest setItems.
            return StoryAdapter.this.items.size();
        }

        @Override
        public void onClick(View v) {
            // Each page root carries its position as an Integer tag, set in createPage.
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                StoryAdapter.this.onPhotoClicked(((Integer) tag).intValue());
            }
        }

        @Override
        public View createPage(int position, ViewPager parent) {
            PhotoListItemBinding binding = PhotoListItemBinding.inflate(this.inflater, parent, false);
            NewsItem2 item = StoryAdapter.this.items.get(position);
            // VideoStoryItem pages get the play icon, and all other items the gallery icon.
            binding.iconIndicator.setImageResource(item instanceof VideoStoryItem ? R.drawable.video_play_red : R.drawable.gallery_icon_red);
            binding.imageView.getRoot().setHeightRatio(StoryAdapter.this.heightRatio);
            binding.imageView.getRoot().loadImage(item.getRequest(), StoryAdapter.this.getRequestQueue().getImageLoader());
            binding.imageView.getRoot().setdefaultImage(WidgetDrawables.getImagePlaceholderIcon(binding.getRoot().getContext()));
            binding.title.setLanguage(StoryAdapter.this.language);
            binding.title.setText(item.getTitle());
            binding.getRoot().setTag(Integer.valueOf(position));
            binding.getRoot().setOnClickListener(this);
            return binding.getRoot();
        }

        private PhotoPagerAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }
    }

    public StoryAdapter(int language, int backgroundColor, boolean tagged, float heightRatio, OnPhotoClickListener listener) {
        super(R.layout.news_list_photo_pager);
        this.language = language;
        this.backgroundColor = backgroundColor;
        this.tagged = tagged;
        this.heightRatio = heightRatio;
        this.listener = listener;
    }

    /**
     * Theme selection 1 picks one colour pair, and any other value picks the other pair.
     */
    private int[] getPagerColors(Context context) {
        int colorHighlight;
        int colorNonHighlight;
        if (AppUtils.getThemeSelection(context) == 1) {
            colorHighlight = Color.parseColor("#cc0000");
            colorNonHighlight = Color.parseColor("#696969");
        } else {
            colorHighlight = Color.parseColor("#d60000");
            colorNonHighlight = Color.parseColor("#8b8b8b");
        }
        return new int[]{colorHighlight, colorNonHighlight};
    }

    /**
     * The position comes from the page tag and indexes the same list the pager draws from.
     */
    private void onPhotoClicked(int position) {
        if (this.listener != null) {
            this.listener.onPhotoClick(getItems().get(position), this);
        }
    }

    private void bindPhotoPager(Context context, PhotoViewHolder holder) {
        // the pager's tag carries the top offset used by getItemOffsets
        holder.pager.setTag(Integer.valueOf(this.tagged ? holder.tagOffset : 0));

        holder.pager.setClipToPadding(false);
        holder.pager.setPadding(holder.horizontalPadding, 0, holder.horizontalPadding, 0);
        holder.pager.setPageMargin(holder.pageMargin);
        holder.pager.setCurrentItem(0);
        holder.indicator.setPagination(this.items.size(), this.items.size());
        // A new page adapter is made on each bind, so pages are rebuilt from the current list.
        holder.pager.setAdapter(new PhotoPagerAdapter(context));
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        holder.getItemView().setBackgroundColor(this.backgroundColor);
        bindPhotoPager(holder.getContext2(), (PhotoViewHolder) holder);
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layoutResId, int viewType) {
        return new PhotoViewHolder(layoutResId, context, parent);
    }

    public ArrayList<NewsItem2> getItems() {
        return this.items;
    }

    @Override
    protected int computeItemCount() {
        // The whole gallery is one row, so the count is never more than 1.
        return this.items.size() > 0 ? 1 : 0;
    }

    /**
     * Copies the given elements into the owned list; a null argument makes addAll throw.
     * updateEmptyState then reports the changed row count.
     */
    public void setItems(List<NewsItem2> items) {
        this.items.clear();
        this.items.addAll(items);
        updateEmptyState();
    }
}
