package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Binds R.layout.live_blog_home_pager_item. The root is a FrameLayout and all five child views are
 * required.
 */
public final class LiveBlogHomeBinding implements ViewBinding {
  @NonNull private final FrameLayout rootView;

  @NonNull public final LanguageFontTextView liveBlogCaption;

  @NonNull public final LanguageFontTextView liveBlogDateLine;

  @NonNull public final LanguageFontTextView liveBlogReadMore;

  @NonNull public final LanguageFontTextView liveBlogText;

  @NonNull public final FrameLayout parentView;

  private LiveBlogHomeBinding(@NonNull FrameLayout rootView,
      @NonNull LanguageFontTextView liveBlogCaption,
      @NonNull LanguageFontTextView liveBlogDateLine,
      @NonNull LanguageFontTextView liveBlogReadMore, @NonNull LanguageFontTextView liveBlogText,
      @NonNull FrameLayout parentView) {
    this.rootView = rootView;
    this.liveBlogCaption = liveBlogCaption;
    this.liveBlogDateLine = liveBlogDateLine;
    this.liveBlogReadMore = liveBlogReadMore;
    this.liveBlogText = liveBlogText;
    this.parentView = parentView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveBlogHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens by hand after inflation, so parent must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.live_blog_home_pager_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveBlogHomeBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      // Lookups stop at the first missing id, so only that one is named in the exception.
      id = R.id.liveBlogCaption;
      com.ixvevel.np.shared.ui.widget.LanguageFontTextView liveBlogCaption = rootView.findViewById(id);
      if (liveBlogCaption == null) {
        break missingId;
      }

      id = R.id.liveBlogDateLine;
      com.ixvevel.np.shared.ui.widget.LanguageFontTextView liveBlogDateLine = rootView.findViewById(id);
      if (liveBlogDateLine == null) {
        break missingId;
      }

      id = R.id.liveBlogReadMore;
      com.ixvevel.np.shared.ui.widget.LanguageFontTextView liveBlogReadMore = rootView.findViewById(id);
      if (liveBlogReadMore == null) {
        break missingId;
      }

      id = R.id.liveBlogText;
      com.ixvevel.np.shared.ui.widget.LanguageFontTextView liveBlogText = rootView.findViewById(id);
      if (liveBlogText == null) {
        break missingId;
      }

      id = R.id.parentView;
      // findViewById also matches the view it is called on, so if the root itself has id
      // parentView, both fields point at the same FrameLayout.
      FrameLayout parentView = rootView.findViewById(id);
      if (parentView == null) {
        break missingId;
      }

      // The cast assumes a FrameLayout root. Any other root type throws ClassCastException.
      return new LiveBlogHomeBinding((FrameLayout) rootView, liveBlogCaption, liveBlogDateLine,
          liveBlogReadMore, liveBlogText, parentView);
    }
    // Turns the numeric id into its package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
