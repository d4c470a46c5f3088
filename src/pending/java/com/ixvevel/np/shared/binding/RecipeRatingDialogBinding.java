package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * View binding for recipe_rating_dialog: cancel and submit actions, hint, rating text, a RatingBar
 * and a SeekBar.
 */
@SuppressWarnings("unused")
public final class RecipeRatingDialogBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LanguageFontTextView cancel;

  @NonNull
  public final LanguageFontTextView hint;

  @NonNull
  public final LanguageFontTextView rating;

  @NonNull
  public final RatingBar ratingBar;

  @NonNull
  public final SeekBar ratingSeekBar;

  @NonNull
  public final LanguageFontTextView submit;

  @NonNull
  public final LanguageFontTextView title;

  private RecipeRatingDialogBinding(@NonNull LinearLayout rootView,
      @NonNull LanguageFontTextView cancel, @NonNull LanguageFontTextView hint,
      @NonNull LanguageFontTextView rating, @NonNull RatingBar ratingBar,
      @NonNull SeekBar ratingSeekBar, @NonNull LanguageFontTextView submit,
      @NonNull LanguageFontTextView title) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.hint = hint;
    this.rating = rating;
    this.ratingBar = ratingBar;
    this.ratingSeekBar = ratingSeekBar;
    this.submit = submit;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecipeRatingDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates with no parent and without attaching, as dialog content
    // usually is.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecipeRatingDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so layout params come from the parent while attachment stays under this
    // method's control.
    View root = inflater.inflate(R.layout.recipe_rating_dialog, parent, false);
    if (attachToParent) {
      // parent is required here; with a null parent this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecipeRatingDialogBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Ids are checked in a fixed order, and the first one missing is the one reported.
      id = R.id.cancel;
      LanguageFontTextView cancel = rootView.findViewById(id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.hint;
      LanguageFontTextView hint = rootView.findViewById(id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.rating;
      LanguageFontTextView rating = rootView.findViewById(id);
      if (rating == null) {
        break missingId;
      }

      id = R.id.ratingBar;
      RatingBar ratingBar = rootView.findViewById(id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.ratingSeekBar;
      SeekBar ratingSeekBar = rootView.findViewById(id);
      if (ratingSeekBar == null) {
        break missingId;
      }

      id = R.id.submit;
      LanguageFontTextView submit = rootView.findViewById(id);
      if (submit == null) {
        break missingId;
      }

      id = R.id.title;
      LanguageFontTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root must be a LinearLayout or the cast throws ClassCastException.
      return new RecipeRatingDialogBinding((LinearLayout) rootView, cancel, hint, rating, ratingBar,
          ratingSeekBar, submit, title);
    }
    // Runs only after a break: id still holds the view that could not be found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
