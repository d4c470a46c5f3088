package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.BottomBackFillAdView;

/**
 * View binding for layout_bottom_ad_backfill, whose root is a BottomBackFillAdView.
 */
public final class BottomAdBackfillBinding implements ViewBinding {

    /**
     * Holds the same instance as rootView: bind passes the root view for both.
     */
    @NonNull
    public final BottomBackFillAdView adView;

    @NonNull
    private final BottomBackFillAdView rootView;

    @NonNull
    public final ImageView closeIcon;

    @NonNull
    public final LinearLayout container;

    private BottomAdBackfillBinding(@NonNull BottomBackFillAdView bottomBackFillAdView, @NonNull BottomBackFillAdView bottomBackFillAdView2, @NonNull ImageView imageView, @NonNull LinearLayout linearLayout) {
        this.rootView = bottomBackFillAdView;
        this.adView = bottomBackFillAdView2;
        this.closeIcon = imageView;
        this.container = linearLayout;
    }

    @NonNull
    public static BottomAdBackfillBinding bind(@NonNull View view) {
        int i;
        // The root cast happens before any lookup, so a root of another type fails before the
        // missing-view check.
        BottomBackFillAdView bottomBackFillAdView = (BottomBackFillAdView) view;
        i = R.id.closeIcon;
        ImageView imageView = (ImageView) view.findViewById(i);
        if (imageView != null) {
            i = R.id.containerId;
            LinearLayout linearLayout = (LinearLayout) view.findViewById(i);
            if (linearLayout != null) {
                return new BottomAdBackfillBinding((BottomBackFillAdView) view, bottomBackFillAdView, imageView, linearLayout);
            }
        }
        // i holds the id of the first lookup that returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @NonNull
    public static BottomAdBackfillBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static BottomAdBackfillBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // Inflated unattached; it is added to viewGroup only when z is true, which then requires a
        // non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.layout_bottom_ad_backfill, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    @NonNull
    public BottomBackFillAdView getRoot() {
        return this.rootView;
    }
}
