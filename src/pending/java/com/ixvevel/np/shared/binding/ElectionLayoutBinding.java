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
import com.ixvevel.np.shared.ui.fragment.home.election.CustomPieView;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Binds the views of R.layout.aelection_state_pager_item. Every field is required and the root
 * must be a LinearLayout.
 */
public final class ElectionLayoutBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final View allianceBorderView;

  @NonNull public final LanguageFontTextView allianceView;

  @NonNull public final View centerView;

  @NonNull public final LanguageFontTextView majorityText;

  @NonNull public final RelativeLayout partyAllianceView;

  @NonNull public final View partyBorderView;

  @NonNull public final LanguageFontTextView partyView;

  @NonNull public final CustomPieView pieView;

  @NonNull public final LanguageFontTextView sourceText;

  @NonNull public final LinearLayout sourceView;

  @NonNull public final LanguageFontTextView tvResult;

  @NonNull public final LanguageFontTextView tvResultOut;

  @NonNull public final LanguageFontTextView tvState;

  @NonNull public final LanguageFontTextView tvTotal;

  @NonNull public final LinearLayout vwParties;

  private ElectionLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull View allianceBorderView, @NonNull LanguageFontTextView allianceView,
      @NonNull View centerView, @NonNull LanguageFontTextView majorityText,
      @NonNull RelativeLayout partyAllianceView, @NonNull View partyBorderView,
      @NonNull LanguageFontTextView partyView, @NonNull CustomPieView pieView,
      @NonNull LanguageFontTextView sourceText, @NonNull LinearLayout sourceView,
      @NonNull LanguageFontTextView tvResult, @NonNull LanguageFontTextView tvResultOut,
      @NonNull LanguageFontTextView tvState, @NonNull LanguageFontTextView tvTotal,
      @NonNull LinearLayout vwParties) {
    this.rootView = rootView;
    this.allianceBorderView = allianceBorderView;
    this.allianceView = allianceView;
    this.centerView = centerView;
    this.majorityText = majorityText;
    this.partyAllianceView = partyAllianceView;
    this.partyBorderView = partyBorderView;
    this.partyView = partyView;
    this.pieView = pieView;
    this.sourceText = sourceText;
    this.sourceView = sourceView;
    this.tvResult = tvResult;
    this.tvResultOut = tvResultOut;
    this.tvState = tvState;
    this.tvTotal = tvTotal;
    this.vwParties = vwParties;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ElectionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so layout parameters declared on the XML root are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ElectionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses parent only for layout parameters and attaches by hand, so parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.aelection_state_pager_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ElectionLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      // Views are looked up in this order. Only the first missing one is reported, and the ones
      // after it are never checked.
      id = R.id.allianceBorderView;
      View allianceBorderView = rootView.findViewById(id);
      if (allianceBorderView == null) {
        break missingId;
      }

      id = R.id.allianceView;
      com.ixvevel.np.shared.ui.widget.LanguageFontTextView allianceView = rootView.findViewById(id);
      if (allianceView == null) {
        break missingId;
      }

      id = R.id.centerView;
      View centerView = rootView.findViewById(id);
      if (centerView == null) {
        break missingId;
      }

      id = R.id.majorityText;
      com.ixvevel.np.shared.ui.widget.LanguageFontTextView majorityText = rootView.findViewById(id);
      if (majorityText == null) {
        break missingId;
      }

      id = R.id.partyAllianceView;
      RelativeLayout partyAllianceView = rootView.findViewById(id);
      if (partyAllianceView == null) {
        break missingId;
      }

      id = R.id.partyBorderView;
      View partyBorderView = rootView.findViewById(id);
      if (partyBorderView == null) {
        break missingId;
      }

      id = R.id.partyView;
      com.ixvevel.np.shared.ui.widget.LanguageFontTextView partyView = rootView.findViewById(id);
      if (partyView == null) {
        break missingId;
      }

      // Field names are the camel-case form of the ids, so pie_view binds to pieView.
      id = R.id.pie_view;
      CustomPieView pieView = rootView.findViewById(id);
      if (pieView == null) {
        break missingId;
      }

      id = R.id.sourceText;
      com.ixvevel.np.shared.ui.widget.LanguageFontTextView sourceText = rootView.findViewById(id);
      if (sourceText == null) {
        break missingId;
      }

      id = R.id.sourceView;
      LinearLayout sourceView = rootView.findViewById(id);
      if (sourceView == null) {
        break missingId;
      }

      id = R.id.tv_result;
      com.ixvevel.np.shared.ui.widget.LanguageFontTextView tvResult = rootView.findViewById(id);
      if (tvResult == null) {
        break missingId;
      }

      id = R.id.tv_result_out;
      com.ixvevel.np.shared.ui.widget.LanguageFontTextView tvResultOut = rootView.findViewById(id);
      if (tvResultOut == null) {
        break missingId;
      }

      id = R.id.tv_state;
      com.ixvevel.np.shared.ui.widget.LanguageFontTextView tvState = rootView.findViewById(id);
      if (tvState == null) {
        break missingId;
      }

      id = R.id.tv_total;
      com.ixvevel.np.shared.ui.widget.LanguageFontTextView tvTotal = rootView.findViewById(id);
      if (tvTotal == null) {
        break missingId;
      }

      id = R.id.vw_parties;
      LinearLayout vwParties = rootView.findViewById(id);
      if (vwParties == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout. Any other root type throws
      // ClassCastException here.
      return new ElectionLayoutBinding((LinearLayout) rootView, allianceBorderView, allianceView,
          centerView, majorityText, partyAllianceView, partyBorderView, partyView, pieView,
          sourceText, sourceView, tvResult, tvResultOut, tvState, tvTotal, vwParties);
    }
    // Gives the full package:id/name form of the first absent id, for example ending in
    // id/tv_total.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout and binding mismatch fails here, at bind time, instead of on first use of a null
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
