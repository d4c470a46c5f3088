package com.ixvevel.np.shared.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * There is no inflate method, so this binding is only built over views that already exist.
 * NewsVideoVerticalItemsBinding uses it this way for each included grid item.
 */
public final class VideoGridItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DownloadImageBinding imageViewBinding;

  @NonNull
  public final LanguageFontTextView title;

  @NonNull
  public final ImageView videoIconIndicator;

  @NonNull
  public final TextView videoTime;

  private VideoGridItemBinding(@NonNull LinearLayout rootView,
      @NonNull DownloadImageBinding imageViewBinding, @NonNull LanguageFontTextView title,
      @NonNull ImageView videoIconIndicator, @NonNull TextView videoTime) {
    this.rootView = rootView;
    this.imageViewBinding = imageViewBinding;
    this.title = title;
    this.videoIconIndicator = videoIconIndicator;
    this.videoTime = videoTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoGridItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // findViewById searches the given root and its descendants. The same ID can therefore exist
      // once in each included copy without conflict.
      id = R.id.imageView;
      View imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }
      DownloadImageBinding imageViewBinding = DownloadImageBinding.bind(imageView);

      id = R.id.title;
      LanguageFontTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.videoIconIndicator;
      ImageView videoIconIndicator = rootView.findViewById(id);
      if (videoIconIndicator == null) {
        break missingId;
      }

      id = R.id.video_time;
      TextView videoTime = rootView.findViewById(id);
      if (videoTime == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise the cast throws ClassCastException.
      return new VideoGridItemBinding((LinearLayout) rootView, imageViewBinding, title,
          videoIconIndicator, videoTime);
    }
    // The message names the first missing ID in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
