package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Binds one legend row from R.layout.election_result_table_item, which has a party label and a
 * count label.
 */
public final class ElectionLegendRowBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final LanguageFontTextView tvParty;

  @NonNull public final LanguageFontTextView tvPartyCount;

  private ElectionLegendRowBinding(@NonNull LinearLayout rootView,
      @NonNull LanguageFontTextView tvParty, @NonNull LanguageFontTextView tvPartyCount) {
    this.rootView = rootView;
    this.tvParty = tvParty;
    this.tvPartyCount = tvPartyCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ElectionLegendRowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so layout parameters on the XML root are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ElectionLegendRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout parameters, and attaching is done separately below.
    View root = inflater.inflate(R.layout.election_result_table_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ElectionLegendRowBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      // tv_party is checked before tv_party_count, so if both are missing only tv_party is
      // reported.
      id = R.id.tv_party;
      com.ixvevel.np.shared.ui.widget.LanguageFontTextView tvParty = rootView.findViewById(id);
      if (tvParty == null) {
        break missingId;
      }

      id = R.id.tv_party_count;
      com.ixvevel.np.shared.ui.widget.LanguageFontTextView tvPartyCount = rootView.findViewById(id);
      if (tvPartyCount == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root and throws ClassCastException otherwise.
      return new ElectionLegendRowBinding((LinearLayout) rootView, tvParty, tvPartyCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
