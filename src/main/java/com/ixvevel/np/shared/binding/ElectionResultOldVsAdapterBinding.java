/*
 * bind resolves twenty required children of the election result row in a fixed order, pairing a
 * new and an old pie chart with new and old result, result-out, state and total texts, and builds
 * the binding only when all are found. inflate creates the row detached, optionally attaches it to
 * the parent, and binds the new view itself. Every field is final, so one binding belongs to
 * exactly one inflated row and is never updated.
 */
package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.fragment.home.election.CustomPieView;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * View binding for election_result_old_vs_adapter; all twenty child views are required and
 * resolved once.
 */
public final class ElectionResultOldVsAdapterBinding implements ViewBinding {
    /**
     * Private and reachable only through getRoot; unlike the children it is not looked up but cast
     * from the view passed to bind.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Found under R.id.iconView, the first lookup, so a row without it fails before anything else
     * is checked.
     */
    @NonNull
    public final ImageView iconView;

    /**
     * Second lookup in bind and third constructor argument.
     */
    @NonNull
    public final LanguageFontTextView majorityText;

    /**
     * The field names cross over the ids: majorityView holds R.id.majorityText and majorityText
     * holds R.id.majority.
     */
    @NonNull
    public final LanguageFontTextView majorityView;

    /**
     * Found under R.id.pieViewNewParent and looked up right after newPieView.
     */
    @NonNull
    public final RelativeLayout newPieParent;

    /**
     * A CustomPieView found under R.id.pie_viewNew; its old counterpart is oldPieView.
     */
    @NonNull
    public final CustomPieView newPieView;

    /**
     * Found under R.id.tv_result_outNew; each new text field has an old twin with the same suffix.
     */
    @NonNull
    public final LanguageFontTextView newResultOutText;

    /**
     * Found under R.id.tv_resultNew, the first of the eight paired text lookups.
     */
    @NonNull
    public final LanguageFontTextView newResultText;

    /**
     * Found under R.id.tv_stateNew, paired with oldStateText.
     */
    @NonNull
    public final LanguageFontTextView newStateText;

    /**
     * Found under R.id.tv_totalNew, paired with oldTotalText.
     */
    @NonNull
    public final LanguageFontTextView newTotalText;

    /**
     * Found under R.id.pieViewOldParent, the eighth lookup.
     */
    @NonNull
    public final RelativeLayout oldPieParent;

    /**
     * A CustomPieView found under R.id.pie_viewOld.
     */
    @NonNull
    public final CustomPieView oldPieView;

    /**
     * Found under R.id.tv_result_outOld.
     */
    @NonNull
    public final LanguageFontTextView oldResultOutText;

    /**
     * Found under R.id.tv_resultOld, looked up right after its new twin.
     */
    @NonNull
    public final LanguageFontTextView oldResultText;

    /**
     * Found under R.id.tv_stateOld.
     */
    @NonNull
    public final LanguageFontTextView oldStateText;

    /**
     * Found under R.id.tv_totalOld, the last text view looked up.
     */
    @NonNull
    public final LanguageFontTextView oldTotalText;

    /**
     * Twentieth and final lookup in bind and last constructor argument, so its absence is reported
     * only after every other view has been found.
     */
    @NonNull
    public final LinearLayout partiesLayout;

    /**
     * partyTable holds R.id.partyTableView and partiesLayout holds R.id.vw_parties, so renaming
     * either field must keep this pairing.
     */
    @NonNull
    public final LinearLayout partyTable;

    /**
     * Found under R.id.source, so the id lacks the Text suffix the field has.
     */
    @NonNull
    public final LanguageFontTextView sourceText;

    /**
     * Found under R.id.totalSeat; the three single text views sourceText, totalSeat and
     * totalSeatText sit between the pie views and the paired texts in both bind and the
     * constructor.
     */
    @NonNull
    public final LanguageFontTextView totalSeat;

    /**
     * Found under R.id.totalSeatText.
     */
    @NonNull
    public final LanguageFontTextView totalSeatText;

