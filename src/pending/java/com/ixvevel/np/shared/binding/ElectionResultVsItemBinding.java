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
 * Binds the root LinearLayout of election_result_table_vs_item and four text views found under it,
 * each of which must exist or bind throws.
 */
public final class ElectionResultVsItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LanguageFontTextView changeText;

  @NonNull
  public final LanguageFontTextView partyText;

  @NonNull
  public final LanguageFontTextView partyCountNewText;

  @NonNull
  public final LanguageFontTextView partyCountOldText;

  private ElectionResultVsItemBinding(@NonNull LinearLayout rootView,
      @NonNull LanguageFontTextView changeText, @NonNull LanguageFontTextView partyText,
      @NonNull LanguageFontTextView partyCountNewText,
      @NonNull LanguageFontTextView partyCountOldText) {
    this.rootView = rootView;
    this.changeText = changeText;
    this.partyText = partyText;
    this.partyCountNewText = partyCountNewText;
    this.partyCountOldText = partyCountOldText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ElectionResultVsItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent with attachToParent false is the only safe pairing here, since
    // attaching would call addView on null.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ElectionResultVsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when attaching, so the parent supplies layout params
    // but the view is added once, by addView below.
    View root = inflater.inflate(R.layout.election_result_table_vs_item, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this line throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ElectionResultVsItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      id = R.id.tv_change;
      LanguageFontTextView changeText = rootView.findViewById(id);
      if (changeText == null) {
        break missingId;
      }

      id = R.id.tv_party;
      LanguageFontTextView partyText = rootView.findViewById(id);
      if (partyText == null) {
        break missingId;
      }

      id = R.id.tv_party_countNew;
      LanguageFontTextView partyCountNewText = rootView.findViewById(id);
      if (partyCountNewText == null) {
        break missingId;
      }

      id = R.id.tv_party_countOld;
      LanguageFontTextView partyCountOldText = rootView.findViewById(id);
      if (partyCountOldText == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; a different root type throws
      // ClassCastException here.
      return new ElectionResultVsItemBinding((LinearLayout) rootView, changeText, partyText,
          partyCountNewText, partyCountOldText);
    }
    // Reached only by a break, so id holds the first lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
