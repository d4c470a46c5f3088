/*
 * bind looks up the four filter rows, category, community, party and region, each a RelativeLayout
 * with its own text view, and either returns a binding holding all of them or throws naming the
 * first missing id. inflate creates the row detached, optionally adds it to the given parent, and
 * always binds the new view itself. The binding keeps plain final references, so it is tied to one
 * inflated view.
 */
package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * View binding for the election_map_filter_adapter layout; every field is resolved once in bind
 * and never changes afterwards.
 */
public final class ElectionMapFilterAdapterBinding implements ViewBinding {
    /**
     * Private and returned only through getRoot; set from the first constructor argument.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Found under R.id.categoryLayout, the first lookup in bind.
     */
    @NonNull
    public final RelativeLayout categoryLayout;

    /**
     * Found under R.id.txtCategory, so the id and field names differ; renaming either must keep
     * this pairing.
     */
    @NonNull
    public final LanguageFontTextView categoryText;

    /**
     * Found under R.id.communityLayout, the second lookup.
     */
    @NonNull
    public final RelativeLayout communityLayout;

    /**
     * Found under R.id.txtCommunity.
     */
    @NonNull
    public final LanguageFontTextView communityText;

    /**
     * Same object as the root view: bind passes the root LinearLayout for both rootView and
     * container.
     */
    @NonNull
    public final LinearLayout container;

    /**
     * Found under R.id.partyLayout, the first lookup after the root cast.
     */
    @NonNull
    public final RelativeLayout partyLayout;

    /**
     * Found under R.id.txtParty.
     */
    @NonNull
    public final LanguageFontTextView partyText;

    /**
     * Found under R.id.regionLayout.
     */
    @NonNull
    public final RelativeLayout regionLayout;

    /**
     * Found under R.id.txtRegion, the last lookup in bind.
     */
    @NonNull
    public final LanguageFontTextView regionText;

    /**
     * Parameter order differs from field declaration order, so callers must match this positional
     * list rather than the field list.
     */
    private ElectionMapFilterAdapterBinding(@NonNull LinearLayout linearLayout, @NonNull RelativeLayout relativeLayout, @NonNull RelativeLayout relativeLayout2, @NonNull LinearLayout linearLayout2, @NonNull RelativeLayout relativeLayout3, @NonNull RelativeLayout relativeLayout4, @NonNull LanguageFontTextView languageFontTextView, @NonNull LanguageFontTextView languageFontTextView2, @NonNull LanguageFontTextView languageFontTextView3, @NonNull LanguageFontTextView languageFontTextView4) {
        this.rootView = linearLayout;
        this.categoryLayout = relativeLayout;
        this.communityLayout = relativeLayout2;
        this.container = linearLayout2;
        this.partyLayout = relativeLayout3;
        this.regionLayout = relativeLayout4;
        // The four text views come last and in category, community, party, region order, matching
        // the layout arguments before them.
        this.categoryText = languageFontTextView;
        this.communityText = languageFontTextView2;
        this.partyText = languageFontTextView3;
        this.regionText = languageFontTextView4;
    }

    @NonNull
    public static ElectionMapFilterAdapterBinding bind(@NonNull View view) {
        // The id being looked up is kept in i so that the exception below can name the first view
        // that was not found.
        int i = R.id.categoryLayout;
        // Each lookup is cast to the type its field expects, so a view of another type under the
        // id throws ClassCastException instead of the missing-view error.
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(i);
        if (relativeLayout != null) {
            i = R.id.communityLayout;
            RelativeLayout relativeLayout2 = (RelativeLayout) view.findViewById(i);
            if (relativeLayout2 != null) {
                // Casting the root here means bind fails with ClassCastException, not the
                // missing-view error, if the layout root is not a LinearLayout.
                LinearLayout linearLayout = (LinearLayout) view;
                i = R.id.partyLayout;
                RelativeLayout relativeLayout3 = (RelativeLayout) view.findViewById(i);
                if (relativeLayout3 != null) {
                    i = R.id.regionLayout;
                    RelativeLayout relativeLayout4 = (RelativeLayout) view.findViewById(i);
                    if (relativeLayout4 != null) {
                        i = R.id.txtCategory;
                        LanguageFontTextView languageFontTextView = (LanguageFontTextView) view.findViewById(i);
                        if (languageFontTextView != null) {
                            i = R.id.txtCommunity;
                            LanguageFontTextView languageFontTextView2 = (LanguageFontTextView) view.findViewById(i);
                            if (languageFontTextView2 != null) {
                                i = R.id.txtParty;
                                // Example: with txtParty absent, six lookups succeed, this seventh
                                // returns null, i keeps R.id.txtParty and the exception below
                                // names it.
                                LanguageFontTextView languageFontTextView3 = (LanguageFontTextView) view.findViewById(i);
                                if (languageFontTextView3 != null) {
                                    i = R.id.txtRegion;
                                    LanguageFontTextView languageFontTextView4 = (LanguageFontTextView) view.findViewById(i);
                                    if (languageFontTextView4 != null) {
                                        // Only here are all eight children non-null, which is what
                                        // keeps the @NonNull fields from ever holding null.
                                        return new ElectionMapFilterAdapterBinding(linearLayout, relativeLayout, relativeLayout2, linearLayout, relativeLayout3, relativeLayout4, languageFontTextView, languageFontTextView2, languageFontTextView3, languageFontTextView4);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; the message carries the resource name of that
        // id.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @NonNull
    public static ElectionMapFilterAdapterBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // Inflated with attachToRoot false so the parent still supplies layout params; attachment
        // happens only through the addView call below.
        View inflate = layoutInflater.inflate(R.layout.election_map_filter_adapter, viewGroup, false);
        if (z) {
            // When z is true viewGroup must be non-null, otherwise this throws
            // NullPointerException.
            viewGroup.addView(inflate);
        }
        // bind runs on the new view, not on viewGroup, so the returned binding's root is the
        // inflated LinearLayout whether or not it was attached.
        return bind(inflate);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
