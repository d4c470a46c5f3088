package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Binds R.layout.election_map_dialog, whose root must be a FrameLayout; every divider and text
 * view is required.
 */
public final class ElectionMapDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View border1;

  @NonNull
  public final View border2;

  @NonNull
  public final LanguageFontTextView incumbentCandidate;

  @NonNull
  public final LanguageFontTextView incumbentText;

  @NonNull
  public final LanguageFontTextView okText;

  @NonNull
  public final View retainBorder;

  @NonNull
  public final LanguageFontTextView retainText;

  @NonNull
  public final LanguageFontTextView title;

  @NonNull
  public final LanguageFontTextView wonCandidate;

  @NonNull
  public final LanguageFontTextView wonText;

  private ElectionMapDialogBinding(@NonNull FrameLayout rootView, @NonNull View border1,
      @NonNull View border2, @NonNull LanguageFontTextView incumbentCandidate,
      @NonNull LanguageFontTextView incumbentText, @NonNull LanguageFontTextView okText,
      @NonNull View retainBorder, @NonNull LanguageFontTextView retainText,
      @NonNull LanguageFontTextView title, @NonNull LanguageFontTextView wonCandidate,
      @NonNull LanguageFontTextView wonText) {
    this.rootView = rootView;
    this.border1 = border1;
    this.border2 = border2;
    this.incumbentCandidate = incumbentCandidate;
    this.incumbentText = incumbentText;
    this.okText = okText;
    this.retainBorder = retainBorder;
    this.retainText = retainText;
    this.title = title;
    this.wonCandidate = wonCandidate;
    this.wonText = wonText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ElectionMapDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent, for a dialog whose content has no container yet;
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ElectionMapDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; attachToParent true with a null parent throws from addView.
    View root = inflater.inflate(R.layout.election_map_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ElectionMapDialogBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so the exception names the first one that is absent.
    int id;
    missingId: {
      id = R.id.border1;
      // The border views are bound as plain View, so any view type under these ids is accepted.
      View border1 = rootView.findViewById(id);
      if (border1 == null) {
        break missingId;
      }

      id = R.id.border2;
      View border2 = rootView.findViewById(id);
      if (border2 == null) {
        break missingId;
      }

      id = R.id.incumbentCandidate;
      LanguageFontTextView incumbentCandidate = rootView.findViewById(id);
      if (incumbentCandidate == null) {
        break missingId;
      }

      id = R.id.incumbentText;
      LanguageFontTextView incumbentText = rootView.findViewById(id);
      if (incumbentText == null) {
        break missingId;
      }

      id = R.id.okText;
      LanguageFontTextView okText = rootView.findViewById(id);
      if (okText == null) {
        break missingId;
      }

      id = R.id.retainBorder;
      View retainBorder = rootView.findViewById(id);
      if (retainBorder == null) {
        break missingId;
      }

      id = R.id.retainText;
      LanguageFontTextView retainText = rootView.findViewById(id);
      if (retainText == null) {
        break missingId;
      }

      id = R.id.title;
      LanguageFontTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.wonCandidate;
      LanguageFontTextView wonCandidate = rootView.findViewById(id);
      if (wonCandidate == null) {
        break missingId;
      }

      id = R.id.wonText;
      LanguageFontTextView wonText = rootView.findViewById(id);
      if (wonText == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a FrameLayout.
      return new ElectionMapDialogBinding((FrameLayout) rootView, border1, border2,
          incumbentCandidate, incumbentText, okText, retainBorder, retainText, title, wonCandidate,
          wonText);
    }
    // Reached only by break, with id naming the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
