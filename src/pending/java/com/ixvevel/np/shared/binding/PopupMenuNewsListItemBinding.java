package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * View references for popup_menu_news_list_item: bookmark and share rows separated by one border
 * view.
 */
public final class PopupMenuNewsListItemBinding implements androidx.viewbinding.ViewBinding {
  private final ScrollView rootView;

  public final ImageView bookmarkIcon;

  public final LanguageFontTextView bookmarkText;

  public final LinearLayout bookmarkView;

  public final View borderView;

  public final ImageView shareIcon;

  public final LanguageFontTextView shareText;

  public final LinearLayout shareView;

  /**
   * Private; instances come only from bind after all seven views are found.
   */
  private PopupMenuNewsListItemBinding(ScrollView rootView, ImageView bookmarkIcon,
      LanguageFontTextView bookmarkText, LinearLayout bookmarkView, View borderView,
      ImageView shareIcon, LanguageFontTextView shareText, LinearLayout shareView) {
    this.rootView = rootView;
    this.bookmarkIcon = bookmarkIcon;
    this.bookmarkText = bookmarkText;
    this.bookmarkView = bookmarkView;
    this.borderView = borderView;
    this.shareIcon = shareIcon;
    this.shareText = shareText;
    this.shareView = shareView;
  }

  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching.
   */
  public static PopupMenuNewsListItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, parent must be non-null or addView throws.
   */
  public static PopupMenuNewsListItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Always inflated unattached so bind gets the layout root rather than the parent.
    View root = inflater.inflate(R.layout.popup_menu_news_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order and stop at the first missing view, whose id is then reported.
   */
  public static PopupMenuNewsListItemBinding bind(View rootView) {
    // Stops at the first required child view that is missing and reports its id.
    int id;
    // The labelled block makes every failed lookup share one error path, with id naming the
    // missing view.
    missingId: {
      id = R.id.bookmarkIcon;
      ImageView bookmarkIcon = rootView.findViewById(id);
      if (bookmarkIcon == null) {
        break missingId;
      }

      id = R.id.bookmarkText;
      LanguageFontTextView bookmarkText = rootView.findViewById(id);
      if (bookmarkText == null) {
        break missingId;
      }

      id = R.id.bookmarkView;
      LinearLayout bookmarkView = rootView.findViewById(id);
      if (bookmarkView == null) {
        break missingId;
      }

      id = R.id.borderView;
      View borderView = rootView.findViewById(id);
      if (borderView == null) {
        break missingId;
      }

      id = R.id.shareIcon;
      ImageView shareIcon = rootView.findViewById(id);
      if (shareIcon == null) {
        break missingId;
      }

      id = R.id.shareText;
      LanguageFontTextView shareText = rootView.findViewById(id);
      if (shareText == null) {
        break missingId;
      }

      id = R.id.shareView;
      LinearLayout shareView = rootView.findViewById(id);
      if (shareView == null) {
        break missingId;
      }

      // A root that is not a ScrollView throws ClassCastException here.
      return new PopupMenuNewsListItemBinding((ScrollView) rootView, bookmarkIcon, bookmarkText,
          bookmarkView, borderView, shareIcon, shareText, shareView);
    }
    // The thrown message carries the full resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
