/*
 * Pages a list of promo banners in a ViewPager, building each page as an image whose tap logs
 * analytics, fires an optional CmItem click and opens the banner's deep link. setItems and
 * setCmItem supply the state that getCount, createPage and the click handler read. setItems has to
 * come before pages are built, because createPage indexes items without a null check. With two or
 * more banners the page count is fixed at 10000 and each page position is folded back onto the
 * list, so swiping wraps around.
 */
package com.ixvevel.np.shared.business;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ixvevel.colombia.android.service.CmItem;
import com.ixvevel.colombia.android.service.CmManager;
import com.ixvevel.np.core.widget.NPNetworkImageView;
import com.ixvevel.np.data.model.config.PromoConfig;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.fragment.news.detail.ListPagerAdapter;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.NavigationHelper;

import java.util.ArrayList;

public class BannerCarouselAdapter extends ListPagerAdapter {
    /**
     * Null until setItems is called; getCount treats null the same as an empty list and returns 0.
     */
    private ArrayList<PromoConfig> items;
    private final NetworkRequest networkRequest;
    /**
     * Optional and shared by all pages: when set, a tap on any banner also performs a click on
     * this one item.
     */
    private CmItem cmItem;

    public BannerCarouselAdapter(NetworkRequest networkRequest) {
        this.networkRequest = networkRequest;
    }

    public static void performCmClick(CmItem item) {
        CmManager instance = CmManager.getInstance();
        // Returns quietly when there is no item or CmManager has no instance.
        if ((item == null) || (instance == null)) return;
        instance.performClick(item);
    }

    private void onBannerClick(PromoConfig promoConfig, String itemPosition,View v) {
        if (cmItem != null) {
            performCmClick(cmItem);
        }

        String label = AppUtils.getSelectedLanguageNames(v.getContext()) + "-" + promoConfig.getTitle();
        AnalyticsTracker.trackEventWithCategory(v.getContext(), "BannerCarousel", itemPosition, label);
        if (!TextUtils.isEmpty(promoConfig.getDeepLink())) {
            // The deep link gets a fixed suffix before it is opened, and the banner title is
            // passed along as the screen title.
            String url = promoConfig.getDeepLink() + "-$|$-isMicroApp=true";
            NavigationHelper.openDeeplinkWithTitle(v.getContext(), url, promoConfig.getTitle());
        }
    }

    public void setCmItem(CmItem cmItem) {
        this.cmItem = cmItem;
    }

    public void setItems(ArrayList<PromoConfig> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        if ((items == null) || (items.isEmpty())) return 0;
        if (items.size() == 1) return 1;
        // A large page count lets the carousel loop over the items.
        return 10000;
    }

    @Override
    public View createPage(int position, ViewPager container) {
        // Pages are counted from the middle of the looping range.
        position = (position - 5000) % items.size();
        // Java's % keeps the sign of the dividend, so pages below 5000 give a negative remainder;
        // with 3 items, page 4999 gives -1 % 3 = -1, which becomes 2 here.
        if (position < 0) {
            position += items.size();
        }

        PromoConfig item = items.get(position);
        // The analytics action uses the folded index, so with 3 items pages 5000 and 5003 both
        // report "Tap -Position 0".
        String itemPosition = "Tap -Position " + position;

        View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.item_list_banner_pager_item, null, false);
        NPNetworkImageView imageView = rootView.findViewById(R.id.image_view);
        imageView.setHeightRatio(0.57f);
        imageView.setImageUrl(item.getImage(), networkRequest.getImageLoader());
        imageView.setDefaultImageResId(R.drawable.ic_image_place_holder_banner);
        // The lambda captures this page's item and index, so each page reports and opens its own
        // banner.
        imageView.setOnClickListener(v -> onBannerClick(item, itemPosition, v));

        return rootView;
    }

    public ArrayList<PromoConfig> getItems() {
        return items;
    }
}
