/*
 * Binds single_chip_layout, whose root is itself a RadioButton, so there are no child lookups and
 * bind cannot report a missing id.
 */
package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;

import java.util.Objects;

public final class SingleChipLayoutBinding implements ViewBinding {
  @NonNull
  private final RadioButton rootView;

  /**
   * Same object as the root view; the layout has no separate chip child.
   */
  @NonNull
  public final RadioButton chip;

  private SingleChipLayoutBinding(@NonNull RadioButton rootView, @NonNull RadioButton chip) {
    this.rootView = rootView;
    this.chip = chip;
  }

  @Override
  @NonNull
  public RadioButton getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleChipLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleChipLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.single_chip_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleChipLayoutBinding bind(@NonNull View rootView) {
    // Null is rejected here because the casts below would accept null silently and produce a
    // binding with null fields.
    Objects.requireNonNull(rootView, "rootView");

    // A root that is not a RadioButton fails here with ClassCastException.
    RadioButton chip = (RadioButton) rootView;

    return new SingleChipLayoutBinding((RadioButton) rootView, chip);
  }
}
