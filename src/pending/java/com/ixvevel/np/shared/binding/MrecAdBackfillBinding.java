package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.MrecAdView;

/**
 * View binding for layout_mrec_ad_backfill, whose root is an MrecAdView containing an included ad
 * layout.
 */
public final class MrecAdBackfillBinding implements ViewBinding {

    @NonNull
    public final DfpAdBinding adsBackFill;

    @NonNull
    private final MrecAdView rootView;

    /**
     * Holds the same instance as rootView; bind passes the root for both.
     */
    @NonNull
    public final MrecAdView mrecAdView;

    private MrecAdBackfillBinding(@NonNull MrecAdView mrecAdView2, @NonNull DfpAdBinding dfpAdBinding, @NonNull MrecAdView mrecAdView3) {
        this.rootView = mrecAdView2;
        this.adsBackFill = dfpAdBinding;
        this.mrecAdView = mrecAdView3;
    }

    @NonNull
    public static MrecAdBackfillBinding bind(@NonNull View view) {
        int i;
        // The included layout is looked up by its include id and bound separately through
        // DfpAdBinding, which does its own required-view checks.
        View findViewById = view.findViewById(R.id.adsBackFilLayout);
        if (findViewById != null) {
            DfpAdBinding bind = DfpAdBinding.bind(findViewById);
            MrecAdView mrecAdView = (MrecAdView) view;
            return new MrecAdBackfillBinding(mrecAdView, bind, mrecAdView);
        }
        // i is assigned only on this failure path, just so the message can name the missing
        // include.
        i = R.id.adsBackFilLayout;
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @NonNull
    public static MrecAdBackfillBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static MrecAdBackfillBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // Inflated unattached so layout params come from viewGroup; it is added only when z is
        // true.
        View inflate = layoutInflater.inflate(R.layout.layout_mrec_ad_backfill, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    @NonNull
    public MrecAdView getRoot() {
        return this.rootView;
    }
}
