package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Binds single_top_movie, a CardView-rooted layout that nests another CardView around the image.
 */
public final class SingleTopMovieBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final DownloadImageBinding imageViewBinding;

  @NonNull
  public final CardView imageCardView;

  @NonNull
  public final RatingBar ratingBar;

  @NonNull
  public final LanguageFontTextView tvCast;

  @NonNull
  public final LanguageFontTextView tvGenre;

  @NonNull
  public final LanguageFontTextView tvMoviewName;

  @NonNull
  public final LanguageFontTextView tvReleaseDate;

  @NonNull
  public final LanguageFontTextView txtRatingHeadline;

  private SingleTopMovieBinding(@NonNull CardView rootView,
      @NonNull DownloadImageBinding imageViewBinding, @NonNull CardView imageCardView,
      @NonNull RatingBar ratingBar, @NonNull LanguageFontTextView tvCast,
      @NonNull LanguageFontTextView tvGenre, @NonNull LanguageFontTextView tvMoviewName,
      @NonNull LanguageFontTextView tvReleaseDate,
      @NonNull LanguageFontTextView txtRatingHeadline) {
    this.rootView = rootView;
    this.imageViewBinding = imageViewBinding;
    this.imageCardView = imageCardView;
    this.ratingBar = ratingBar;
    this.tvCast = tvCast;
    this.tvGenre = tvGenre;
    this.tvMoviewName = tvMoviewName;
    this.tvReleaseDate = tvReleaseDate;
    this.txtRatingHeadline = txtRatingHeadline;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleTopMovieBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is given false so that the CardView root is returned. Attachment happens
    // manually afterwards, and a null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.single_top_movie, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleTopMovieBinding bind(@NonNull View rootView) {
    // id always holds the ID being checked, so the error message names the first view found
    // missing.
    int id;
    missingId: {
      // The imageView include is checked for presence here, and DownloadImageBinding.bind then
      // validates its contents.
      id = R.id.imageView;
      View imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }
      DownloadImageBinding imageViewBinding = DownloadImageBinding.bind(imageView);

      // The field imageCardView reads the lowercase ID imagecardview. Field and resource names
      // must be changed together.
      id = R.id.imagecardview;
      CardView imageCardView = rootView.findViewById(id);
      if (imageCardView == null) {
        break missingId;
      }

      id = R.id.ratingbar;
      RatingBar ratingBar = rootView.findViewById(id);
      if (ratingBar == null) {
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

      // The ID is tv_moviewname, spelled as in the layout. Correcting only one side breaks the
      // lookup.
      id = R.id.tv_moviewname;
      LanguageFontTextView tvMoviewName = rootView.findViewById(id);
      if (tvMoviewName == null) {
        break missingId;
      }

      // The ID keeps the capital D of tv_release_Date, and resource IDs are case-sensitive.
      id = R.id.tv_release_Date;
      LanguageFontTextView tvReleaseDate = rootView.findViewById(id);
      if (tvReleaseDate == null) {
        break missingId;
      }

      id = R.id.txt_rating_headline;
      LanguageFontTextView txtRatingHeadline = rootView.findViewById(id);
      if (txtRatingHeadline == null) {
        break missingId;
      }

      // The root must be a CardView, otherwise the cast throws ClassCastException.
      return new SingleTopMovieBinding((CardView) rootView, imageViewBinding, imageCardView,
          ratingBar, tvCast, tvGenre, tvMoviewName, tvReleaseDate, txtRatingHeadline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
