package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Binds R.layout.item_selective_news_options, whose root is a FrameLayout wrapping the
 * ConstraintLayout exposed as parentView.
 */
public final class SelectiveNewsOptionsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Guideline centerGuideline;

  @NonNull
  public final ImageView latestDropArrow;

  @NonNull
  public final LanguageFontTextView latestTitle;

  @NonNull
  public final ConstraintLayout parentView;

  @NonNull
  public final ImageView sectionsDropArrow;

  @NonNull
  public final LanguageFontTextView sectionsTitle;

  private SelectiveNewsOptionsBinding(@NonNull FrameLayout rootView,
      @NonNull Guideline centerGuideline, @NonNull ImageView latestDropArrow,
      @NonNull LanguageFontTextView latestTitle, @NonNull ConstraintLayout parentView,
      @NonNull ImageView sectionsDropArrow, @NonNull LanguageFontTextView sectionsTitle) {
    this.rootView = rootView;
    this.centerGuideline = centerGuideline;
    this.latestDropArrow = latestDropArrow;
    this.latestTitle = latestTitle;
    this.parentView = parentView;
    this.sectionsDropArrow = sectionsDropArrow;
    this.sectionsTitle = sectionsTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectiveNewsOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then attached by hand; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_selective_news_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectiveNewsOptionsBinding bind(@NonNull View rootView) {
    // The id of the current lookup, kept so the error names the missing view.
    int id;
    missingId: {
      id = R.id.centerGuideline;
      // The Guideline is also required; if it is removed from the layout, bind throws even though
      // a guideline draws nothing.
      Guideline centerGuideline = rootView.findViewById(id);
      if (centerGuideline == null) {
        break missingId;
      }

      id = R.id.latestDropArrow;
      ImageView latestDropArrow = rootView.findViewById(id);
      if (latestDropArrow == null) {
        break missingId;
      }

      id = R.id.latestTitle;
      LanguageFontTextView latestTitle = rootView.findViewById(id);
      if (latestTitle == null) {
        break missingId;
      }

      id = R.id.parentView;
      ConstraintLayout parentView = rootView.findViewById(id);
      if (parentView == null) {
        break missingId;
      }

      id = R.id.sectionsDropArrow;
      ImageView sectionsDropArrow = rootView.findViewById(id);
      if (sectionsDropArrow == null) {
        break missingId;
      }

      id = R.id.sectionsTitle;
      LanguageFontTextView sectionsTitle = rootView.findViewById(id);
      if (sectionsTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout.
      return new SelectiveNewsOptionsBinding((FrameLayout) rootView, centerGuideline, latestDropArrow,
          latestTitle, parentView, sectionsDropArrow, sectionsTitle);
    }
    // Only reachable through break, so id is the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
