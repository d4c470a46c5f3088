package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Binds R.layout.jokes_rating_dialogue, whose root must be a ScrollView; it requires five option
 * layouts, each paired with a text view, plus the input text.
 */
public final class JokesRatingDialogueBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout badhiya;

  @NonNull
  public final LanguageFontTextView badhiyaText;

  @NonNull
  public final LinearLayout bahautBadhiya;

  @NonNull
  public final LanguageFontTextView bahautBadhiyaText;

  @NonNull
  public final LinearLayout bakwas;

  @NonNull
  public final LanguageFontTextView bakwasText;

  @NonNull
  public final LinearLayout pakau;

  @NonNull
  public final LanguageFontTextView pakauText;

  @NonNull
  public final LinearLayout thikThak;

  @NonNull
  public final LanguageFontTextView thikThakText;

  @NonNull
  public final LanguageFontTextView userRatingInputText;

  private JokesRatingDialogueBinding(@NonNull ScrollView rootView, @NonNull LinearLayout badhiya,
      @NonNull LanguageFontTextView badhiyaText, @NonNull LinearLayout bahautBadhiya,
      @NonNull LanguageFontTextView bahautBadhiyaText, @NonNull LinearLayout bakwas,
      @NonNull LanguageFontTextView bakwasText, @NonNull LinearLayout pakau,
      @NonNull LanguageFontTextView pakauText, @NonNull LinearLayout thikThak,
      @NonNull LanguageFontTextView thikThakText,
      @NonNull LanguageFontTextView userRatingInputText) {
    this.rootView = rootView;
    this.badhiya = badhiya;
    this.badhiyaText = badhiyaText;
    this.bahautBadhiya = bahautBadhiya;
    this.bahautBadhiyaText = bahautBadhiyaText;
    this.bakwas = bakwas;
    this.bakwasText = bakwasText;
    this.pakau = pakau;
    this.pakauText = pakauText;
    this.thikThak = thikThak;
    this.thikThakText = thikThakText;
    this.userRatingInputText = userRatingInputText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static JokesRatingDialogueBinding inflate(@NonNull LayoutInflater inflater) {
    // Overload with no parent, as for dialog content; the root is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JokesRatingDialogueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; attachToParent true with a null parent throws from addView.
    View root = inflater.inflate(R.layout.jokes_rating_dialogue, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JokesRatingDialogueBinding bind(@NonNull View rootView) {
    // Holds the current id so the error after the block reports the missing view.
    int id;
    missingId: {
      id = R.id.badhiya;
      // Each option layout is looked up before its text view, so if both are missing the layout's
      // id is the one reported.
      LinearLayout badhiya = rootView.findViewById(id);
      if (badhiya == null) {
        break missingId;
      }

      id = R.id.badhiya_text;
      LanguageFontTextView badhiyaText = rootView.findViewById(id);
      if (badhiyaText == null) {
        break missingId;
      }

      id = R.id.bahaut_badhiya;
      LinearLayout bahautBadhiya = rootView.findViewById(id);
      if (bahautBadhiya == null) {
        break missingId;
      }

      id = R.id.bahaut_badhiya_text;
      LanguageFontTextView bahautBadhiyaText = rootView.findViewById(id);
      if (bahautBadhiyaText == null) {
        break missingId;
      }

      id = R.id.bakwas;
      LinearLayout bakwas = rootView.findViewById(id);
      if (bakwas == null) {
        break missingId;
      }

      id = R.id.bakwas_text;
      LanguageFontTextView bakwasText = rootView.findViewById(id);
      if (bakwasText == null) {
        break missingId;
      }

      id = R.id.pakau;
      LinearLayout pakau = rootView.findViewById(id);
      if (pakau == null) {
        break missingId;
      }

      id = R.id.pakau_text;
      LanguageFontTextView pakauText = rootView.findViewById(id);
      if (pakauText == null) {
        break missingId;
      }

      id = R.id.thik_thak;
      LinearLayout thikThak = rootView.findViewById(id);
      if (thikThak == null) {
        break missingId;
      }

      id = R.id.thik_thak_text;
      LanguageFontTextView thikThakText = rootView.findViewById(id);
      if (thikThakText == null) {
        break missingId;
      }

      id = R.id.user_rating_input_text;
      LanguageFontTextView userRatingInputText = rootView.findViewById(id);
      if (userRatingInputText == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ScrollView.
      return new JokesRatingDialogueBinding((ScrollView) rootView, badhiya, badhiyaText,
          bahautBadhiya, bahautBadhiyaText, bakwas, bakwasText, pakau, pakauText, thikThak,
          thikThakText, userRatingInputText);
    }
    // Only reachable through break, so id is the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
