package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * View references for item_breaking_news; the root must be a FrameLayout.
 */
public final class ItemBreakingNewsBinding implements androidx.viewbinding.ViewBinding {
  private final FrameLayout rootView;

  public final LanguageFontTextView breakingNewsDescription;

  public final LanguageFontTextView breakingNewsText;

  public final ConstraintLayout breakingNewsView;

  public final ImageView removeIcon;

  /**
   * Private so that only bind, after checking every view, creates instances.
   */
  private ItemBreakingNewsBinding(FrameLayout rootView, LanguageFontTextView breakingNewsDescription,
      LanguageFontTextView breakingNewsText, ConstraintLayout breakingNewsView,
      ImageView removeIcon) {
    this.rootView = rootView;
    this.breakingNewsDescription = breakingNewsDescription;
    this.breakingNewsText = breakingNewsText;
    this.breakingNewsView = breakingNewsView;
    this.removeIcon = removeIcon;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Only inflate variant here; a null parent with attachToParent true fails at addView.
   */
  public static ItemBreakingNewsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout root that bind expects.
    View root = inflater.inflate(R.layout.item_breaking_news, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Returns only when all four views exist; otherwise throws NullPointerException with the first
   * missing id's resource name.
   */
  public static ItemBreakingNewsBinding bind(View rootView) {
    // Stops at the first required child view that is missing and reports its id.
    int id;
    missingId: {
      id = R.id.breakingNewsDescription;
      LanguageFontTextView breakingNewsDescription = rootView.findViewById(id);
      if (breakingNewsDescription == null) {
        break missingId;
      }

      id = R.id.breakingNewsText;
      LanguageFontTextView breakingNewsText = rootView.findViewById(id);
      if (breakingNewsText == null) {
        break missingId;
      }

      id = R.id.breakingNewsView;
      ConstraintLayout breakingNewsView = rootView.findViewById(id);
      if (breakingNewsView == null) {
        break missingId;
      }

      id = R.id.removeIcon;
      ImageView removeIcon = rootView.findViewById(id);
      if (removeIcon == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a FrameLayout.
      return new ItemBreakingNewsBinding((FrameLayout) rootView, breakingNewsDescription,
          breakingNewsText, breakingNewsView, removeIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