    /**
     * The positional order follows the lookup order in bind, not the field order; all twenty-one
     * arguments must line up exactly.
     */
    private ElectionResultOldVsAdapterBinding(@NonNull LinearLayout linearLayout, @NonNull ImageView imageView, @NonNull LanguageFontTextView languageFontTextView, @NonNull LanguageFontTextView languageFontTextView2, @NonNull LinearLayout linearLayout2, @NonNull CustomPieView customPieView, @NonNull RelativeLayout relativeLayout, @NonNull CustomPieView customPieView2, @NonNull RelativeLayout relativeLayout2, @NonNull LanguageFontTextView languageFontTextView3, @NonNull LanguageFontTextView languageFontTextView4, @NonNull LanguageFontTextView languageFontTextView5, @NonNull LanguageFontTextView languageFontTextView6, @NonNull LanguageFontTextView languageFontTextView7, @NonNull LanguageFontTextView languageFontTextView8, @NonNull LanguageFontTextView languageFontTextView9, @NonNull LanguageFontTextView languageFontTextView10, @NonNull LanguageFontTextView languageFontTextView11, @NonNull LanguageFontTextView languageFontTextView12, @NonNull LanguageFontTextView languageFontTextView13, @NonNull LinearLayout linearLayout3) {
        // The root comes first and is the only argument not produced by a lookup.
        this.rootView = linearLayout;
        this.iconView = imageView;
        this.majorityText = languageFontTextView;
        this.majorityView = languageFontTextView2;
        // The second LinearLayout argument (the party table) goes here, while the last one becomes
        // partiesLayout.
        this.partyTable = linearLayout2;
        // Swapping the new and old pie arguments would still compile, since both pairs share the
        // same types, and would bind the new fields to the old views.
        this.newPieView = customPieView;
        this.newPieParent = relativeLayout;
        this.oldPieView = customPieView2;
        this.oldPieParent = relativeLayout2;
        // These take the three text arguments that bind found under source, totalSeat and
        // totalSeatText.
        this.sourceText = languageFontTextView3;
        this.totalSeat = languageFontTextView4;
        this.totalSeatText = languageFontTextView5;
        // The remaining eight text arguments alternate new and old for result, result-out, state
        // and total; all share one type, so a misordered call compiles and only mislabels the
        // fields.
        this.newResultText = languageFontTextView6;
        this.oldResultText = languageFontTextView7;
        this.newResultOutText = languageFontTextView8;
        this.oldResultOutText = languageFontTextView9;
        this.newStateText = languageFontTextView10;
        this.oldStateText = languageFontTextView11;
        this.newTotalText = languageFontTextView12;
        this.oldTotalText = languageFontTextView13;
        this.partiesLayout = linearLayout3;
    }

