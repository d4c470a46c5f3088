/*
 * View binding for banner_ad_view, whose root is a LinearLayout with no bound child views; it
 * exposes only that root.
 */
package com.melnoto.andbeyondmedia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melnoto.andbeyondmedia.R;

import viewbinding.ViewBinding;

public final class BannerAdViewBinding implements ViewBinding {
    private final LinearLayout rootView;

    /**
     * A null view throws NullPointerException("rootView"), and a view that is not a LinearLayout
     * fails the cast.
     */
    public static BannerAdViewBinding bind(View view) {
        if (view != null) {
            return new BannerAdViewBinding((LinearLayout) view);
        }
        throw new NullPointerException("rootView");
    }

    public static BannerAdViewBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The view is inflated detached, with viewGroup supplying only layout parameters, and is added
     * to viewGroup when z is true, so viewGroup must then be non-null.
     */
    public static BannerAdViewBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.banner_ad_view, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    private BannerAdViewBinding(LinearLayout linearLayout) {
        this.rootView = linearLayout;
    }
}
