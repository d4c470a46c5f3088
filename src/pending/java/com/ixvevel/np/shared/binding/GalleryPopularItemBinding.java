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
 * View binding for item_gallery_popular_item: a root LinearLayout holding an included image layout
 * and a title.
 */
@SuppressWarnings("unused")
public final class GalleryPopularItemBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DownloadImageBinding galleryImage;

  @NonNull
  public final LanguageFontTextView galleryTitle;

  private GalleryPopularItemBinding(@NonNull LinearLayout rootView,
      @NonNull DownloadImageBinding galleryImage, @NonNull LanguageFontTextView galleryTitle) {
    this.rootView = rootView;
    this.galleryImage = galleryImage;
    this.galleryTitle = galleryTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryPopularItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached, then attaches by hand; a null parent with attachToParent true
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.item_gallery_popular_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleryPopularItemBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.galleryImageView;
      View galleryImageView = rootView.findViewById(id);
      if (galleryImageView == null) {
        break missingId;
      }
      // The included layout's root is bound as its own binding, so a missing child inside it fails
      // in DownloadImageBinding.bind.
      DownloadImageBinding _galleryImageView = DownloadImageBinding.bind(galleryImageView);

      id = R.id.galleryTitle;
      LanguageFontTextView galleryTitle = rootView.findViewById(id);
      if (galleryTitle == null) {
        break missingId;
      }

      // Casts rootView to LinearLayout; binding any other root type throws ClassCastException.
      return new GalleryPopularItemBinding((LinearLayout) rootView, _galleryImageView,
          galleryTitle);
    }
    // Reports the missing view by resource name, so the failure shows which id the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
