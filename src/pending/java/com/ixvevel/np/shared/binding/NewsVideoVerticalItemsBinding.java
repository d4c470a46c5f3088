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
 * Binds item_news_video_vertical_items: four video grid cells bound through VideoGridItemBinding,
 * plus header and row views.
 */
public final class NewsVideoVerticalItemsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final VideoGridItemBinding item1;

  @NonNull
  public final VideoGridItemBinding item2;

  @NonNull
  public final VideoGridItemBinding item3;

  @NonNull
  public final VideoGridItemBinding item4;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final LanguageFontTextView moreText;

  @NonNull
  public final LanguageFontTextView title;

  @NonNull
  public final LinearLayout videoRow2;

  private NewsVideoVerticalItemsBinding(@NonNull LinearLayout rootView,
      @NonNull VideoGridItemBinding item1, @NonNull VideoGridItemBinding item2,
      @NonNull VideoGridItemBinding item3, @NonNull VideoGridItemBinding item4,
      @NonNull LinearLayout container, @NonNull LanguageFontTextView moreText,
      @NonNull LanguageFontTextView title, @NonNull LinearLayout videoRow2) {
    this.rootView = rootView;
    this.item1 = item1;
    this.item2 = item2;
    this.item3 = item3;
    this.item4 = item4;
    this.container = container;
    this.moreText = moreText;
    this.title = title;
    this.videoRow2 = videoRow2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewsVideoVerticalItemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewsVideoVerticalItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with false so bind receives the layout root. The view is added to the parent only
    // if requested, and a null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.item_news_video_vertical_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewsVideoVerticalItemsBinding bind(@NonNull View rootView) {
    // id names the last lookup, which is the one reported if a view is missing.
    int id;
    missingId: {
      id = R.id.item1;
      // Each item is located by its include ID. Its children, including one with R.id.title, are
      // then checked inside that item by VideoGridItemBinding.bind.
      View item1 = rootView.findViewById(id);
      if (item1 == null) {
        break missingId;
      }
      VideoGridItemBinding binding_item1 = VideoGridItemBinding.bind(item1);

      id = R.id.item2;
      View item2 = rootView.findViewById(id);
      if (item2 == null) {
        break missingId;
      }
      VideoGridItemBinding binding_item2 = VideoGridItemBinding.bind(item2);

      id = R.id.item3;
      View item3 = rootView.findViewById(id);
      if (item3 == null) {
        break missingId;
      }
      VideoGridItemBinding binding_item3 = VideoGridItemBinding.bind(item3);

      id = R.id.item4;
      View item4 = rootView.findViewById(id);
      if (item4 == null) {
        break missingId;
      }
      VideoGridItemBinding binding_item4 = VideoGridItemBinding.bind(item4);

      // container is the root view itself, not a separate child, so it is never null here. It
      // throws ClassCastException if the root is not a LinearLayout.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.moreText;
      LanguageFontTextView moreText = rootView.findViewById(id);
      if (moreText == null) {
        break missingId;
      }

      // The item cells also contain R.id.title. findViewById returns the first match in
      // depth-first order from the root, so the position of this view in the layout decides which
      // title is returned.
      id = R.id.title;
      LanguageFontTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.videoRow2;
      LinearLayout videoRow2 = rootView.findViewById(id);
      if (videoRow2 == null) {
        break missingId;
      }

      // container and the first argument refer to the same LinearLayout.
      return new NewsVideoVerticalItemsBinding((LinearLayout) rootView, binding_item1,
          binding_item2, binding_item3, binding_item4, container, moreText, title, videoRow2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
