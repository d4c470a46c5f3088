package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Binds R.layout.liveblog_highlight_text. Both the line view and the highlight text are required.
 */
public final class LiveblogHighlightTextBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final View topSmallLine;

  @NonNull public final LanguageFontTextView txtHighlight;

  private LiveblogHighlightTextBinding(@NonNull LinearLayout rootView, @NonNull View topSmallLine,
      @NonNull LanguageFontTextView txtHighlight) {
    this.rootView = rootView;
    this.topSmallLine = topSmallLine;
    this.txtHighlight = txtHighlight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveblogHighlightTextBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so layout parameters set on the XML root are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LiveblogHighlightTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.liveblog_highlight_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveblogHighlightTextBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      // topSmallLine is checked first, so if both views are missing the exception names only
      // topSmallLine.
      id = R.id.topSmallLine;
      View topSmallLine = rootView.findViewById(id);
      if (topSmallLine == null) {
        break missingId;
      }

      id = R.id.txtHighlight;
      com.ixvevel.np.shared.ui.widget.LanguageFontTextView txtHighlight = rootView.findViewById(id);
      if (txtHighlight == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root, and any other root type throws ClassCastException.
      return new LiveblogHighlightTextBinding((LinearLayout) rootView, topSmallLine, txtHighlight);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
