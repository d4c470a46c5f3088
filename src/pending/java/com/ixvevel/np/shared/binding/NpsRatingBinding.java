package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.core.widget.NPNetworkImageView;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Holds the views of nps_rating: a title, like and unlike labels, and eleven numbered text views.
 */
public final class NpsRatingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomItem;

  @NonNull
  public final NPNetworkImageView imageView;

  @NonNull
  public final LanguageFontTextView like;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final LanguageFontTextView title;

  @NonNull
  public final LanguageFontTextView tv0;

  @NonNull
  public final TextView tv1;

  @NonNull
  public final TextView tv1_0;

  @NonNull
  public final TextView tv2;

  @NonNull
  public final TextView tv3;

  @NonNull
  public final TextView tv4;

  @NonNull
  public final TextView tv5;

  @NonNull
  public final TextView tv6;

  @NonNull
  public final TextView tv7;

  @NonNull
  public final TextView tv8;

  @NonNull
  public final TextView tv9;

  @NonNull
  public final LanguageFontTextView unlike;

  private NpsRatingBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout bottomItem,
      @NonNull NPNetworkImageView imageView, @NonNull LanguageFontTextView like,
      @NonNull LinearLayout content, @NonNull LanguageFontTextView title,
      @NonNull LanguageFontTextView tv0, @NonNull TextView tv1, @NonNull TextView tv1_0,
      @NonNull TextView tv2, @NonNull TextView tv3, @NonNull TextView tv4, @NonNull TextView tv5,
      @NonNull TextView tv6, @NonNull TextView tv7, @NonNull TextView tv8, @NonNull TextView tv9,
      @NonNull LanguageFontTextView unlike) {
    this.rootView = rootView;
    this.bottomItem = bottomItem;
    this.imageView = imageView;
    this.like = like;
    this.content = content;
    this.title = title;
    this.tv0 = tv0;
    this.tv1 = tv1;
    this.tv1_0 = tv1_0;
    this.tv2 = tv2;
    this.tv3 = tv3;
    this.tv4 = tv4;
    this.tv5 = tv5;
    this.tv6 = tv6;
    this.tv7 = tv7;
    this.tv8 = tv8;
    this.tv9 = tv9;
    this.unlike = unlike;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NpsRatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; attached below only when asked.
    View root = inflater.inflate(R.layout.nps_rating, parent, false);
    // Passing true with a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NpsRatingBinding bind(@NonNull View rootView) {
    int id;
    // Each required view is checked in turn; the first missing ID ends binding and is reported.
    missingId: {
      id = R.id.bottom_item;
      LinearLayout bottomItem = rootView.findViewById(id);
      if (bottomItem == null) {
        break missingId;
      }

      id = R.id.imageView;
      NPNetworkImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.like;
      LanguageFontTextView like = rootView.findViewById(id);
      if (like == null) {
        break missingId;
      }

      // content is the root cast to LinearLayout, so rootView and content are the same object.
      LinearLayout content = (LinearLayout) rootView;

      id = R.id.title;
      LanguageFontTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tv_0;
      // tv0 is typed LanguageFontTextView while tv1 to tv9 and tv1_0 are plain TextView; the
      // layout must match each type.
      LanguageFontTextView tv0 = rootView.findViewById(id);
      if (tv0 == null) {
        break missingId;
      }

      id = R.id.tv_1;
      TextView tv1 = rootView.findViewById(id);
      if (tv1 == null) {
        break missingId;
      }

      // tv_1_0 is a separate view from tv_1; both must exist.
      id = R.id.tv_1_0;
      TextView tv1_0 = rootView.findViewById(id);
      if (tv1_0 == null) {
        break missingId;
      }

      id = R.id.tv_2;
      TextView tv2 = rootView.findViewById(id);
      if (tv2 == null) {
        break missingId;
      }

      id = R.id.tv_3;
      TextView tv3 = rootView.findViewById(id);
      if (tv3 == null) {
        break missingId;
      }

      id = R.id.tv_4;
      TextView tv4 = rootView.findViewById(id);
      if (tv4 == null) {
        break missingId;
      }

      id = R.id.tv_5;
      TextView tv5 = rootView.findViewById(id);
      if (tv5 == null) {
        break missingId;
      }

      id = R.id.tv_6;
      TextView tv6 = rootView.findViewById(id);
      if (tv6 == null) {
        break missingId;
      }

      id = R.id.tv_7;
      TextView tv7 = rootView.findViewById(id);
      if (tv7 == null) {
        break missingId;
      }

      id = R.id.tv_8;
      TextView tv8 = rootView.findViewById(id);
      if (tv8 == null) {
        break missingId;
      }

      id = R.id.tv_9;
      TextView tv9 = rootView.findViewById(id);
      if (tv9 == null) {
        break missingId;
      }

      id = R.id.unlike;
      LanguageFontTextView unlike = rootView.findViewById(id);
      if (unlike == null) {
        break missingId;
      }

      // The root cast must succeed, and the argument order must match the constructor, which has
      // eighteen view parameters.
      return new NpsRatingBinding((LinearLayout) rootView, bottomItem, imageView, like, content,
          title, tv0, tv1, tv1_0, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, unlike);
    }
    // Builds the error from the resource name of the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
