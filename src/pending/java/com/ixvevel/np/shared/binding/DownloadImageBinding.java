package com.ixvevel.np.shared.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.core.widget.NPNetworkImageView;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.widget.ManagerControlledDownloadImageView;

/**
 * Binds an included layout whose root must be a ManagerControlledDownloadImageView; it has no
 * inflate method, so it can only bind existing views.
 */
public final class DownloadImageBinding implements ViewBinding {
  @NonNull
  private final ManagerControlledDownloadImageView rootView;

  @NonNull
  public final ImageView downloadButton;

  @NonNull
  public final NPNetworkImageView networkImageView;

  @NonNull
  public final View progressBar;

  private DownloadImageBinding(@NonNull ManagerControlledDownloadImageView rootView,
      @NonNull ImageView downloadButton, @NonNull NPNetworkImageView networkImageView,
      @NonNull View progressBar) {
    this.rootView = rootView;
    this.downloadButton = downloadButton;
    this.networkImageView = networkImageView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ManagerControlledDownloadImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadImageBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first absent child; id then holds that child's ID.
    missingId: {
      id = R.id.downloadButton;
      ImageView downloadButton = rootView.findViewById(id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.networkImageView;
      NPNetworkImageView networkImageView = rootView.findViewById(id);
      if (networkImageView == null) {
        break missingId;
      }

      // The field progressBar is found under progressbar and typed as a plain View, so any view
      // type is accepted there.
      id = R.id.progressbar;
      View progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a
      // ManagerControlledDownloadImageView.
      return new DownloadImageBinding((ManagerControlledDownloadImageView) rootView, downloadButton,
          networkImageView, progressBar);
    }
    // Reports the absent child by resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
