package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Holds the views of no_city_found_layout; it is the only binding here with a one-argument
 * inflate.
 */
public final class NoCityFoundLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgCross;

  @NonNull
  public final LanguageFontTextView tvSelectCity;

  @NonNull
  public final LanguageFontTextView tvTitle;

  private NoCityFoundLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imgCross,
      @NonNull LanguageFontTextView tvSelectCity, @NonNull LanguageFontTextView tvTitle) {
    this.rootView = rootView;
    this.imgCross = imgCross;
    this.tvSelectCity = tvSelectCity;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoCityFoundLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so no layout params from a parent are applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoCityFoundLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached, then attached manually if requested.
    View root = inflater.inflate(R.layout.no_city_found_layout, parent, false);
    // A null parent combined with true throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoCityFoundLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Stops at the first absent view; id then holds that view's ID for the message.
    missingId: {
      id = R.id.img_cross;
      ImageView imgCross = rootView.findViewById(id);
      if (imgCross == null) {
        break missingId;
      }

      id = R.id.tv_select_city;
      LanguageFontTextView tvSelectCity = rootView.findViewById(id);
      if (tvSelectCity == null) {
        break missingId;
      }

      id = R.id.tv_title;
      LanguageFontTextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new NoCityFoundLayoutBinding((ConstraintLayout) rootView, imgCross, tvSelectCity,
          tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
