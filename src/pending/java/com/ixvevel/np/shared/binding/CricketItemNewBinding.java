package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ixvevel.np.data.model.home.match.CalendarItem;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Data binding base for layout_cricket_item_new; setting match fills every bound view.
 */
public abstract class CricketItemNewBinding extends ViewDataBinding {

    @NonNull
    public final CardView cardView;

    @NonNull
    public final LanguageFontTextView footerText;

    /**
     * Set through setMatch; a null value clears the bound texts and hides the optional rows.
     */
    protected CalendarItem match;

    @NonNull
    public final RelativeLayout rootLayout;

    /**
     * Binding of the included cricket_score_item layout, rebound together with this one.
     */
    @NonNull
    public final BaseItemBinding scoreItem;

    @NonNull
    public final LinearLayout teamALayout;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final LanguageFontTextView titleText;

    protected CricketItemNewBinding(Object obj, View view, int i, RelativeLayout relativeLayout, BaseItemBinding baseItemBinding, LinearLayout linearLayout, TextView textView, LanguageFontTextView languageFontTextView, CardView cardView2, LanguageFontTextView languageFontTextView2) {
        super(obj, view, i);
        this.rootLayout = relativeLayout;
        this.scoreItem = baseItemBinding;
        this.teamALayout = linearLayout;
        this.subtitleText = textView;
        this.titleText = languageFontTextView;
        this.cardView = cardView2;
        this.footerText = languageFontTextView2;
    }

    @NonNull
    public static CricketItemNewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CricketItemNewBinding bind(@NonNull View view, @Nullable Object obj) {
        // The cast holds only if the view was inflated from layout_cricket_item_new; otherwise the
        // cast fails.
        return (CricketItemNewBinding) ViewDataBinding.bind(obj, view, R.layout.layout_cricket_item_new);
    }

    @NonNull
    public static CricketItemNewBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CricketItemNewBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable Object obj) {
        // Inflated without a parent and unattached, so the caller must add the root view itself.
        return (CricketItemNewBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.layout_cricket_item_new, null, false, obj);
    }

    public abstract void setMatch(@Nullable CalendarItem calendarItem);
}
