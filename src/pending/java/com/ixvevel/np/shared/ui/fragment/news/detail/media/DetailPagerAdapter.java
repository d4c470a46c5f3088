package com.ixvevel.np.shared.ui.fragment.news.detail.media;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.ixvevel.np.data.model.article.item.BaseItem;
import com.ixvevel.np.data.model.article2.PhotoItem;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.shared.adcontrol.PublicationId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Pager of cover views for an article: photo items get an ImageCoverView and every other item gets
 * a VideoCoverView.
 */
public class DetailPagerAdapter extends PagerAdapter {
    protected boolean detailFlag;
    private List<BaseItem> items;
    private final List<BaseItem> videoItems = new ArrayList<>();
    private final boolean ignoreCache = false;
    private View primaryView;
    private final String sectionName;
    private final String pageUrl;
    private final NetworkRequest requestManager;
    private boolean enableRecommendations;
    private final PublicationId config;
    private int newsType;
    private HashMap<String, String> cokeParams = new HashMap<>();
    private String videoEventLabel = "";

    public DetailPagerAdapter(String sectionName, String pageUrl, NetworkRequest requestManager, PublicationId config, boolean detailFlag) {
        this.sectionName = sectionName;
        this.pageUrl = pageUrl;
        this.requestManager = requestManager;
        this.config = config;
        this.detailFlag = detailFlag;
    }

    /**
     * Despite the field name this collects PhotoItem entries; it is the list each image cover
     * hands to the gallery.
     */
    private void filterVideoItems() {
        videoItems.clear();
        for (BaseItem item : items) {
            if (item instanceof PhotoItem) {
                videoItems.add(item);
            }
        }
    }

    public void setPrimaryView(View primaryView) {
        this.primaryView = primaryView;
    }

    public void setNewsType(int newsType) {
        this.newsType = newsType;
    }

    public void setVideoEventLabel(String videoEventLabel) {
        this.videoEventLabel = videoEventLabel;
    }

    /**
     * The object is the view itself (see isViewFromObject), so removing it is enough.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View v = (View) object;
        container.removeView(v);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public int getCount() {
        // Null items count as 0 pages, so instantiateItem is never called before setItems.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BaseItem item = items.get(position);
        DetailItemView imageView;
        // Settings read here come from the adapter fields at creation time; setters called later
        // reach only pages built after that.
        if (item.getType() == BaseItem.ContentType.PHOTO) {
            // Type 7 selects the 0.75 height ratio in ImageCoverView.
            imageView = new ImageCoverView(container.getContext(), requestManager, config, (newsType == 7));
            ((ImageCoverView) imageView).setImageItems(videoItems);
            imageView.setSectionInfo(sectionName, pageUrl);
        } else {
            imageView = new VideoCoverView(container.getContext(), requestManager, config, primaryView, detailFlag);
            imageView.setSectionInfo(sectionName, pageUrl);
            imageView.setEnableVideosRecommendations(enableRecommendations);
        }
        imageView.setCurrentItem(item);
        imageView.setNewsType(newsType);
        imageView.setCokeParams(cokeParams);
        imageView.setVideoEventLabel(videoEventLabel);
        // The view is added before returning because isViewFromObject compares the view to the
        // returned object.
        container.addView(imageView);
        return imageView;
    }

    public void setCokeParams(HashMap<String, String> cokeParams) {
        this.cokeParams = cokeParams;
    }

    public void setEnableRecommendations(boolean enableRecommendations) {
        this.enableRecommendations = enableRecommendations;
    }

    /**
     * The list is kept by reference and videoItems is refreshed only here, so later edits to the
     * list are not reflected until setItems is called again.
     */
    public void setItems(List<BaseItem> items) {
        this.items = items;
        if (items != null) {
            filterVideoItems();
        }

        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
