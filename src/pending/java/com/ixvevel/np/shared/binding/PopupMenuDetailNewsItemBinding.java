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
 * View references for popup_menu_detail_news_item: four rows of bookmark, comment, font size and
 * text-to-speech, each with icon, text and container, plus three border views.
 */
public final class PopupMenuDetailNewsItemBinding implements androidx.viewbinding.ViewBinding {
  private final ScrollView rootView;

  public final View bookmarkBorder;

  public final ImageView bookmarkIcon;

  public final LanguageFontTextView bookmarkText;

  public final LinearLayout bookmarkView;

  public final ImageView commentIcon;

  public final LanguageFontTextView commentText;

  public final LinearLayout commentView;

  public final View fontSizeBorder;

  public final ImageView fontSizeIcon;

  public final LanguageFontTextView fontSizeText;

  public final LinearLayout fontSizeView;

  public final View ttsBorder;

  public final ImageView ttsIcon;

  public final LanguageFontTextView ttsText;

  public final LinearLayout ttsView;

  /**
   * Private; bind is the only way to obtain an instance, so all fields are non-null.
   */
  private PopupMenuDetailNewsItemBinding(ScrollView rootView, View bookmarkBorder,
      ImageView bookmarkIcon, LanguageFontTextView bookmarkText, LinearLayout bookmarkView,
      ImageView commentIcon, LanguageFontTextView commentText, LinearLayout commentView,
      View fontSizeBorder, ImageView fontSizeIcon, LanguageFontTextView fontSizeText,
      LinearLayout fontSizeView, View ttsBorder, ImageView ttsIcon, LanguageFontTextView ttsText,
      LinearLayout ttsView) {
    this.rootView = rootView;
    this.bookmarkBorder = bookmarkBorder;
    this.bookmarkIcon = bookmarkIcon;
    this.bookmarkText = bookmarkText;
    this.bookmarkView = bookmarkView;
    this.commentIcon = commentIcon;
    this.commentText = commentText;
    this.commentView = commentView;
    this.fontSizeBorder = fontSizeBorder;
    this.fontSizeIcon = fontSizeIcon;
    this.fontSizeText = fontSizeText;
    this.fontSizeView = fontSizeView;
    this.ttsBorder = ttsBorder;
    this.ttsIcon = ttsIcon;
    this.ttsText = ttsText;
    this.ttsView = ttsView;
  }

  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching.
   */
  public static PopupMenuDetailNewsItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PopupMenuDetailNewsItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates unattached so bind always sees the layout root, adding it to parent afterwards when
    // asked.
    View root = inflater.inflate(R.layout.popup_menu_detail_news_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fails with NullPointerException naming the first missing id; a root that is not a ScrollView
   * gives ClassCastException instead.
   */
  public static PopupMenuDetailNewsItemBinding bind(View rootView) {
    // Stops at the first required child view that is missing and reports its id.
    int id;
    // id is reassigned before each lookup so that on break it names the view that was null.
    missingId: {
      id = R.id.bookmarkBorder;
      View bookmarkBorder = rootView.findViewById(id);
      if (bookmarkBorder == null) {
        break missingId;
      }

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

      id = R.id.commentIcon;
      ImageView commentIcon = rootView.findViewById(id);
      if (commentIcon == null) {
        break missingId;
      }

      id = R.id.commentText;
      LanguageFontTextView commentText = rootView.findViewById(id);
      if (commentText == null) {
        break missingId;
      }

      id = R.id.commentView;
      LinearLayout commentView = rootView.findViewById(id);
      if (commentView == null) {
        break missingId;
      }

      id = R.id.fontSizeBorder;
      View fontSizeBorder = rootView.findViewById(id);
      if (fontSizeBorder == null) {
        break missingId;
      }

      id = R.id.fontSizeIcon;
      ImageView fontSizeIcon = rootView.findViewById(id);
      if (fontSizeIcon == null) {
        break missingId;
      }

      id = R.id.fontSizeText;
      LanguageFontTextView fontSizeText = rootView.findViewById(id);
      if (fontSizeText == null) {
        break missingId;
      }

      id = R.id.fontSizeView;
      LinearLayout fontSizeView = rootView.findViewById(id);
      if (fontSizeView == null) {
        break missingId;
      }

      // commentView has no matching border lookup, so only three border views are required.
      id = R.id.ttsBorder;
      View ttsBorder = rootView.findViewById(id);
      if (ttsBorder == null) {
        break missingId;
      }

      id = R.id.ttsIcon;
      ImageView ttsIcon = rootView.findViewById(id);
      if (ttsIcon == null) {
        break missingId;
      }

      id = R.id.ttsText;
      LanguageFontTextView ttsText = rootView.findViewById(id);
      if (ttsText == null) {
        break missingId;
      }

      id = R.id.ttsView;
      LinearLayout ttsView = rootView.findViewById(id);
      if (ttsView == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded.
      return new PopupMenuDetailNewsItemBinding((ScrollView) rootView, bookmarkBorder, bookmarkIcon,
          bookmarkText, bookmarkView, commentIcon, commentText, commentView, fontSizeBorder,
          fontSizeIcon, fontSizeText, fontSizeView, ttsBorder, ttsIcon, ttsText, ttsView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
