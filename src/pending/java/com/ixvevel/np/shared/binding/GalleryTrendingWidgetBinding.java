package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Holds the views of gallery_trending_widget_new; every field is looked up once in bind and never
 * reassigned.
 */
public final class GalleryTrendingWidgetBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final LanguageFontTextView moreText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageView rightArrow;

  @NonNull
  public final LanguageFontTextView title;

  @NonNull
  public final LinearLayout topLayout;

  private GalleryTrendingWidgetBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout headerLayout, @NonNull FrameLayout container,
      @NonNull LanguageFontTextView moreText, @NonNull RecyclerView recyclerView,
      @NonNull ImageView rightArrow, @NonNull LanguageFontTextView title,
      @NonNull LinearLayout topLayout) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.container = container;
    this.moreText = moreText;
    this.recyclerView = recyclerView;
    this.rightArrow = rightArrow;
    this.title = title;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryTrendingWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached so that bind runs on the new root alone; attaching is
    // done by hand below.
    View root = inflater.inflate(R.layout.gallery_trending_widget_new, parent, false);
    // With attachToParent true a null parent throws here, so callers must pass a parent whenever
    // they ask for attachment.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleryTrendingWidgetBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before checking, so a break out of this block reports the
    // first ID that was absent.
    missingId: {
      id = R.id.headerLayout;
      LinearLayout headerLayout = rootView.findViewById(id);
      if (headerLayout == null) {
        break missingId;
      }

      // container is the root itself cast to FrameLayout, not a child lookup; a root of any other
      // type fails with ClassCastException.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.moreText;
      LanguageFontTextView moreText = rootView.findViewById(id);
      if (moreText == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.right_arrow;
      ImageView rightArrow = rootView.findViewById(id);
      if (rightArrow == null) {
        break missingId;
      }

      id = R.id.title;
      LanguageFontTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.topLayout;
      LinearLayout topLayout = rootView.findViewById(id);
      if (topLayout == null) {
        break missingId;
      }

      return new GalleryTrendingWidgetBinding((FrameLayout) rootView, headerLayout, container,
          moreText, recyclerView, rightArrow, title, topLayout);
    }
    // Turns the numeric ID into its resource name so the error message shows which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
