package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontEditText;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Holds the views of comment_input_layout; the root must be a LinearLayout.
 */
public final class CommentInputLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LanguageFontEditText inputField;

  @NonNull
  public final LanguageFontTextView noDataFound;

  @NonNull
  public final LanguageFontTextView postComment;

  @NonNull
  public final LinearLayout ratingLayout;

  @NonNull
  public final LanguageFontTextView ratingText;

  @NonNull
  public final Spinner spinner;

  private CommentInputLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LanguageFontEditText inputField, @NonNull LanguageFontTextView noDataFound,
      @NonNull LanguageFontTextView postComment, @NonNull LinearLayout ratingLayout,
      @NonNull LanguageFontTextView ratingText, @NonNull Spinner spinner) {
    this.rootView = rootView;
    this.inputField = inputField;
    this.noDataFound = noDataFound;
    this.postComment = postComment;
    this.ratingLayout = ratingLayout;
    this.ratingText = ratingText;
    this.spinner = spinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommentInputLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; attaching only happens below, and only when asked.
    View root = inflater.inflate(R.layout.comment_input_layout, parent, false);
    // Passing true with a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommentInputLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID being checked, so the error names the first view that failed the
    // lookup.
    missingId: {
      id = R.id.inputField;
      LanguageFontEditText inputField = rootView.findViewById(id);
      if (inputField == null) {
        break missingId;
      }

      id = R.id.no_data_found;
      LanguageFontTextView noDataFound = rootView.findViewById(id);
      if (noDataFound == null) {
        break missingId;
      }

      id = R.id.post_comment;
      LanguageFontTextView postComment = rootView.findViewById(id);
      if (postComment == null) {
        break missingId;
      }

      id = R.id.rating_layout;
      LinearLayout ratingLayout = rootView.findViewById(id);
      if (ratingLayout == null) {
        break missingId;
      }

      // The field ratingText is found under the ID rating_textN2; renaming either side breaks the
      // lookup.
      id = R.id.rating_textN2;
      LanguageFontTextView ratingText = rootView.findViewById(id);
      if (ratingText == null) {
        break missingId;
      }

      // The spinner is found under spinner_yourrating; the field name does not follow the ID.
      id = R.id.spinner_yourrating;
      Spinner spinner = rootView.findViewById(id);
      if (spinner == null) {
        break missingId;
      }

      return new CommentInputLayoutBinding((LinearLayout) rootView, inputField, noDataFound,
          postComment, ratingLayout, ratingText, spinner);
    }
    // Reports the absent view by resource name rather than by its numeric ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
