package com.ixvevel.np.shared.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Binds one table row of a standings table. It offers only bind, so rows are bound after being
 * inflated elsewhere.
 */
public final class StandingsRowBinding implements ViewBinding {
  @NonNull
  private final TableRow rootView;

  @NonNull
  public final ImageView imgFlag;

  @NonNull
  public final LanguageFontTextView txtMatchLoss;

  @NonNull
  public final LanguageFontTextView txtMatchPlayed;

  @NonNull
  public final LanguageFontTextView txtMatchWin;

  @NonNull
  public final LanguageFontTextView txtNrr;

  @NonNull
  public final LanguageFontTextView txtPoints;

  @NonNull
  public final LanguageFontTextView txtRank;

  @NonNull
  public final LanguageFontTextView txtTeam;

  private StandingsRowBinding(@NonNull TableRow rootView, @NonNull ImageView imgFlag,
      @NonNull LanguageFontTextView txtMatchLoss, @NonNull LanguageFontTextView txtMatchPlayed,
      @NonNull LanguageFontTextView txtMatchWin, @NonNull LanguageFontTextView txtNrr,
      @NonNull LanguageFontTextView txtPoints, @NonNull LanguageFontTextView txtRank,
      @NonNull LanguageFontTextView txtTeam) {
    this.rootView = rootView;
    this.imgFlag = imgFlag;
    this.txtMatchLoss = txtMatchLoss;
    this.txtMatchPlayed = txtMatchPlayed;
    this.txtMatchWin = txtMatchWin;
    this.txtNrr = txtNrr;
    this.txtPoints = txtPoints;
    this.txtRank = txtRank;
    this.txtTeam = txtTeam;
  }

  @Override
  @NonNull
  public TableRow getRoot() {
    return rootView;
  }

  @NonNull
  public static StandingsRowBinding bind(@NonNull View rootView) {
    // id holds the last looked-up ID, so the thrown message names the first absent view.
    int id;
    // All eight children are required. A single missing view aborts the whole bind.
    missingId: {
      id = R.id.imgFlag;
      ImageView imgFlag = rootView.findViewById(id);
      if (imgFlag == null) {
        break missingId;
      }

      id = R.id.txtMatchLoss;
      LanguageFontTextView txtMatchLoss = rootView.findViewById(id);
      if (txtMatchLoss == null) {
        break missingId;
      }

      id = R.id.txtMatchPlayed;
      LanguageFontTextView txtMatchPlayed = rootView.findViewById(id);
      if (txtMatchPlayed == null) {
        break missingId;
      }

      id = R.id.txtMatchWin;
      LanguageFontTextView txtMatchWin = rootView.findViewById(id);
      if (txtMatchWin == null) {
        break missingId;
      }

      id = R.id.txtNrr;
      LanguageFontTextView txtNrr = rootView.findViewById(id);
      if (txtNrr == null) {
        break missingId;
      }

      id = R.id.txtPoints;
      LanguageFontTextView txtPoints = rootView.findViewById(id);
      if (txtPoints == null) {
        break missingId;
      }

      id = R.id.txtRank;
      LanguageFontTextView txtRank = rootView.findViewById(id);
      if (txtRank == null) {
        break missingId;
      }

      id = R.id.txtTeam;
      LanguageFontTextView txtTeam = rootView.findViewById(id);
      if (txtTeam == null) {
        break missingId;
      }

      // The row root must be a TableRow, otherwise the cast throws ClassCastException.
      return new StandingsRowBinding((TableRow) rootView, imgFlag, txtMatchLoss, txtMatchPlayed,
          txtMatchWin, txtNrr, txtPoints, txtRank, txtTeam);
    }
    // getResourceName converts the numeric ID back into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
