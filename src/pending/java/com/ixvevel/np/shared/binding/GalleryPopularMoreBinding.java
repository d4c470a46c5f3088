package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * View binding for item_gallery_popular_more: the included image layout plus a more icon and a
 * title.
 */
@SuppressWarnings("unused")
public final class GalleryPopularMoreBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DownloadImageBinding galleryImage;

  @NonNull
  public final ImageView moreIcon;

  @NonNull
  public final LanguageFontTextView moreTitle;

  private GalleryPopularMoreBinding(@NonNull LinearLayout rootView,
      @NonNull DownloadImageBinding galleryImage, @NonNull ImageView moreIcon,
      @NonNull LanguageFontTextView moreTitle) {
    this.rootView = rootView;
    this.galleryImage = galleryImage;
    this.moreIcon = moreIcon;
    this.moreTitle = moreTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryPopularMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; when attaching, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.item_gallery_popular_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleryPopularMoreBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.galleryImageView;
      // Looked up as a plain View because it is an include, then wrapped in its own binding.
      View galleryImageView = rootView.findViewById(id);
      if (galleryImageView == null) {
        break missingId;
      }
      // DownloadImageBinding.bind validates the include's children, and can throw before moreIcon
      // is checked.
      DownloadImageBinding _galleryImageView = DownloadImageBinding.bind(galleryImageView);

      id = R.id.moreIcon;
      ImageView moreIcon = rootView.findViewById(id);
      if (moreIcon == null) {
        break missingId;
      }

      id = R.id.moreTitle;
      LanguageFontTextView moreTitle = rootView.findViewById(id);
      if (moreTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout or the cast throws ClassCastException.
      return new GalleryPopularMoreBinding((LinearLayout) rootView, _galleryImageView, moreIcon,
          moreTitle);
    }
    // id holds the failing lookup, so the resource name identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
