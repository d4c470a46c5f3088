package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Holds the views of next_movie_layout, including a nested DownloadImageBinding for the included
 * image view.
 */
public final class NextMovieLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LanguageFontTextView categoryText;

  @NonNull
  public final FrameLayout flImage;

  @NonNull
  public final LanguageFontTextView headerTitle;

  @NonNull
  public final DownloadImageBinding imageLayout;

  @NonNull
  public final Guideline leftGuideline;

  @NonNull
  public final LanguageFontTextView newsMovieTitle;

  @NonNull
  public final Guideline rightGuideline;

  @NonNull
  public final View separator;

  private NextMovieLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull LanguageFontTextView categoryText, @NonNull FrameLayout flImage,
      @NonNull LanguageFontTextView headerTitle, @NonNull DownloadImageBinding imageLayout,
      @NonNull Guideline leftGuideline, @NonNull LanguageFontTextView newsMovieTitle,
      @NonNull Guideline rightGuideline, @NonNull View separator) {
    this.rootView = rootView;
    this.categoryText = categoryText;
    this.flImage = flImage;
    this.headerTitle = headerTitle;
    this.imageLayout = imageLayout;
    this.leftGuideline = leftGuideline;
    this.newsMovieTitle = newsMovieTitle;
    this.rightGuideline = rightGuideline;
    this.separator = separator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NextMovieLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the returned root is the layout itself rather than the parent.
    View root = inflater.inflate(R.layout.next_movie_layout, parent, false);
    // A null parent with attachToParent true throws NullPointerException on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NextMovieLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and stop at the first absent view; later views are never
    // searched once one is missing.
    missingId: {
      id = R.id.categoryText;
      LanguageFontTextView categoryText = rootView.findViewById(id);
      if (categoryText == null) {
        break missingId;
      }

      id = R.id.fl_image;
      FrameLayout flImage = rootView.findViewById(id);
      if (flImage == null) {
        break missingId;
      }

      id = R.id.headerTitle;
      LanguageFontTextView headerTitle = rootView.findViewById(id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.imageView;
      // Looked up as a plain View because its children are resolved by DownloadImageBinding.bind,
      // which throws its own error if they are absent.
      View imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }
      // This bind also casts imageView to ManagerControlledDownloadImageView, so the included root
      // must have that type.
      DownloadImageBinding imageLayout = DownloadImageBinding.bind(imageView);

      id = R.id.leftGuideline;
      Guideline leftGuideline = rootView.findViewById(id);
      if (leftGuideline == null) {
        break missingId;
      }

      id = R.id.newsMovieTitle;
      LanguageFontTextView newsMovieTitle = rootView.findViewById(id);
      if (newsMovieTitle == null) {
        break missingId;
      }

      id = R.id.rightGuideline;
      Guideline rightGuideline = rootView.findViewById(id);
      if (rightGuideline == null) {
        break missingId;
      }

      // The field is named separator but the ID looked up is separator2.
      id = R.id.separator2;
      View separator = rootView.findViewById(id);
      if (separator == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new NextMovieLayoutBinding((ConstraintLayout) rootView, categoryText, flImage,
          headerTitle, imageLayout, leftGuideline, newsMovieTitle, rightGuideline, separator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
