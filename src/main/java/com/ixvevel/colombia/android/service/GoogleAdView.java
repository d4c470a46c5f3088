/*
 * Shows a Google Mobile Ads native ad. The app sets its asset views and a NativeAdView through the
 * setters. commitItem then binds each asset to the matching NativeAdView slot and hands over the
 * NativeAd. The stored item is shared by commitItem, onSizeChanged and the scroll listener; each
 * of them tracks an impression when CmManager reports this view visible and the item is not yet
 * impressed. setGoogleView must be called before a NativeAd is committed, because commitItem
 * dereferences nativeAdView.
 */
package com.ixvevel.colombia.android.service;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import ad.request.ItemClickTracker;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ixvevel.colombia.android.adapters.GoogleNativeAd;

public class GoogleAdView extends FrameLayout {

	private final Context mContext;
	private com.google.android.gms.ads.nativead.MediaView mediaView;
	private View attrView;
	private View brandView;
	private View ctaView;
	private View descView;
	private View priceView;
	private View rating;
	private View titleView;
	/**
	 * Image asset, bound to the NativeAdView image slot on commit.
	 */
	private View imageView;
	/**
	 * SDK container that receives the asset slots and the ad. It is set through setGoogleView.
	 */
	private NativeAdView nativeAdView;
	private View iconView;
	/**
	 * Item from the last commit, read by the scroll listener and onSizeChanged.
	 */
	private Item item;

	public GoogleAdView(Context context) {
		super(context);
		this.mContext = context;
		setContentDescription("ad_container");
	}

