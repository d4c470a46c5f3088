/*
 * Shows a native ad from the com.facebook.ads SDK inside a NativeAdLayout. The app first passes in
 * its own asset views through the setters and then calls commitItem. commitItem detaches any
 * previously committed ad, adds an AdOptionsView and registers the asset views with the SDK ad for
 * interaction. The stored item is shared by commitItem, onSizeChanged and the scroll listener;
 * each of them tracks an impression when CmManager reports this view visible and the item is not
 * yet impressed. The setters must run before commitItem, because registration reads the asset
 * fields at commit time.
 */
package com.ixvevel.colombia.android.service;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import ad.request.ItemClickTracker;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;
import com.ixvevel.colombia.android.adapters.FbNativeAd;

import java.util.ArrayList;

public class FbAdView extends NativeAdLayout {

	/**
	 * Context from the constructor, used only to build the AdOptionsView in showFbAdChoicesView.
	 */
	private final Context context;
	/**
	 * Icon asset. It is passed to both registerViewForInteraction forms and is also added to the
	 * clickable list when set.
	 */
	private MediaView iconView;
	/**
	 * Main media asset. It is used only when a NativeAd is registered; NativeBannerAd registration
	 * does not take it.
	 */
	private MediaView mediaView;
	/**
	 * Stored and tagged, but never added to the clickable list or passed to registration.
	 */
	private View attrView;
	private View brandView;
	private View ctaView;
	private View descView;
	private View priceView;
	private View rating;
	private View titleView;
	/**
	 * Item from the last commitItem call. The scroll listener and onSizeChanged read it, and the
	 * next commit uses it to unregister the previous ad.
	 */
	private Item item;
	/**
	 * Read only when showFbAdChoicesView creates a new AdOptionsView, so a change here takes
	 * effect at the next commit that builds one.
	 */
	private boolean adChoiceSingleIconView = true;
	private AdOptionsView adChoicesView;

	/**
	 * Capped at 35 by setAdChoiceViewProperty. It stays 0 until that setter is called.
	 */
	private int adChoiceIconSizeDp;
	/**
	 * commitItem adds this listener to the view tree observer. On every scroll it tracks the
	 * impression if the item is not yet impressed and the view is visible.
	 */
	private ViewTreeObserver.OnScrollChangedListener layoutScrollListener = new ViewTreeObserver.OnScrollChangedListener() {

		@Override
		public void onScrollChanged() {
			if (item != null && !item.isImpressed() && CmManager.getInstance().isVisible(FbAdView.this))
				ItemClickTracker.getInstance().trackImpression(item);
		}
	};

	public FbAdView(Context context) {
		super(context);
		this.context = context;
		// Each constructor tags the container with the same content description, as each setter
		// does for its own asset view.
		setContentDescription("ad_container");
	}

