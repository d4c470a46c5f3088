/*
 * Binds the indicator_container layout, whose root is a RelativeLayout. inflate creates the tree,
 * and bind finds the container, container_container, filled_dot and the two cover views before
 * building the instance through the private constructor. rootLayout and the private rootView hold
 * the same root object, so rootLayout and getRoot return the same view.
 */
package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvevel.np.shared.R;

public final class IndicatorContainerBinding implements androidx.viewbinding.ViewBinding {
  private final RelativeLayout rootView;

  public final LinearLayout container;

  public final RelativeLayout containerContainer;

  public final View filledDot;

  public final View leftCoverView;

  public final RelativeLayout rootLayout;

  public final View rightCoverView;

  private IndicatorContainerBinding(RelativeLayout rootView, LinearLayout container,
      RelativeLayout containerContainer, View filledDot, View leftCoverView,
      RelativeLayout rootLayout, View rightCoverView) {
    this.rootView = rootView;
    this.container = container;
    this.containerContainer = containerContainer;
    this.filledDot = filledDot;
    this.leftCoverView = leftCoverView;
    this.rootLayout = rootLayout;
    this.rightCoverView = rightCoverView;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Only this three-argument form exists. parent supplies layout parameters when non-null, and it
   * must be non-null if attachToParent is true, because addView is called on it.
   */
  public static IndicatorContainerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.indicator_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static IndicatorContainerBinding bind(View rootView) {
    // Stops at the first required child view that is missing and reports its id.
    int id;
    missingId: {
      id = R.id.container;
      LinearLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.container_container;
      RelativeLayout containerContainer = rootView.findViewById(id);
      if (containerContainer == null) {
        break missingId;
      }

      id = R.id.filled_dot;
      View filledDot = rootView.findViewById(id);
      if (filledDot == null) {
        break missingId;
      }

      id = R.id.left_cover_view;
      View leftCoverView = rootView.findViewById(id);
      if (leftCoverView == null) {
        break missingId;
      }

      // The root needs no lookup or null check, so this step never triggers the missing-view
      // error. A root that is not a RelativeLayout throws ClassCastException here, before
      // right_cover_view is checked.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.right_cover_view;
      View rightCoverView = rootView.findViewById(id);
      if (rightCoverView == null) {
        break missingId;
      }

      return new IndicatorContainerBinding((RelativeLayout) rootView, container, containerContainer,
          filledDot, leftCoverView, rootLayout, rightCoverView);
    }
    // id holds the last id tried; for example, if only right_cover_view is missing, the four
    // earlier checks pass and right_cover_view's name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
