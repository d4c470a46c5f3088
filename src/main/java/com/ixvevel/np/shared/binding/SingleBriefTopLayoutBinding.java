package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;

/**
 * View binding for single_brief_top_layout, whose only exposed view is the root FrameLayout.
 */
@SuppressWarnings("unused")
public final class SingleBriefTopLayoutBinding implements ViewBinding {

  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout container;

  private SingleBriefTopLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout container) {
    this.rootView = rootView;
    this.container = container;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleBriefTopLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.single_brief_top_layout, parent, false);
    // A null parent with attachToParent true throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleBriefTopLayoutBinding bind(@NonNull View rootView) {
    // An explicit null check is needed here because no findViewById call would otherwise fail
    // first.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // container and the root are the same FrameLayout; a root of any other type throws
    // ClassCastException.
    FrameLayout container = (FrameLayout) rootView;

    return new SingleBriefTopLayoutBinding((FrameLayout) rootView, container);
  }
}