	public FbAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setContentDescription("ad_container");
	}

	public FbAdView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		setContentDescription("ad_container");
	}

	public FbAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyle) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		setContentDescription("ad_container");
	}

	/**
	 * Removes the options view and clears the field, so the next showFbAdChoicesView builds a new
	 * one bound to the new ad. Any exception is swallowed.
	 */
	private void hideFbAdChoicesView() {
		try {
			if (adChoicesView != null) {
				adChoicesView.setVisibility(View.GONE);
				removeView(adChoicesView);
				adChoicesView = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Collects the set views in this order: title, description, brand, price, rating, icon, call
	 * to action. Media and attribution views are never included. For example, with only title and
	 * CTA set, the list is [titleView, ctaView].
	 */
	private ArrayList<View> getClickableAssets() {
		ArrayList<View> clickableViews = new ArrayList<>();
		if (titleView != null)
			clickableViews.add(titleView);
		if (descView != null)
			clickableViews.add(descView);
		if(brandView!=null)
			clickableViews.add(brandView);
		if(priceView!=null)
			clickableViews.add(priceView);
		if(rating!=null)
			clickableViews.add(rating);
		if (iconView != null)
			clickableViews.add(iconView);
		if (ctaView != null)
			clickableViews.add(ctaView);
		return clickableViews;
	}

	/**
	 * Adds an AdOptionsView at the top-right corner, but only when none exists. For a previous ad,
	 * commitItem first calls hideFbAdChoicesView, so each commit gets a view bound to the current
	 * ad.
	 */
	private void showFbAdChoicesView(NativeAdBase nativeAd) {
		if (adChoicesView == null) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.RIGHT | Gravity.TOP;
			adChoicesView = new AdOptionsView(context, nativeAd, this);
			adChoicesView.setSingleIcon(adChoiceSingleIconView);
			adChoicesView.setIconSizeDp(adChoiceIconSizeDp);
			addView(adChoicesView, params);
		}
	}
	/**
	 * Assign the media view to display the ad's image and
	 * {@link #setIconView(MediaView)} view to display the ad icon so that user
	 * interaction is properly recorded and is associated with your view
	 * correctly.
	 */
	public void commitItem(Item item, ColombiaAdManager adManager) {

		// Removes the old ad's options view and unregisters its asset views before they are
		// registered with the new ad.
		if (this.item != null) {
			if (this.item.thirdPartyAd() != null) {
				hideFbAdChoicesView();
				if (this.item.thirdPartyAd() instanceof NativeBannerAd)
					((NativeBannerAd) this.item.thirdPartyAd()).unregisterView();
				else if (this.item.thirdPartyAd() instanceof NativeAd)
					((NativeAd) this.item.thirdPartyAd()).unregisterView();
			}
		}
		// item must not be null, because the next line dereferences it.
		this.item = item;
		// An item without an SDK ad is stored, but nothing is registered or tracked.
		if (this.item.thirdPartyAd() != null) {

			if (this.item.thirdPartyAd() instanceof NativeBannerAd) {
				NativeBannerAd nativeAd = (NativeBannerAd) this.item.thirdPartyAd();
				showFbAdChoicesView(nativeAd);

				// Banner ads take the icon as their media view, together with the clickable list.
				nativeAd.registerViewForInteraction(this,iconView,getClickableAssets());
			} else if (this.item.thirdPartyAd() instanceof NativeAd) {
				NativeAd nativeAd = (NativeAd) this.item.thirdPartyAd();
				showFbAdChoicesView(nativeAd);
				nativeAd.registerViewForInteraction(this,mediaView,iconView,getClickableAssets());
			} else {
				// Any other ad type keeps the stored item but skips registration and all tracking.
				return;
			}
			// Assumes every item reaching this point is an FbNativeAd. A null item response skips
			// both the impression logic and trackAdShown.
			if(((FbNativeAd) this.item).getItemResponse() != null) {
				((FbNativeAd) this.item).getItemResponse().setAdManager(adManager);
				// If the tracker does not defer, an impression is tracked now when the view is
				// already visible. The scroll listener covers the case where it becomes visible
				// later. Each commit removes the listener before adding it again.
				if (!ItemClickTracker.getInstance().shouldDeferImpression(((FbNativeAd) this.item).getItemResponse(),this.item, this)) {
					if (this.item != null && !this.item.isImpressed() && CmManager.getInstance().isVisible(this))
						ItemClickTracker.getInstance().trackImpression(this.item);
					getViewTreeObserver().removeOnScrollChangedListener(layoutScrollListener);
					getViewTreeObserver().addOnScrollChangedListener(layoutScrollListener);
				}
				// Runs whether or not the impression was deferred.
				ItemClickTracker.getInstance().trackAdShown(((FbNativeAd) this.item).getItemResponse(), this.item);

			}

		}
	}
	/**
	 * Same steps as commitItem(Item, ColombiaAdManager), except that no ad manager is attached and
	 * the item response is passed to the tracker without a null check.
	 */
	public void commitItem(Item item) {

		if (this.item != null) {
			if (this.item.thirdPartyAd() != null) {
				hideFbAdChoicesView();
				if (this.item.thirdPartyAd() instanceof NativeBannerAd)
					((NativeBannerAd) this.item.thirdPartyAd()).unregisterView();
				else if (this.item.thirdPartyAd() instanceof NativeAd)
					((NativeAd) this.item.thirdPartyAd()).unregisterView();
			}
		}
		this.item = item;
		if (this.item.thirdPartyAd() != null) {

			if (this.item.thirdPartyAd() instanceof NativeBannerAd) {
				NativeBannerAd nativeAd = (NativeBannerAd) this.item.thirdPartyAd();
				showFbAdChoicesView(nativeAd);

				nativeAd.registerViewForInteraction(this,iconView,getClickableAssets());
			} else if (this.item.thirdPartyAd() instanceof NativeAd) {
				NativeAd nativeAd = (NativeAd) this.item.thirdPartyAd();
				showFbAdChoicesView(nativeAd);
				nativeAd.registerViewForInteraction(this,mediaView,iconView,getClickableAssets());
			} else {
				return;
			}
			if (!ItemClickTracker.getInstance().shouldDeferImpression(((FbNativeAd) this.item).getItemResponse(),this.item, this)) {
				if (this.item != null && !this.item.isImpressed() && CmManager.getInstance().isVisible(this))
					ItemClickTracker.getInstance().trackImpression(this.item);
				getViewTreeObserver().removeOnScrollChangedListener(layoutScrollListener);
				getViewTreeObserver().addOnScrollChangedListener(layoutScrollListener);
			}
			ItemClickTracker.getInstance().trackAdShown(((FbNativeAd) this.item).getItemResponse(), this.item);

		}
	}
	/**
	 * Deprecated alias of getBrandView.
	 */
	@Deprecated
	public View getAdvertiserView() {
		return getBrandView();
	}

	public View getAttributionTextView() {
		return attrView;
	}

	@Deprecated
	public View getBodyView() {
		return getDescriptionView();
	}

	public View getBrandView() {
		return brandView;
	}

	public View getCallToActionView() {
		return ctaView;
	}

	public View getDescriptionView() {
		return descView;
	}

	@Deprecated
	public View getHeadlineView() {
		return getTitleView();
	}

	public MediaView getIconView() {
		return iconView;
	}

	public MediaView getMediaView() {
		return mediaView;
	}

	public View getPriceView() {
		return priceView;
	}

	public View getRating() {
		return rating;
	}

	public View getTitleView() {
		return titleView;
	}

	/**
	 * Checks for an impression again each time the size changes, for example when the view first
	 * gets a non-zero size after a commit. Unlike commitItem, it does not touch the scroll
	 * listener. Any exception, including a failed cast to FbNativeAd, is swallowed.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		try {
			if (this.item != null && ((FbNativeAd) this.item).getItemResponse() != null
					&& !ItemClickTracker.getInstance().shouldDeferImpression(((FbNativeAd) this.item).getItemResponse(), this.item, this)) {
				if (this.item != null && !this.item.isImpressed() && CmManager.getInstance().isVisible(this)) {
					ItemClickTracker.getInstance().trackImpression(this.item);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only the upper bound is enforced: 48 becomes 35, 20 stays 20, and zero or negative values
	 * pass through unchanged. The values apply only to an AdOptionsView created after this call.
	 */
	public void setAdChoiceViewProperty(boolean singleIcon, int iconSizeDp) {
		adChoiceSingleIconView = singleIcon;
		adChoiceIconSizeDp = iconSizeDp > 35 ? 35 : iconSizeDp;
	}

	@Deprecated
	public View setAdvertiserView(View advertiserView) {
		return setBrandView(advertiserView);
	}

	/**
	 * Like the other setters, it stores the view, tags a non-null view with a fixed content
	 * description and returns it; null clears the field.
	 */
	public View setAttributionTextView(View attributionView) {
		this.attrView = attributionView;
		if (attrView != null)
			attrView.setContentDescription("attribute_view");
		return attrView;
	}

	@Deprecated
	public View setBodyView(View bodyView) {
		return setDescriptionView(bodyView);
	}

	public View setBrandView(View advertiserView) {
		brandView = advertiserView;
		if (brandView != null)
			brandView.setContentDescription("brand_view");
		return brandView;
	}

	public View setCallToActionView(View ctaView) {
		this.ctaView = ctaView;
		if (this.ctaView != null)
			this.ctaView.setContentDescription("cta_view");
		return this.ctaView;
	}

	public View setDescriptionView(View bodyView) {
		descView = bodyView;
		if (descView != null)
			descView.setContentDescription("description_view");
		return descView;
	}

	@Deprecated
	public View setHeadlineView(View titleView) {
		return setTitleView(titleView);
	}

	/**
	 * The icon is passed to registration for both ad types, so set it before commitItem.
	 */
	public MediaView setIconView(MediaView logo) {
		this.iconView = logo;
		if (this.iconView != null)
			this.iconView.setContentDescription("icon_view");
		return this.iconView;
	}

	/**
	 * Used only when a NativeAd (not a NativeBannerAd) is registered.
	 */
	public MediaView setMediaView(MediaView imageView) {
		mediaView = imageView;
		if (mediaView != null) {
			mediaView.setContentDescription("media_view");
		}
		return mediaView;
	}

	public View setPriceView(View priceView) {
		this.priceView = priceView;
		if (this.priceView != null)
			this.priceView.setContentDescription("price_view");
		return this.priceView;
	}

	public View setRating(View rating) {
		this.rating = rating;
		if (this.rating != null)
			this.rating.setContentDescription("rating_view");
		return this.rating;
	}

	/*
	 * Container View Setters
	 */
	public View setTitleView(View titleView) {
		this.titleView = titleView;
		if (this.titleView != null)
			this.titleView.setContentDescription("title_view");
		return this.titleView;
	}

}
