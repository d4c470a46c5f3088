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
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.CircularDottedLineView;

/**
 * Binds business_header_item: a dotted border view, name, unit, current and change values, and an
 * arrow icon, all under a LinearLayout root.
 */
public final class BusinessHeaderItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircularDottedLineView borderView;

  @NonNull
  public final LanguageFontTextView changeValueText;

  @NonNull
  public final LanguageFontTextView currentValueText;

  @NonNull
  public final LanguageFontTextView dataNameText;

  @NonNull
  public final LanguageFontTextView dataUnitText;

  @NonNull
  public final ImageView arrowIcon;

  private BusinessHeaderItemBinding(@NonNull LinearLayout rootView,
      @NonNull CircularDottedLineView borderView, @NonNull LanguageFontTextView changeValueText,
      @NonNull LanguageFontTextView currentValueText, @NonNull LanguageFontTextView dataNameText,
      @NonNull LanguageFontTextView dataUnitText, @NonNull ImageView arrowIcon) {
    this.rootView = rootView;
    this.borderView = borderView;
    this.changeValueText = changeValueText;
    this.currentValueText = currentValueText;
    this.dataNameText = dataNameText;
    this.dataUnitText = dataUnitText;
    this.arrowIcon = arrowIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BusinessHeaderItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached item, for callers that place it into a parent themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BusinessHeaderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the optional attach below happens exactly once.
    View root = inflater.inflate(R.layout.business_header_item, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BusinessHeaderItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      id = R.id.borderView;
      // The view with this id must be a CircularDottedLineView; a wrong type throws
      // ClassCastException at assignment, not the missing-view error.
      CircularDottedLineView borderView = rootView.findViewById(id);
      if (borderView == null) {
        break missingId;
      }

      id = R.id.changeValue;
      LanguageFontTextView changeValueText = rootView.findViewById(id);
      if (changeValueText == null) {
        break missingId;
      }

      id = R.id.currentValue;
      LanguageFontTextView currentValueText = rootView.findViewById(id);
      if (currentValueText == null) {
        break missingId;
      }

      id = R.id.dataName;
      LanguageFontTextView dataNameText = rootView.findViewById(id);
      if (dataNameText == null) {
        break missingId;
      }

      id = R.id.dataUnit;
      LanguageFontTextView dataUnitText = rootView.findViewById(id);
      if (dataUnitText == null) {
        break missingId;
      }

      id = R.id.img_arrow;
      ImageView arrowIcon = rootView.findViewById(id);
      if (arrowIcon == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast fails.
      return new BusinessHeaderItemBinding((LinearLayout) rootView, borderView, changeValueText,
          currentValueText, dataNameText, dataUnitText, arrowIcon);
    }
    // Reached only by a break, with id holding the missing view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
