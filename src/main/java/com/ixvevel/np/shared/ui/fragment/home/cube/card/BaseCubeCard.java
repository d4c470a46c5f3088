/*
 * Builds one face of the cube widget: a LinearLayout that inflates the layout named by
 * getPageLayout(), shows a small ad on every face, and shows either a big image ad or subclass
 * content depending on the item's category. bind() is the entry point: it records the face
 * position, fills the small ad slot, then routes AD items to the big ad slot and all others to the
 * bindContent hook. Each ad slot loads a header image and requests a view ad through AdsManager,
 * which is placed into the slot's container once loaded. Taps on tagged views come back through
 * onClick, which tracks a "Cube"/"Tap" event and opens the item's link.
 */
package com.ixvevel.np.shared.ui.fragment.home.cube.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixvevel.np.core.widget.NPNetworkImageView;
import com.ixvevel.np.data.model.cube.AdCard;
import com.ixvevel.np.data.model.cube.card.CardType;
import com.ixvevel.np.data.model.cube.card.CubeItem;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AdsManager;
import com.ixvevel.np.shared.adcontrol.NavigationManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.ads.AdListener2;
import com.ixvevel.np.shared.ui.ads.AdSourceCallback;
import com.ixvevel.np.shared.ui.ads.AdRequest2;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.NavigationHelper;
import com.ixvevel.np.shared.web.AdViewHelper;

import java.security.SecureRandom;

public class BaseCubeCard extends LinearLayout implements View.OnClickListener {

    /**
     * Per-card id drawn once from [0, Integer.MAX_VALUE) and passed to getAdForType for every ad
     * request this card makes.
     */
    private final int randomId;
    /**
     * Position of the most recently bound item; the big ad's click callback reports this face, so
     * it reflects the last bind() call.
     */
    private int currentFace;

    public BaseCubeCard(Context context) {
        super(context);
        randomId = new SecureRandom().nextInt(Integer.MAX_VALUE);
        // Subclasses choose their layout by overriding getPageLayout(), since the layout is
        // inflated here during construction.
        LayoutInflater.from(context).inflate(getPageLayout(), this);
    }

    private void showInGroup(ViewGroup container, View adView) {
        if (adView == null) return;
        // A view can have only one parent, so an ad view still attached elsewhere is detached
        // before it is added here.
        ViewGroup parentGroup = (ViewGroup) adView.getParent();
        if (parentGroup != null) parentGroup.removeView(adView);
        container.setVisibility(VISIBLE);
        // Clearing first keeps a single ad in the container when an ad loads again.
        container.removeAllViews();
        container.addView(adView);
    }

    private void bindBigAd(AdCard cubeItem, AdController controller) {
        // The AdCard goes in as the image tag so that the base onClick can route a tap on the
        // image to handleAdClick.
        bindAdSlot(controller, R.id.cubeBigAdd, cubeItem.getAdUrl(), cubeItem.getImageUrl(), cubeItem, false);
    }

    private void bindSmallAd(CubeItem cubeItem, AdController controller) {
        // Passing null sets no tag on the small image, and smallAdd=true keeps this slot's ad
        // clicks out of face tracking.
        bindAdSlot(controller, R.id.cubeSmallAdView, cubeItem.getSmallAdUrl(), cubeItem.getSmallImageUrl(), null, true);
    }

    private void handleAdClick(AdCard cubeItem) {
        if (getContext() == null || cubeItem == null) return;
        trackClick(cubeItem);
        // No web URL is given, so nothing opens when the deeplink is empty.
        openLink(cubeItem.getTitle(), cubeItem.getDeeplink(), null);
    }

    private void loadAd(final AdController controller, final ViewGroup container, String adCode, final boolean smallAdd) {
        // Without an ad code no request is made and the container's visibility is left as it was.
        if (TextUtils.isEmpty(adCode)) return;
        AdRequest2.AdSizeSpec[] adSizes = AdViewHelper.getSmallAdSizes(smallAdd);
        final AdsManager adsManager = AdsManager.getInstance(getContext());
        AdRequest2 adRequest = adsManager.getAdForType(randomId);
        adRequest.setAdSizes(adSizes);
        adRequest.setAdCode(adCode);
        adRequest.setSection("Election");
        // Section and screen name are fixed to "Election" for every card type.
        adRequest.setRequestType(1);
        adRequest.setScreenName("Election");
        adsManager.showAd(getContext(), controller, adRequest, new AdListener2() {
            @Override
            public void onAdLoaded(AdSourceCallback adSourceCallback, Object adObject) {
                if (adObject instanceof View) {
                    showInGroup(container, (View) adObject);
                }
            }

            @Override
            public void onAdFailed(AdSourceCallback adSourceCallback, int errorCode) {

            }

            @Override
            public void onItemClicked(Object nativeAd) {
                // Only big-ad clicks are tracked, using currentFace rather than an item, e.g. a
                // card last bound with position 2 logs "Face2".
                if (!smallAdd)
                    trackFaceTap(currentFace);
            }
        });

        // The container is shown as soon as the request is issued, before any ad has loaded.
        container.setVisibility(VISIBLE);
    }