	public GoogleAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		setContentDescription("ad_container");
	}

	public GoogleAdView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mContext = context;
		setContentDescription("ad_container");
	}

	public GoogleAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyle) {
		super(context, attrs, defStyleAttr, defStyle);
		this.mContext = context;
		setContentDescription("ad_container");
	}

	/**
	 * commitItem adds this listener. On every scroll it tracks the impression if the item is not
	 * yet impressed and the view is visible.
	 */
	private final ViewTreeObserver.OnScrollChangedListener layoutScrollListener = new ViewTreeObserver.OnScrollChangedListener() {

		@Override
		public void onScrollChanged() {
			if (item != null && !item.isImpressed() && CmManager.getInstance()
					.isVisible(GoogleAdView.this))
				ItemClickTracker.getInstance().trackImpression(item);
		}
	};

	/**
	 * Assign the media view to display the ad's image and
	 * {@link #setIconView(View)} view to display the ad icon so that user
	 * interaction is properly recorded and is associated with your view
	 * correctly.
	 */
	public void commitItem(Item item, ColombiaAdManager manager) {

		// Stored before the type check, so an item without a NativeAd still replaces the old one
		// for the listener and onSizeChanged, but nothing is bound. item must not be null.
		this.item = item;
		if (this.item.thirdPartyAd() instanceof NativeAd) {
			// All asset slots are filled before setNativeAd hands the ad to the view. Any asset
			// that was never set passes null.
			nativeAdView.setMediaView(mediaView);
			nativeAdView.setHeadlineView(getTitleView());
			nativeAdView.setImageView(getImageView());
			nativeAdView.setBodyView(getDescriptionView());
			nativeAdView.setCallToActionView(getCallToActionView());
			nativeAdView.setIconView(getIconView());
			// The brand view fills the store slot.
			nativeAdView.setStoreView(getBrandView());
			nativeAdView.setPriceView(getPriceView());
			nativeAdView.setStarRatingView(getRating());
			nativeAdView.setNativeAd((NativeAd) this.item.thirdPartyAd());
			// Assumes an item that carries a NativeAd is a GoogleNativeAd. A null item response
			// skips the impression logic and trackAdShown.
			GoogleNativeAd adNativeAd = (GoogleNativeAd) item;
			if (adNativeAd.getItemResponse() != null) {
				adNativeAd.getItemResponse().setAdManager(manager);
				// The impression is tracked right away when the view is visible. Otherwise the
				// scroll listener picks it up later. Each commit removes the listener before
				// registering it again, so it is registered once.
				if (!ItemClickTracker.getInstance().shouldDeferImpression(adNativeAd.getItemResponse(), this.item, this)) {
					if (this.item != null && !this.item.isImpressed() && CmManager.getInstance().isVisible(this))
						ItemClickTracker.getInstance().trackImpression(this.item);
					getViewTreeObserver().removeOnScrollChangedListener(layoutScrollListener);
					getViewTreeObserver().addOnScrollChangedListener(layoutScrollListener);
				}
				// Runs whether or not the impression was deferred.
				ItemClickTracker.getInstance().trackAdShown(adNativeAd.getItemResponse(), this.item);

			}
		}
	}

	/**
	 * Same binding as the two-argument form, but no ad manager is attached and the item response
	 * is passed on without a null check.
	 */
	public void commitItem(Item item) {

		this.item = item;
		if (this.item.thirdPartyAd() instanceof NativeAd) {
			nativeAdView.setMediaView(mediaView);
			nativeAdView.setHeadlineView(getTitleView());
			nativeAdView.setImageView(getImageView());
			nativeAdView.setBodyView(getDescriptionView());
			nativeAdView.setCallToActionView(getCallToActionView());
			nativeAdView.setIconView(getIconView());
			nativeAdView.setStoreView(getBrandView());
			nativeAdView.setPriceView(getPriceView());
			nativeAdView.setStarRatingView(getRating());
			nativeAdView.setNativeAd((NativeAd) this.item.thirdPartyAd());
			ItemClickTracker tracker = ItemClickTracker.getInstance();
			GoogleNativeAd adNativeAd = (GoogleNativeAd) item;
			if (!tracker.shouldDeferImpression(adNativeAd.getItemResponse(), this.item, this)) {
				// No null check on item is needed here, because thirdPartyAd was already called on
				// it.
				if (!this.item.isImpressed() && CmManager.getInstance().isVisible(this))
					ItemClickTracker.getInstance().trackImpression(this.item);
				getViewTreeObserver().removeOnScrollChangedListener(layoutScrollListener);
				getViewTreeObserver().addOnScrollChangedListener(layoutScrollListener);
			}
			ItemClickTracker.getInstance().trackAdShown(adNativeAd.getItemResponse(), this.item);
		}
	}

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

	public View getIconView() {
		return iconView;
	}

	public View getImageView() {
		return imageView;
	}

	public View getMediaView() {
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
	 * Checks for an impression again whenever the size changes, for example when the view first
	 * gets a real size after a commit. It leaves the scroll listener alone. Any exception,
	 * including a failed cast to GoogleNativeAd, is swallowed.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		try {
			if (this.item != null && ((GoogleNativeAd) this.item).getItemResponse() != null
					&& !ItemClickTracker.getInstance().shouldDeferImpression(((GoogleNativeAd) this.item).getItemResponse(), this.item, this)) {
				if (this.item != null && !this.item.isImpressed() && CmManager.getInstance().isVisible(this)) {
					ItemClickTracker.getInstance().trackImpression(this.item);
				}
			}
		} catch (Exception e) {
		}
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

	/**
	 * Only stores and tags the NativeAdView. Nothing here adds it as a child of this layout.
	 */
	public void setGoogleView(NativeAdView nativeAdView) {
		this.nativeAdView = nativeAdView;
		if (nativeAdView != null)
			nativeAdView.setContentDescription("google_view");
	}

	@Deprecated
	public View setHeadlineView(View titleView) {
		return setTitleView(titleView);
	}

	/**
	 * Becomes the NativeAdView icon slot on the next commit.
	 */
	public View setIconView(View logo) {
		this.iconView = logo;
		if (this.iconView != null)
			this.iconView.setContentDescription("icon_view");
		return this.iconView;
	}

	/**
	 * Becomes the NativeAdView image slot on the next commit.
	 */
	@Deprecated
	public View setImageView(View imageView) {
		this.imageView = imageView;
		if (this.imageView != null)
			this.imageView.setContentDescription("image_view");
		return this.imageView;
	}

	/**
	 * Becomes the NativeAdView media slot on the next commit.
	 */
	public View setMediaView(com.google.android.gms.ads.nativead.MediaView imageView) {
		mediaView = imageView;
		if (mediaView != null)
			mediaView.setContentDescription("media_view");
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
