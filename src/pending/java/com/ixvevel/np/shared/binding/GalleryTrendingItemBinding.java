package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.core.widget.NPNetworkImageView;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Binds gallery_trending_item: category, title, network image and the gallery and video badge
 * icons under a RelativeLayout root.
 */
public final class GalleryTrendingItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LanguageFontTextView categoryText;

  @NonNull
  public final ImageView galleryIcon;

  @NonNull
  public final ImageView videoIcon;

  @NonNull
  public final NPNetworkImageView newsImageView;

  @NonNull
  public final LanguageFontTextView newsTitleText;

  @NonNull
  public final RelativeLayout itemContainer;

  private GalleryTrendingItemBinding(@NonNull RelativeLayout rootView,
      @NonNull LanguageFontTextView categoryText, @NonNull ImageView galleryIcon,
      @NonNull ImageView videoIcon, @NonNull NPNetworkImageView newsImageView,
      @NonNull LanguageFontTextView newsTitleText, @NonNull RelativeLayout itemContainer) {
    this.rootView = rootView;
    this.categoryText = categoryText;
    this.galleryIcon = galleryIcon;
    this.videoIcon = videoIcon;
    this.newsImageView = newsImageView;
    this.newsTitleText = newsTitleText;
    this.itemContainer = itemContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryTrendingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the parent is used only for layout params.
    View root = inflater.inflate(R.layout.gallery_trending_item, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleryTrendingItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      id = R.id.categoryText;
      LanguageFontTextView categoryText = rootView.findViewById(id);
      if (categoryText == null) {
        break missingId;
      }

      id = R.id.imgGallery;
      ImageView galleryIcon = rootView.findViewById(id);
      if (galleryIcon == null) {
        break missingId;
      }

      id = R.id.imgVideo;
      ImageView videoIcon = rootView.findViewById(id);
      if (videoIcon == null) {
        break missingId;
      }

      id = R.id.newsImageView;
      NPNetworkImageView newsImageView = rootView.findViewById(id);
      if (newsImageView == null) {
        break missingId;
      }

      id = R.id.newsTitle;
      LanguageFontTextView newsTitleText = rootView.findViewById(id);
      if (newsTitleText == null) {
        break missingId;
      }

      // itemContainer is the root view itself, not a looked-up child, so it and getRoot always
      // return the same object and it can never be missing.
      RelativeLayout itemContainer = (RelativeLayout) rootView;

      // The root must be a RelativeLayout; the cast on the line above already fails earlier if it
      // is not.
      return new GalleryTrendingItemBinding((RelativeLayout) rootView, categoryText, galleryIcon,
          videoIcon, newsImageView, newsTitleText, itemContainer);
    }
    // Only the five looked-up children can reach this point; the container never does.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
