package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Binds bookmark_item_movie: ten required children of a LinearLayout root, one of them an included
 * image layout bound through its own binding.
 */
public final class BookmarkItemMovieBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout buttonPanel;

  @NonNull
  public final ImageView deleteIcon;

  @NonNull
  public final DownloadImageBinding imageBinding;

  @NonNull
  public final LinearLayout publisherLayout;

  @NonNull
  public final LanguageFontTextView movieNameText;

  @NonNull
  public final RatingBar ratingBar;

  @NonNull
  public final ImageView shareIcon;

  @NonNull
  public final LanguageFontTextView castText;

  @NonNull
  public final LanguageFontTextView genreText;

  @NonNull
  public final LanguageFontTextView publisherNameText;

  private BookmarkItemMovieBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout buttonPanel, @NonNull ImageView deleteIcon,
      @NonNull DownloadImageBinding imageBinding, @NonNull LinearLayout publisherLayout,
      @NonNull LanguageFontTextView movieNameText, @NonNull RatingBar ratingBar,
      @NonNull ImageView shareIcon, @NonNull LanguageFontTextView castText,
      @NonNull LanguageFontTextView genreText, @NonNull LanguageFontTextView publisherNameText) {
    this.rootView = rootView;
    this.buttonPanel = buttonPanel;
    this.deleteIcon = deleteIcon;
    this.imageBinding = imageBinding;
    this.publisherLayout = publisherLayout;
    this.movieNameText = movieNameText;
    this.ratingBar = ratingBar;
    this.shareIcon = shareIcon;
    this.castText = castText;
    this.genreText = genreText;
    this.publisherNameText = publisherNameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookmarkItemMovieBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the parent only supplies layout params; attaching is done once below if
    // asked.
    View root = inflater.inflate(R.layout.bookmark_item_movie, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookmarkItemMovieBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      id = R.id.buttonPanel;
      LinearLayout buttonPanel = rootView.findViewById(id);
      if (buttonPanel == null) {
        break missingId;
      }

      id = R.id.delete;
      ImageView deleteIcon = rootView.findViewById(id);
      if (deleteIcon == null) {
        break missingId;
      }

      id = R.id.imageView;
      // The include is looked up as a plain View because its own binding, not this one, knows its
      // type.
      View imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }
      // Any view missing inside the include makes DownloadImageBinding.bind throw its own
      // exception, before the later ids here are checked.
      DownloadImageBinding imageBinding = DownloadImageBinding.bind(imageView);

      id = R.id.ll_pub;
      LinearLayout publisherLayout = rootView.findViewById(id);
      if (publisherLayout == null) {
        break missingId;
      }

      id = R.id.movie_name;
      LanguageFontTextView movieNameText = rootView.findViewById(id);
      if (movieNameText == null) {
        break missingId;
      }

      id = R.id.ratingbar;
      RatingBar ratingBar = rootView.findViewById(id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.share;
      ImageView shareIcon = rootView.findViewById(id);
      if (shareIcon == null) {
        break missingId;
      }

      id = R.id.tv_cast;
      LanguageFontTextView castText = rootView.findViewById(id);
      if (castText == null) {
        break missingId;
      }

      id = R.id.tv_genre;
      LanguageFontTextView genreText = rootView.findViewById(id);
      if (genreText == null) {
        break missingId;
      }

      id = R.id.tv_pubName;
      LanguageFontTextView publisherNameText = rootView.findViewById(id);
      if (publisherNameText == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root must be a LinearLayout for this cast.
      return new BookmarkItemMovieBinding((LinearLayout) rootView, buttonPanel, deleteIcon,
          imageBinding, publisherLayout, movieNameText, ratingBar, shareIcon, castText, genreText,
          publisherNameText);
    }
    // id names the first view found missing, since checks stop at the first null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
