package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Holds typed references to every view with an ID in item_movie_vertical_list_new, so callers
 * avoid repeated findViewById calls. All fields are resolved once in bind() and never change.
 */
public final class ItemMovieVerticalListNewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final Group group;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final DownloadImageBinding imageViewBinding;

  @NonNull
  public final RatingBar ratingBar;

  @NonNull
  public final ConstraintLayout topLayout;

  @NonNull
  public final LanguageFontTextView tvCast;

  @NonNull
  public final LanguageFontTextView tvGenre;

  @NonNull
  public final LanguageFontTextView tvMovieName;

  @NonNull
  public final LanguageFontTextView txtCriticRating;

  @NonNull
  public final LanguageFontTextView txtReleaseDate;

  @NonNull
  public final View view2;

  private ItemMovieVerticalListNewBinding(@NonNull RelativeLayout rootView,
      @NonNull CardView cardView, @NonNull Group group, @NonNull Guideline guideline,
      @NonNull DownloadImageBinding imageViewBinding, @NonNull RatingBar ratingBar,
      @NonNull ConstraintLayout topLayout, @NonNull LanguageFontTextView tvCast,
      @NonNull LanguageFontTextView tvGenre, @NonNull LanguageFontTextView tvMovieName,
      @NonNull LanguageFontTextView txtCriticRating, @NonNull LanguageFontTextView txtReleaseDate,
      @NonNull View view2) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.group = group;
    this.guideline = guideline;
    this.imageViewBinding = imageViewBinding;
    this.ratingBar = ratingBar;
    this.topLayout = topLayout;
    this.tvCast = tvCast;
    this.tvGenre = tvGenre;
    this.tvMovieName = tvMovieName;
    this.txtCriticRating = txtCriticRating;
    this.txtReleaseDate = txtReleaseDate;
    this.view2 = view2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * There is no single-argument overload, so callers must always pass a parent and an attach flag.
   */
  @NonNull
  public static ItemMovieVerticalListNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always given false so that the returned view is the layout root itself. When
    // attaching, it is added by hand afterwards; with attachToParent true and a null parent,
    // addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_movie_vertical_list_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind() checks that every required child is present, so a layout edit that drops an ID fails
    // here rather than later in use.
    return bind(root);
  }

  @NonNull
  public static ItemMovieVerticalListNewBinding bind(@NonNull View rootView) {
    // id always holds the last ID looked up, so after a break it names exactly the view that was
    // missing.
    int id;
    // Lookups run in declaration order, and the first missing view ends the block. Later views are
    // never checked in that case.
    missingId: {
      id = R.id.cardView;
      CardView cardView = rootView.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.group;
      Group group = rootView.findViewById(id);
      if (group == null) {
        break missingId;
      }

      // The field is named guideline, but the layout ID it reads is guideline2. Renaming either
      // one alone breaks the lookup.
      id = R.id.guideline2;
      Guideline guideline = rootView.findViewById(id);
      if (guideline == null) {
        break missingId;
      }

      // This is an included layout. Only its root is looked up here, and its own children are
      // resolved by DownloadImageBinding.bind.
      id = R.id.imageView;
      View imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }
      DownloadImageBinding imageViewBinding = DownloadImageBinding.bind(imageView);

      id = R.id.ratingbar;
      RatingBar ratingBar = rootView.findViewById(id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.topLayout;
      ConstraintLayout topLayout = rootView.findViewById(id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.tv_cast;
      LanguageFontTextView tvCast = rootView.findViewById(id);
      if (tvCast == null) {
        break missingId;
      }

      id = R.id.tv_genre;
      LanguageFontTextView tvGenre = rootView.findViewById(id);
      if (tvGenre == null) {
        break missingId;
      }

      id = R.id.tv_movie_name;
      LanguageFontTextView tvMovieName = rootView.findViewById(id);
      if (tvMovieName == null) {
        break missingId;
      }

      id = R.id.txtCriticRating;
      LanguageFontTextView txtCriticRating = rootView.findViewById(id);
      if (txtCriticRating == null) {
        break missingId;
      }

      id = R.id.txtReleaseDate;
      LanguageFontTextView txtReleaseDate = rootView.findViewById(id);
      if (txtReleaseDate == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = rootView.findViewById(id);
      if (view2 == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a RelativeLayout, even when
      // every child was found.
      return new ItemMovieVerticalListNewBinding((RelativeLayout) rootView, cardView, group,
          guideline, imageViewBinding, ratingBar, topLayout, tvCast, tvGenre, tvMovieName,
          txtCriticRating, txtReleaseDate, view2);
    }
    // getResourceName turns the numeric ID back into its resource name so the exception message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
