/*
 * View binding for native_ad_view. It looks up the description, icon, media view, title and
 * wrapper layout inside a NativeAdView root and exposes them as fields, so ad-rendering code can
 * fill them without its own lookups.
 */
package com.melnoto.andbeyondmedia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.melnoto.andbeyondmedia.R;

import viewbinding.ViewBinding;
import viewbinding.ViewBindings;

public final class NativeAdViewBinding implements ViewBinding {

    public final TextView description;

    public final ImageView icon;

    public final MediaView mediaView;

    private final NativeAdView rootView;

    public final TextView title;

    public final ConstraintLayout wrapperLayout;

    /**
     * The required children are looked up in turn, and i always holds the ID being sought, so the
     * exception names the first missing one. For example, if the icon is absent, the message ends
     * with the resource name of R.id.icon and later IDs are not checked. The root must be a
     * NativeAdView or the cast fails.
     */
    public static NativeAdViewBinding bind(View view) {
        int i = R.id.description;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
        if (textView != null) {
            i = R.id.icon;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, i);
            if (imageView != null) {
                i = R.id.media_view;
                MediaView mediaView = (MediaView) ViewBindings.findChildViewById(view, i);
                if (mediaView != null) {
                    i = R.id.title;
                    TextView textView2 = (TextView) ViewBindings.findChildViewById(view, i);
                    if (textView2 != null) {
                        i = R.id.wrapper_layout;
                        ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, i);
                        if (constraintLayout != null) {
                            return new NativeAdViewBinding((NativeAdView) view, textView, imageView, mediaView, textView2, constraintLayout);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    /**
     * Passes no parent, so the root's layout parameters are not resolved against any container and
     * nothing is attached.
     */
    public static NativeAdViewBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The view is inflated detached, with viewGroup supplying only layout parameters; when z is
     * true it is added to viewGroup, which must then be non-null.
     */
    public static NativeAdViewBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.native_ad_view, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    public NativeAdView getRoot() {
        return this.rootView;
    }

    private NativeAdViewBinding(NativeAdView nativeAdView, TextView textView, ImageView imageView, MediaView mediaView, TextView textView2, ConstraintLayout constraintLayout) {
        this.rootView = nativeAdView;
        this.description = textView;
        this.icon = imageView;
        this.mediaView = mediaView;
        this.title = textView2;
        this.wrapperLayout = constraintLayout;
    }
}
