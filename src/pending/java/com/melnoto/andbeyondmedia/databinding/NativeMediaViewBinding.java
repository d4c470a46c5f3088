/*
 * View binding for native_media_view: a LinearLayout root holding one required MediaView, exposed
 * as mediaView.
 */
package com.melnoto.andbeyondmedia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.nativead.MediaView;
import com.melnoto.andbeyondmedia.R;

import viewbinding.ViewBinding;
import viewbinding.ViewBindings;

public final class NativeMediaViewBinding implements ViewBinding {

    public final MediaView mediaView;

    private final LinearLayout rootView;

    /**
     * Throws NullPointerException naming media_view's resource when that child is absent, and
     * fails the cast when the root is not a LinearLayout.
     */
    public static NativeMediaViewBinding bind(View view) {
        int i = R.id.media_view;
        MediaView mediaView = (MediaView) ViewBindings.findChildViewById(view, i);
        if (mediaView != null) {
            return new NativeMediaViewBinding((LinearLayout) view, mediaView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    /**
     * Passes no parent, so the root's layout parameters are not resolved against any container and
     * nothing is attached.
     */
    public static NativeMediaViewBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * When z is true, the inflated view is added to viewGroup before binding, so viewGroup must
     * then be non-null.
     */
    public static NativeMediaViewBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.native_media_view, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    private NativeMediaViewBinding(LinearLayout linearLayout, MediaView mediaView) {
        this.rootView = linearLayout;
        this.mediaView = mediaView;
    }
}
