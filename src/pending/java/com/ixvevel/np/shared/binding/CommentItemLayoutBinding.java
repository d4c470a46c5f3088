package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.core.widget.NPNetworkImageView;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Holds the views of comment_item_layout; the root is a CardView exposed both as getRoot and as
 * card.
 */
public final class CommentItemLayoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView authorView;

  @NonNull
  public final LanguageFontTextView comment;

  @NonNull
  public final TextView date;

  @NonNull
  public final NPNetworkImageView imageView;

  @NonNull
  public final ImageView ivOffensive;

  @NonNull
  public final TextView location;

  @NonNull
  public final LinearLayout offensiveLayout;

  @NonNull
  public final LanguageFontTextView offensiveReported;

  @NonNull
  public final CardView card;

  @NonNull
  public final LinearLayout textLayout;

  @NonNull
  public final LanguageFontTextView tvOffensive;

  @NonNull
  public final TextView userName;

  private CommentItemLayoutBinding(@NonNull CardView rootView, @NonNull TextView authorView,
      @NonNull LanguageFontTextView comment, @NonNull TextView date,
      @NonNull NPNetworkImageView imageView, @NonNull ImageView ivOffensive,
      @NonNull TextView location, @NonNull LinearLayout offensiveLayout,
      @NonNull LanguageFontTextView offensiveReported, @NonNull CardView card,
      @NonNull LinearLayout textLayout, @NonNull LanguageFontTextView tvOffensive,
      @NonNull TextView userName) {
    this.rootView = rootView;
    this.authorView = authorView;
    this.comment = comment;
    this.date = date;
    this.imageView = imageView;
    this.ivOffensive = ivOffensive;
    this.location = location;
    this.offensiveLayout = offensiveLayout;
    this.offensiveReported = offensiveReported;
    this.card = card;
    this.textLayout = textLayout;
    this.tvOffensive = tvOffensive;
    this.userName = userName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CommentItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind works on this layout's root, not the parent.
    View root = inflater.inflate(R.layout.comment_item_layout, parent, false);
    // With attachToParent true the parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommentItemLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Every view below except card is required; the first one absent is reported by ID.
    missingId: {
      id = R.id.authorView;
      TextView authorView = rootView.findViewById(id);
      if (authorView == null) {
        break missingId;
      }

      id = R.id.comment;
      LanguageFontTextView comment = rootView.findViewById(id);
      if (comment == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = rootView.findViewById(id);
      if (date == null) {
        break missingId;
      }

      id = R.id.imageView;
      // Requires NPNetworkImageView under imageView; the same ID in other layouts here may hold
      // other view types.
      NPNetworkImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.iv_offensive;
      ImageView ivOffensive = rootView.findViewById(id);
      if (ivOffensive == null) {
        break missingId;
      }

      id = R.id.location;
      TextView location = rootView.findViewById(id);
      if (location == null) {
        break missingId;
      }

      id = R.id.offensive_layout;
      LinearLayout offensiveLayout = rootView.findViewById(id);
      if (offensiveLayout == null) {
        break missingId;
      }

      id = R.id.offensive_reported;
      LanguageFontTextView offensiveReported = rootView.findViewById(id);
      if (offensiveReported == null) {
        break missingId;
      }

      // card is the root cast to CardView, so it never fails as a lookup but throws if the root is
      // another type.
      CardView card = (CardView) rootView;

      id = R.id.textLayout;
      LinearLayout textLayout = rootView.findViewById(id);
      if (textLayout == null) {
        break missingId;
      }

      id = R.id.tv_offensive;
      LanguageFontTextView tvOffensive = rootView.findViewById(id);
      if (tvOffensive == null) {
        break missingId;
      }

      // The field userName is found under user_name, not under an ID matching the field.
      id = R.id.user_name;
      TextView userName = rootView.findViewById(id);
      if (userName == null) {
        break missingId;
      }

      // rootView and card refer to the same object.
      return new CommentItemLayoutBinding((CardView) rootView, authorView, comment, date, imageView,
          ivOffensive, location, offensiveLayout, offensiveReported, card, textLayout, tvOffensive,
          userName);
    }
    // A missing view ends binding with a NullPointerException naming the resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