    @NonNull
    public static ElectionResultOldVsAdapterBinding bind(@NonNull View view) {
        // Lookups run in a fixed order and i tracks the current id, so only the first missing view
        // is reported.
        int i = R.id.iconView;
        // Each findViewById result is cast to its field's type, so a view of another type under an
        // id throws ClassCastException instead of the missing-view error.
        ImageView imageView = (ImageView) view.findViewById(i);
        if (imageView != null) {
            // R.id.majority is looked up before R.id.majorityText, and the constructor relies on
            // this order.
            i = R.id.majority;
            LanguageFontTextView languageFontTextView = (LanguageFontTextView) view.findViewById(i);
            if (languageFontTextView != null) {
                i = R.id.majorityText;
                LanguageFontTextView languageFontTextView2 = (LanguageFontTextView) view.findViewById(i);
                if (languageFontTextView2 != null) {
                    // The party table is looked up fourth, while its sibling vw_parties is looked
                    // up only at the very end.
                    i = R.id.partyTableView;
                    LinearLayout linearLayout = (LinearLayout) view.findViewById(i);
                    if (linearLayout != null) {
                        // New and old pie views each pair with their own parent layout; the order
                        // is new pie, new parent, old pie, old parent.
                        i = R.id.pie_viewNew;
                        CustomPieView customPieView = (CustomPieView) view.findViewById(i);
                        if (customPieView != null) {
                            i = R.id.pieViewNewParent;
                            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(i);
                            if (relativeLayout != null) {
                                i = R.id.pie_viewOld;
                                CustomPieView customPieView2 = (CustomPieView) view.findViewById(i);
                                if (customPieView2 != null) {
                                    i = R.id.pieViewOldParent;
                                    RelativeLayout relativeLayout2 = (RelativeLayout) view.findViewById(i);
                                    if (relativeLayout2 != null) {
                                        // The three single text views come between the pie views
                                        // and the paired text views, as lookups nine to eleven.
                                        i = R.id.source;
                                        LanguageFontTextView languageFontTextView3 = (LanguageFontTextView) view.findViewById(i);
                                        if (languageFontTextView3 != null) {
                                            i = R.id.totalSeat;
                                            LanguageFontTextView languageFontTextView4 = (LanguageFontTextView) view.findViewById(i);
                                            if (languageFontTextView4 != null) {
                                                i = R.id.totalSeatText;
                                                LanguageFontTextView languageFontTextView5 = (LanguageFontTextView) view.findViewById(i);
                                                if (languageFontTextView5 != null) {
                                                    // The eight result, result-out, state and total
                                                    // views come in new/old pairs, and their order must
                                                    // match the constructor's text view slots.
                                                    i = R.id.tv_resultNew;
                                                    LanguageFontTextView languageFontTextView6 = (LanguageFontTextView) view.findViewById(i);
                                                    if (languageFontTextView6 != null) {
                                                        i = R.id.tv_resultOld;
                                                        LanguageFontTextView languageFontTextView7 = (LanguageFontTextView) view.findViewById(i);
                                                        if (languageFontTextView7 != null) {
                                                            i = R.id.tv_result_outNew;
                                                            LanguageFontTextView languageFontTextView8 = (LanguageFontTextView) view.findViewById(i);
                                                            if (languageFontTextView8 != null) {
                                                                i = R.id.tv_result_outOld;
                                                                LanguageFontTextView languageFontTextView9 = (LanguageFontTextView) view.findViewById(i);
                                                                if (languageFontTextView9 != null) {
                                                                    i = R.id.tv_stateNew;
                                                                    LanguageFontTextView languageFontTextView10 = (LanguageFontTextView) view.findViewById(i);
                                                                    if (languageFontTextView10 != null) {
                                                                        i = R.id.tv_stateOld;
                                                                        // Example: if tv_stateOld is absent, sixteen lookups
                                                                        // succeed, this seventeenth returns null, i stays
                                                                        // R.id.tv_stateOld and the last three views are
                                                                        // never looked up.
                                                                        LanguageFontTextView languageFontTextView11 = (LanguageFontTextView) view.findViewById(i);
                                                                        if (languageFontTextView11 != null) {
                                                                            i = R.id.tv_totalNew;
                                                                            LanguageFontTextView languageFontTextView12 = (LanguageFontTextView) view.findViewById(i);
                                                                            if (languageFontTextView12 != null) {
                                                                                i = R.id.tv_totalOld;
                                                                                LanguageFontTextView languageFontTextView13 = (LanguageFontTextView) view.findViewById(i);
                                                                                if (languageFontTextView13 != null) {
                                                                                    i = R.id.vw_parties;
                                                                                    LinearLayout linearLayout2 = (LinearLayout) view.findViewById(i);
                                                                                    // All twenty children exist at this point, so no
                                                                                    // @NonNull field is null.
                                                                                    if (linearLayout2 != null) {
                                                                                        // The root cast happens only after every child
                                                                                        // lookup succeeds, so a missing child is reported
                                                                                        // before a wrong root type.
                                                                                        return new ElectionResultOldVsAdapterBinding((LinearLayout) view, imageView, languageFontTextView, languageFontTextView2, linearLayout, customPieView, relativeLayout, customPieView2, relativeLayout2, languageFontTextView3, languageFontTextView4, languageFontTextView5, languageFontTextView6, languageFontTextView7, languageFontTextView8, languageFontTextView9, languageFontTextView10, languageFontTextView11, languageFontTextView12, languageFontTextView13, linearLayout2);
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; the message names that id's resource.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @NonNull
    public static ElectionResultOldVsAdapterBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // Inflated unattached; when z is true viewGroup must be non-null for addView.
        View inflate = layoutInflater.inflate(R.layout.election_result_old_vs_adapter, viewGroup, false);
        if (z) {
            // Attachment happens before bind, so if bind throws, the inflated row stays in
            // viewGroup.
            viewGroup.addView(inflate);
        }
        // bind runs on the inflated view, so the binding's root is that LinearLayout even when it
        // was added to viewGroup.
        return bind(inflate);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Returns the same LinearLayout that bind received.
        return this.rootView;
    }
}
