package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Holds the views of R.layout.woldcup_points_table, whose root must be a CardView; bind fails on
 * the first required id it cannot find.
 */
public final class WorldcupPointsTableBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TableRow headerRow;

  @NonNull
  public final StandingsRowBinding rowFour;

  @NonNull
  public final StandingsRowBinding rowOne;

  @NonNull
  public final StandingsRowBinding rowThree;

  @NonNull
  public final StandingsRowBinding rowTwo;

  @NonNull
  public final LanguageFontTextView looseText;

  @NonNull
  public final LanguageFontTextView nrrText;

  @NonNull
  public final LanguageFontTextView pointsText;

  @NonNull
  public final LanguageFontTextView rankText;

  @NonNull
  public final LanguageFontTextView teamText;

  @NonNull
  public final LanguageFontTextView teamNameText;

  @NonNull
  public final LanguageFontTextView widgetTitleText;

  @NonNull
  public final LanguageFontTextView winText;

  private WorldcupPointsTableBinding(@NonNull CardView rootView, @NonNull TableRow headerRow,
      @NonNull StandingsRowBinding rowFour, @NonNull StandingsRowBinding rowOne,
      @NonNull StandingsRowBinding rowThree, @NonNull StandingsRowBinding rowTwo,
      @NonNull LanguageFontTextView looseText, @NonNull LanguageFontTextView nrrText,
      @NonNull LanguageFontTextView pointsText, @NonNull LanguageFontTextView rankText,
      @NonNull LanguageFontTextView teamText, @NonNull LanguageFontTextView teamNameText,
      @NonNull LanguageFontTextView widgetTitleText, @NonNull LanguageFontTextView winText) {
    this.rootView = rootView;
    this.headerRow = headerRow;
    this.rowFour = rowFour;
    this.rowOne = rowOne;
    this.rowThree = rowThree;
    this.rowTwo = rowTwo;
    this.looseText = looseText;
    this.nrrText = nrrText;
    this.pointsText = pointsText;
    this.rankText = rankText;
    this.teamText = teamText;
    this.teamNameText = teamNameText;
    this.widgetTitleText = widgetTitleText;
    this.winText = winText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static WorldcupPointsTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached and attached by hand afterwards, so the returned root is the
    // inflated view itself and never the parent.
    View root = inflater.inflate(R.layout.woldcup_points_table, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorldcupPointsTableBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so that after the labelled block is left it names
    // the view that was missing.
    int id;
    missingId: {
      id = R.id.headerRow;
      TableRow headerRow = rootView.findViewById(id);
      if (headerRow == null) {
        break missingId;
      }

      id = R.id.rowFour;
      // Each standings row is looked up as a plain View and then handed to
      // StandingsRowBinding.bind, which applies its own checks to that row's children.
      View rowFour = rootView.findViewById(id);
      if (rowFour == null) {
        break missingId;
      }
      // Binding rowFour before rowOne follows the order of the lookups; a missing id in an earlier
      // row stops the scan before later rows are bound.
      StandingsRowBinding binding_rowFour = StandingsRowBinding.bind(rowFour);

      id = R.id.rowOne;
      View rowOne = rootView.findViewById(id);
      if (rowOne == null) {
        break missingId;
      }
      StandingsRowBinding binding_rowOne = StandingsRowBinding.bind(rowOne);

      id = R.id.rowThree;
      View rowThree = rootView.findViewById(id);
      if (rowThree == null) {
        break missingId;
      }
      StandingsRowBinding binding_rowThree = StandingsRowBinding.bind(rowThree);

      id = R.id.rowTwo;
      View rowTwo = rootView.findViewById(id);
      if (rowTwo == null) {
        break missingId;
      }
      StandingsRowBinding binding_rowTwo = StandingsRowBinding.bind(rowTwo);

      id = R.id.txtLoose;
      LanguageFontTextView looseText = rootView.findViewById(id);
      if (looseText == null) {
        break missingId;
      }

      id = R.id.txtNrr;
      LanguageFontTextView nrrText = rootView.findViewById(id);
      if (nrrText == null) {
        break missingId;
      }

      id = R.id.txtPoints;
      LanguageFontTextView pointsText = rootView.findViewById(id);
      if (pointsText == null) {
        break missingId;
      }

      id = R.id.txtRank;
      LanguageFontTextView rankText = rootView.findViewById(id);
      if (rankText == null) {
        break missingId;
      }

      id = R.id.txtTeam;
      LanguageFontTextView teamText = rootView.findViewById(id);
      if (teamText == null) {
        break missingId;
      }

      id = R.id.txtTeamName;
      LanguageFontTextView teamNameText = rootView.findViewById(id);
      if (teamNameText == null) {
        break missingId;
      }

      id = R.id.txtWidgetTitle;
      LanguageFontTextView widgetTitleText = rootView.findViewById(id);
      if (widgetTitleText == null) {
        break missingId;
      }

      id = R.id.txtWin;
      LanguageFontTextView winText = rootView.findViewById(id);
      if (winText == null) {
        break missingId;
      }

      // The cast succeeds only if the layout root is a CardView; any other root throws
      // ClassCastException here rather than a missing-id error.
      return new WorldcupPointsTableBinding((CardView) rootView, headerRow, binding_rowFour,
          binding_rowOne, binding_rowThree, binding_rowTwo, looseText, nrrText, pointsText,
          rankText, teamText, teamNameText, widgetTitleText, winText);
    }
    // Reached only through break missingId, so id still holds the resource whose findViewById
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    // The error message carries the full resource name of the first missing view, not every
    // missing one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
