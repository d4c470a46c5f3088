package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

import de.hdodenhof.circleimageview.CircleNetworkImageView;

/**
 * Holds the views of home_lang_nav_login_layout; all nine children are required and the root must
 * be a ConstraintLayout.
 */
public final class HomeLangNavLoginLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cancelView;

  @NonNull
  public final SwitchMaterial changeThemeSwitch;

  @NonNull
  public final LanguageFontTextView helloText;

  @NonNull
  public final ImageView loginIcon;

  @NonNull
  public final LanguageFontTextView loginButton;

  @NonNull
  public final Barrier themeBarrier;

  @NonNull
  public final LanguageFontTextView txtTheme;

  @NonNull
  public final CircleNetworkImageView userImage;

  @NonNull
  public final LanguageFontTextView userName;

  private HomeLangNavLoginLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView cancelView, @NonNull SwitchMaterial changeThemeSwitch,
      @NonNull LanguageFontTextView helloText, @NonNull ImageView loginIcon,
      @NonNull LanguageFontTextView loginButton, @NonNull Barrier themeBarrier,
      @NonNull LanguageFontTextView txtTheme, @NonNull CircleNetworkImageView userImage,
      @NonNull LanguageFontTextView userName) {
    this.rootView = rootView;
    this.cancelView = cancelView;
    this.changeThemeSwitch = changeThemeSwitch;
    this.helloText = helloText;
    this.loginIcon = loginIcon;
    this.loginButton = loginButton;
    this.themeBarrier = themeBarrier;
    this.txtTheme = txtTheme;
    this.userImage = userImage;
    this.userName = userName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeLangNavLoginLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that bind receives this layout's own root.
    View root = inflater.inflate(R.layout.home_lang_nav_login_layout, parent, false);
    // attachToParent true needs a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeLangNavLoginLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Checks run in the order below; the first missing ID is stored in id and reported, and no
    // binding is built.
    missingId: {
      id = R.id.cancelView;
      ImageView cancelView = rootView.findViewById(id);
      if (cancelView == null) {
        break missingId;
      }

      id = R.id.changeThemeSwitch;
      SwitchMaterial changeThemeSwitch = rootView.findViewById(id);
      if (changeThemeSwitch == null) {
        break missingId;
      }

      id = R.id.helloText;
      LanguageFontTextView helloText = rootView.findViewById(id);
      if (helloText == null) {
        break missingId;
      }

      // The field loginIcon is found under the ID imageView8, so renaming the field does not
      // change the lookup.
      id = R.id.imageView8;
      ImageView loginIcon = rootView.findViewById(id);
      if (loginIcon == null) {
        break missingId;
      }

      id = R.id.loginButton;
      LanguageFontTextView loginButton = rootView.findViewById(id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.themeBarrier;
      // A Barrier is a helper with an ID and must exist in the layout like any other view for
      // binding to succeed.
      Barrier themeBarrier = rootView.findViewById(id);
      if (themeBarrier == null) {
        break missingId;
      }

      id = R.id.txtTheme;
      LanguageFontTextView txtTheme = rootView.findViewById(id);
      if (txtTheme == null) {
        break missingId;
      }

      id = R.id.userImage;
      // Requires CircleNetworkImageView; a view of another type under this ID throws
      // ClassCastException here.
      CircleNetworkImageView userImage = rootView.findViewById(id);
      if (userImage == null) {
        break missingId;
      }

      id = R.id.userName;
      LanguageFontTextView userName = rootView.findViewById(id);
      if (userName == null) {
        break missingId;
      }

      // The root cast assumes ConstraintLayout; other root types throw before the binding is
      // returned.
      return new HomeLangNavLoginLayoutBinding((ConstraintLayout) rootView, cancelView,
          changeThemeSwitch, helloText, loginIcon, loginButton, themeBarrier, txtTheme, userImage,
          userName);
    }
    // Builds the message from the resource name so the failing ID is readable in the crash.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