    private void trackFaceTap(int face) {
        // Position 3 yields the event label "Face3" under category "Cube", action "Tap".
        String event = "Face" + face;
        AnalyticsTracker.trackEventWithCategory(getContext(), "Cube", "Tap", event);
    }

    private void bindAdSlot(AdController controller, int viewId, String pos, String contentUrl, CubeItem cubeItem, boolean smallAdd) {
        ViewGroup slot = findViewById(viewId);
        // Layouts without this slot skip both the image and the ad request.
        if (slot == null) return;
        NPNetworkImageView imageAd = slot.findViewById(R.id.cubeImage);
        loadImage(imageAd, contentUrl);

        if (cubeItem != null)
            imageAd.setTag(cubeItem);
        imageAd.setOnClickListener(this);
        // ad view
        ViewGroup container = slot.findViewById(R.id.cubeAdLayout);
        loadAd(controller, container, pos, smallAdd);

    }

    // Opens the deeplink if present, otherwise the web url
    protected void openLink(String title, String dlText, String webViewUrl) {
        // With both deeplink and URL empty nothing is opened; the web URL branch passes the
        // publication read from the context and the label "webviewother".
        if (getContext() == null) return;
        PublicationId publicationId = PublicationId.fromContext(getContext());
        if (!TextUtils.isEmpty(dlText)) {
            NavigationHelper.openDeeplinkWithTitle(getContext(), dlText, title);
        } else if (!TextUtils.isEmpty(webViewUrl)) {
            NavigationHelper.openHtmlContent(null, getContext(), webViewUrl, title, true, false, publicationId, "webviewother");
        }
    }

    public int getPageLayout() {
        return R.layout.cube_widget_ad_view;
    }

    protected void loadImage(NPNetworkImageView headerImg, String url) {
        NetworkRequest requestQueue = NavigationManager.getInstance(getContext()).getRequestQueue();
        // The image is shown only with a non-empty URL and an available image loader; otherwise
        // INVISIBLE keeps its space in the layout.
        if (!TextUtils.isEmpty(url) && requestQueue != null && requestQueue.getImageLoader() != null) {
            headerImg.setImageUrl(url, requestQueue.getImageLoader());
            headerImg.setVisibility(VISIBLE);
        } else {
            headerImg.setVisibility(INVISIBLE);
        }
    }

    protected void trackClick(CubeItem item) {
        trackFaceTap(item.getPosition());
    }

    public void bind(CubeItem item, AdController controller, PublicationId publicationId) {
        if (item == null) return;
        // Stored before binding so the ad click callbacks registered below report this item's
        // face.
        currentFace = item.getPosition();
        // The small ad slot is filled for every non-null item, whatever its category.
        bindSmallAd(item, controller);
        if (item.getCategory() == CardType.AD) {
            // AD items must be AdCard instances, or the cast throws.
            bindBigAd((AdCard) item, controller);
        } else {
            // Non-AD items go to the subclass hook, which does nothing in this base class.
            bindContent(item, controller, publicationId);
        }
    }

    public void bindContent(CubeItem item, AdController controller, PublicationId publicationId) {

    }

    protected void setTextOrHide(LanguageFontTextView txtLang, String text) {
        setTextOrVisibility(txtLang, text, GONE);
    }

    @Override
    public void onClick(View v) {

        Object tag = v.getTag();
        // Only AdCard tags are handled here; subclasses replace onClick for their own item types.
        if (tag instanceof AdCard)
            handleAdClick((AdCard) tag);
    }

    protected void setTextOrVisibility(LanguageFontTextView txtLang, String text, int visibility) {
        if (!TextUtils.isEmpty(text)) {
            txtLang.setText(text);
            txtLang.setVisibility(VISIBLE);
        } else {
            // With empty or null text the old text stays in place and only the visibility changes.
            txtLang.setVisibility(visibility);
        }
    }
}
