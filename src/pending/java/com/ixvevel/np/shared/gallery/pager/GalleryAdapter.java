package com.ixvevel.np.shared.gallery.pager;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.ixvevel.np.data.model.gallery.Article;
import com.ixvevel.np.data.model.gallery.SectionResponse;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.adcontrol.ThemeUtils;
import com.ixvevel.np.shared.ui.fragment.gallery.views.custom.GalleryPager;
import com.ixvevel.np.shared.ui.fragment.gallery.views.custom.IndicatingGalleryViewPager;
import com.ixvevel.np.shared.utils.AppUtils;

import java.util.List;

/**
 * Single-row adapter showing the gallery as a horizontal pager with a dot indicator. The row
 * exists only while there is at least one article.
 */
public class GalleryAdapter extends SingleItemAdapter {
    private SectionResponse galleryData;
    private String galleryTitle;

    private final PublicationId languageSettings;
    private final ItemClickListener listener;

    public GalleryAdapter(int layoutId, PublicationId languageSettings, ItemClickListener listener) {
        super(layoutId);
        this.languageSettings = languageSettings;
        this.listener = listener;
    }

    /**
     * A fresh pager adapter is built on every bind, so the current galleryData is always what gets
     * shown.
     */
    private void bindGallery(Context context, GalleryHolder holder) {
        ThumbnailPagerAdapter pagerAdapter = new ThumbnailPagerAdapter(context, getRequestQueue(), languageSettings, galleryData, listener);
        // getItemCount and getCount agree here, because this row is bound only when
        // computeItemCount returned 1, which requires articles.
        int count = pagerAdapter.getItemCount();

        holder.galleryPager.setAdapter(pagerAdapter);

        int radiusSelected = (int) context.getResources().getDimension(R.dimen.gallery_indicator_radius_selected);
        int radiusUnselected = (int) context.getResources().getDimension(R.dimen.gallery_indicator_radius_unselected);
        int margin = (int) context.getResources().getDimension(R.dimen.gallery_indicator_margin);
        int[] highLightColors = getHighlightColors(holder.indicator.getContext());

        holder.indicator.setCircleMargin(margin);
        holder.indicator.setRadii(radiusSelected, radiusUnselected);
        holder.indicator.setNonHighLightColor(highLightColors[1]);
        holder.indicator.setHighLightColor(highLightColors[0]);
        // One dot per page, so at most 8 dots.
        holder.indicator.setPagination(count, count);

        holder.galleryPager.initPager();
        holder.galleryPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the highlighted dot in step with the selected page.
                holder.indicator.refreshDots(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Every bind starts back on the first page.
        holder.galleryPager.setCurrentItem(0);
    }

    /**
     * Returns {highlight, nonHighlight}, and bindGallery relies on that index order. Network
     * classes 1 and 0 use a red highlight with different greys. Any other value makes both colours
     * white, so the current dot cannot be told apart by colour.
     */
    private int[] getHighlightColors(Context context) {
        int nonHighlightColor;
        int highlightColor;
        switch (ThemeUtils.getNetworkClassFor(context)) {
            case 1:
                nonHighlightColor = Color.parseColor("#696969");
                highlightColor = Color.parseColor("#cc0000");
                break;
            case 0:
                nonHighlightColor = Color.parseColor("#dcdcdc");
                highlightColor = Color.parseColor("#cc0000");
                break;
            default:
                nonHighlightColor = Color.WHITE;
                highlightColor = Color.WHITE;
                break;
        }
        return new int[]{highlightColor, nonHighlightColor};
    }

    private boolean hasGalleryItems() {
        return galleryData != null && galleryData.getArticles() != null && galleryData.getArticles().size() > 0;
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);

        GalleryHolder tHolder = (GalleryHolder) holder;
        bindGallery(holder.getContext(), tHolder);
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layoutId, int viewType) {
        return new GalleryHolder(layoutId, context, parent);
    }

    public String getGalleryTitle() {
        return galleryTitle;
    }

    public List<Article> getGalleryItems() {
        return galleryData != null ? galleryData.getArticles() : null;
    }

    public void setGalleryTitle(String galleryTitle) {
        this.galleryTitle = galleryTitle;
    }

    public void setGalleryData(SectionResponse data) {
        galleryData = data;
        // New data can switch computeItemCount between 0 and 1, so the row appears or disappears
        // with it.
        updateEmptyState();
    }

    @Override
    protected int computeItemCount() {
        return hasGalleryItems() ? 1 : 0;
    }

    private static class GalleryHolder extends SingleTypeAdapter.ItemHolder {
        private final GalleryPager galleryPager;
        private final IndicatingGalleryViewPager indicator;

        private GalleryHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);

            LinearLayout pagerParentView = (LinearLayout) findView(R.id.pagerParentView);
            galleryPager = (GalleryPager) findView(R.id.galleryPager);
            indicator = (IndicatingGalleryViewPager) findView(R.id.indicating_viewPager);

            // The pager area is 80% of the screen width tall. For example, a 1080 px wide screen
            // gives 864 px.
            int parentHeight = (int) ((AppUtils.getScreenWidth(galleryPager.getContext())) * 0.80);
            LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parentHeight);
            pagerParentView.setLayoutParams(parentParams);

            int vMargin = AppUtils.dpToPx(galleryPager.getContext(), 16);
            int hMargin = AppUtils.dpToPx(galleryPager.getContext(), 35);
            int configuredMargin = AppUtils.dpToPx(galleryPager.getContext(), 25);

            // Side padding with clipping off lets neighbouring pages show in the 35 dp gutters.
            // The 25 dp page margin keeps adjacent pages apart.
            galleryPager.setClipToPadding(false);
            galleryPager.setPadding(hMargin, vMargin, hMargin, vMargin);
            galleryPager.setPageMargin(configuredMargin);
        }
    }

    public interface ItemClickListener {
        void onItemSelected(int position, Article data);
    }
}
