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

/**
 * Binds news_detail_story_highlight_view: a header title, the expand and collapse icon/text pairs,
 * and the data view that holds the rows, all required.
 */
public final class NewsDetailStoryHighlightViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView collapseIcon;

  @NonNull
  public final LanguageFontTextView collapseText;

  /**
   * dataView must be a LinearLayout in the layout, or the lookup below throws ClassCastException
   * instead of the missing-view error.
   */
  @NonNull
  public final LinearLayout dataView;

  @NonNull
  public final ImageView expandIcon;

  @NonNull
  public final LanguageFontTextView expandText;

  @NonNull
  public final LanguageFontTextView headerTitleText;

  private NewsDetailStoryHighlightViewBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView collapseIcon, @NonNull LanguageFontTextView collapseText,
      @NonNull LinearLayout dataView, @NonNull ImageView expandIcon,
      @NonNull LanguageFontTextView expandText, @NonNull LanguageFontTextView headerTitleText) {
    this.rootView = rootView;
    this.collapseIcon = collapseIcon;
    this.collapseText = collapseText;
    this.dataView = dataView;
    this.expandIcon = expandIcon;
    this.expandText = expandText;
    this.headerTitleText = headerTitleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewsDetailStoryHighlightViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; any attaching is done once by addView below.
    View root = inflater.inflate(R.layout.news_detail_story_highlight_view, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewsDetailStoryHighlightViewBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      id = R.id.collapseIcon;
      ImageView collapseIcon = rootView.findViewById(id);
      if (collapseIcon == null) {
        break missingId;
      }

      id = R.id.collapseText;
      LanguageFontTextView collapseText = rootView.findViewById(id);
      if (collapseText == null) {
        break missingId;
      }

      id = R.id.dataView;
      LinearLayout dataView = rootView.findViewById(id);
      if (dataView == null) {
        break missingId;
      }

      id = R.id.expandIcon;
      ImageView expandIcon = rootView.findViewById(id);
      if (expandIcon == null) {
        break missingId;
      }

      id = R.id.expandText;
      LanguageFontTextView expandText = rootView.findViewById(id);
      if (expandText == null) {
        break missingId;
      }

      // The id is headerTitle while the field is headerTitleText; the layout must use headerTitle.
      id = R.id.headerTitle;
      LanguageFontTextView headerTitleText = rootView.findViewById(id);
      if (headerTitleText == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast.
      return new NewsDetailStoryHighlightViewBinding((LinearLayout) rootView, collapseIcon,
          collapseText, dataView, expandIcon, expandText, headerTitleText);
    }
    // Names the first missing id; views after it are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
