package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Binds one news_detail_story_highlight_row: top and bottom borders, a bullet icon inside its
 * container, and the highlight text, all required.
 */
public final class NewsDetailStoryHighlightRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Borders are kept as plain Views, so any view type with these ids satisfies the binding.
   */
  @NonNull
  public final View borderBottom;

  @NonNull
  public final View borderTop;

  @NonNull
  public final ImageView bulletIcon;

  @NonNull
  public final RelativeLayout bulletView;

  @NonNull
  public final LanguageFontTextView highlightText;

  private NewsDetailStoryHighlightRowBinding(@NonNull LinearLayout rootView,
      @NonNull View borderBottom, @NonNull View borderTop, @NonNull ImageView bulletIcon,
      @NonNull RelativeLayout bulletView, @NonNull LanguageFontTextView highlightText) {
    this.rootView = rootView;
    this.borderBottom = borderBottom;
    this.borderTop = borderTop;
    this.bulletIcon = bulletIcon;
    this.bulletView = bulletView;
    this.highlightText = highlightText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewsDetailStoryHighlightRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached row, for callers that add it to a parent themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewsDetailStoryHighlightRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the row is added to the parent at most once, by the step below.
    View root = inflater.inflate(R.layout.news_detail_story_highlight_row, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewsDetailStoryHighlightRowBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      id = R.id.borderBottom;
      View borderBottom = rootView.findViewById(id);
      if (borderBottom == null) {
        break missingId;
      }

      id = R.id.borderTop;
      View borderTop = rootView.findViewById(id);
      if (borderTop == null) {
        break missingId;
      }

      id = R.id.bullet;
      ImageView bulletIcon = rootView.findViewById(id);
      if (bulletIcon == null) {
        break missingId;
      }

      id = R.id.bulletView;
      RelativeLayout bulletView = rootView.findViewById(id);
      if (bulletView == null) {
        break missingId;
      }

      id = R.id.tv_highlight;
      LanguageFontTextView highlightText = rootView.findViewById(id);
      if (highlightText == null) {
        break missingId;
      }

      // The row root must be a LinearLayout for this cast to succeed.
      return new NewsDetailStoryHighlightRowBinding((LinearLayout) rootView, borderBottom,
          borderTop, bulletIcon, bulletView, highlightText);
    }
    // Reports the first missing view by resource name rather than the raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
