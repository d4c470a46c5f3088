package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontEditText;
import com.ixvevel.np.shared.ui.widget.LanguageFontRadioButton;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Holds direct references to the views of the comment_offensive_popup layout so callers avoid
 * repeated lookups; every field is non-null once built by bind.
 */
public final class CommentOffensivePopupBinding implements androidx.viewbinding.ViewBinding {
  private final ScrollView rootView;

  public final LanguageFontEditText etName;

  public final LanguageFontEditText etReason;

  public final LinearLayout llParent;

  public final LanguageFontRadioButton rb1;

  public final LanguageFontRadioButton rb2;

  public final LanguageFontRadioButton rb3;

  public final LanguageFontRadioButton rb4;

  public final RadioGroup rgOptions;

  public final LanguageFontTextView tvCancel;

  public final LanguageFontTextView tvMessage;

  public final LanguageFontTextView tvName;

  public final LanguageFontTextView tvReason;

  public final LanguageFontTextView tvReport;

  public final LanguageFontTextView tvTitle;

  /**
   * Private so that instances come only from bind, which has already checked each view is present.
   */
  private CommentOffensivePopupBinding(ScrollView rootView, LanguageFontEditText etName,
      LanguageFontEditText etReason, LinearLayout llParent, LanguageFontRadioButton rb1,
      LanguageFontRadioButton rb2, LanguageFontRadioButton rb3, LanguageFontRadioButton rb4,
      RadioGroup rgOptions, LanguageFontTextView tvCancel, LanguageFontTextView tvMessage,
      LanguageFontTextView tvName, LanguageFontTextView tvReason, LanguageFontTextView tvReport,
      LanguageFontTextView tvTitle) {
    this.rootView = rootView;
    this.etName = etName;
    this.etReason = etReason;
    this.llParent = llParent;
    this.rb1 = rb1;
    this.rb2 = rb2;
    this.rb3 = rb3;
    this.rb4 = rb4;
    this.rgOptions = rgOptions;
    this.tvCancel = tvCancel;
    this.tvMessage = tvMessage;
    this.tvName = tvName;
    this.tvReason = tvReason;
    this.tvReport = tvReport;
    this.tvTitle = tvTitle;
  }

  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so layout params from the root tag are not resolved against any
   * container.
   */
  public static CommentOffensivePopupBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing attachToParent true with a null parent fails with a NullPointerException at addView.
   */
  public static CommentOffensivePopupBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Always inflates unattached, then adds manually, so bind receives the layout root itself
    // rather than the parent.
    View root = inflater.inflate(R.layout.comment_offensive_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first missing id in field order; the cast to ScrollView
   * throws ClassCastException if rootView is another type.
   */
  public static CommentOffensivePopupBinding bind(View rootView) {
    // Stops at the first required child view that is missing and reports its id.
    int id;
    // The labelled block lets each failed lookup jump straight to the error path with id still
    // holding the id that was not found.
    missingId: {
      id = R.id.et_name;
      LanguageFontEditText etName = rootView.findViewById(id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.et_reason;
      LanguageFontEditText etReason = rootView.findViewById(id);
      if (etReason == null) {
        break missingId;
      }

      id = R.id.ll_parent;
      LinearLayout llParent = rootView.findViewById(id);
      if (llParent == null) {
        break missingId;
      }

      id = R.id.rb1;
      LanguageFontRadioButton rb1 = rootView.findViewById(id);
      if (rb1 == null) {
        break missingId;
      }

      id = R.id.rb2;
      LanguageFontRadioButton rb2 = rootView.findViewById(id);
      if (rb2 == null) {
        break missingId;
      }

      id = R.id.rb3;
      LanguageFontRadioButton rb3 = rootView.findViewById(id);
      if (rb3 == null) {
        break missingId;
      }

      id = R.id.rb4;
      LanguageFontRadioButton rb4 = rootView.findViewById(id);
      if (rb4 == null) {
        break missingId;
      }

      id = R.id.rg_options;
      RadioGroup rgOptions = rootView.findViewById(id);
      if (rgOptions == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      LanguageFontTextView tvCancel = rootView.findViewById(id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_message;
      LanguageFontTextView tvMessage = rootView.findViewById(id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tv_name;
      LanguageFontTextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_reason;
      LanguageFontTextView tvReason = rootView.findViewById(id);
      if (tvReason == null) {
        break missingId;
      }

      id = R.id.tv_report;
      LanguageFontTextView tvReport = rootView.findViewById(id);
      if (tvReport == null) {
        break missingId;
      }

      id = R.id.tv_title;
      LanguageFontTextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded.
      return new CommentOffensivePopupBinding((ScrollView) rootView, etName, etReason, llParent,
          rb1, rb2, rb3, rb4, rgOptions, tvCancel, tvMessage, tvName, tvReason, tvReport, tvTitle);
    }
    // getResourceName can itself throw if the id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
