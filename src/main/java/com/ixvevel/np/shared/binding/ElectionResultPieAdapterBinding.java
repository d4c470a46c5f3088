/*
 * Connects the pie-chart election result layout to typed references, so a caller can fill the pie,
 * the party table and the seat and majority texts without doing its own lookups. inflate builds
 * the layout detached, adds it to the parent only when asked, and passes the root to bind. bind
 * also accepts a root inflated elsewhere, such as a recycled item view. It looks up each id under
 * the root in a fixed order and either builds the binding from all of them or throws, naming the
 * first one that is absent. The binding holds nothing but these final references, so one instance
 * stays valid as long as its views do.
 */
package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.fragment.home.election.CustomPieView;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Binds the views of R.layout.election_result_pie_adapter. All twenty views are required and the
 * root must be a LinearLayout.
 */
public final class ElectionResultPieAdapterBinding implements ViewBinding {
  /**
   * Same object that bind received, cast to LinearLayout; getRoot hands it back unchanged.
   */
  @NonNull private final LinearLayout rootView;

  @NonNull public final View allianceBorderView;

  @NonNull public final LanguageFontTextView allianceView;

  @NonNull public final View centerView;

  @NonNull public final ImageView iconView;

  @NonNull public final LanguageFontTextView majority;

  @NonNull public final LanguageFontTextView majorityText;

  @NonNull public final RelativeLayout partyAllianceView;

  @NonNull public final View partyBorderView;

  @NonNull public final LinearLayout partyTableView;

  @NonNull public final LanguageFontTextView partyView;

  @NonNull public final CustomPieView pieView;

  @NonNull public final RelativeLayout pieViewParent;

  @NonNull public final LanguageFontTextView source;

  @NonNull public final LanguageFontTextView totalSeat;

  @NonNull public final LanguageFontTextView totalSeatText;

  @NonNull public final LanguageFontTextView tvResult;

  @NonNull public final LanguageFontTextView tvResultOut;

  @NonNull public final LanguageFontTextView tvState;

  @NonNull public final LanguageFontTextView tvTotal;

  @NonNull public final LinearLayout vwParties;

  /**
   * Private, so instances come only from bind, after every argument has passed its null check;
   * that is what lets the public fields be final and non-null.
   */
  private ElectionResultPieAdapterBinding(@NonNull LinearLayout rootView,
      @NonNull View allianceBorderView, @NonNull LanguageFontTextView allianceView,
      @NonNull View centerView, @NonNull ImageView iconView, @NonNull LanguageFontTextView majority,
      @NonNull LanguageFontTextView majorityText, @NonNull RelativeLayout partyAllianceView,
      @NonNull View partyBorderView, @NonNull LinearLayout partyTableView,
      @NonNull LanguageFontTextView partyView, @NonNull CustomPieView pieView,
      @NonNull RelativeLayout pieViewParent, @NonNull LanguageFontTextView source,
      @NonNull LanguageFontTextView totalSeat, @NonNull LanguageFontTextView totalSeatText,
      @NonNull LanguageFontTextView tvResult, @NonNull LanguageFontTextView tvResultOut,
      @NonNull LanguageFontTextView tvState, @NonNull LanguageFontTextView tvTotal,
      @NonNull LinearLayout vwParties) {
    this.rootView = rootView;
    this.allianceBorderView = allianceBorderView;
    this.allianceView = allianceView;
    this.centerView = centerView;
    this.iconView = iconView;
    this.majority = majority;
    this.majorityText = majorityText;
    this.partyAllianceView = partyAllianceView;
    this.partyBorderView = partyBorderView;
    this.partyTableView = partyTableView;
    this.partyView = partyView;
    this.pieView = pieView;
    this.pieViewParent = pieViewParent;
    this.source = source;
    this.totalSeat = totalSeat;
    this.totalSeatText = totalSeatText;
    this.tvResult = tvResult;
    this.tvResultOut = tvResultOut;
    this.tvState = tvState;
    this.tvTotal = tvTotal;
    this.vwParties = vwParties;
  }

  /**
   * Satisfies ViewBinding; callers use this root when they need the whole row, for example to add
   * it to a parent themselves when inflate was called without attaching.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passing the parent, even without attaching, lets the inflater build the root's layout params
   * from the XML width and height; with a null parent those attributes are dropped.
   */
  @NonNull
  public static ElectionResultPieAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // This class has only the three-argument inflate, so callers always choose the parent and
    // whether to attach.
    View root = inflater.inflate(R.layout.election_result_pie_adapter, parent, false);
    // Attaching is done by hand after inflation, so parent must be non-null when attachToParent is
    // true.
    if (attachToParent) {
      // The view is added before bind runs, so if bind throws, the parent already holds a view
      // that has no binding.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Every lookup searches the subtree again, so the returned binding is worth keeping rather than
   * calling bind for each use.
   */
  @NonNull
  public static ElectionResultPieAdapterBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      // Lookups run in this order, and only the first missing view is named in the exception.
      id = R.id.allianceBorderView;
      // Every step sets id before searching, so whichever check breaks, id holds the view just
      // searched for. The only way past the block is a break, because the success path returns
      // inside it.
      View allianceBorderView = rootView.findViewById(id);
      if (allianceBorderView == null) {
        break missingId;
      }

      id = R.id.allianceView;
      // The fully qualified name is the same class as the imported LanguageFontTextView. The
      // generic findViewById casts on assignment, so a view with this id but of another class
      // throws ClassCastException instead of the missing-view error.
      com.ixvevel.np.shared.ui.widget.LanguageFontTextView allianceView = rootView.findViewById(id);
      if (allianceView == null) {
        break missingId;
      }

      id = R.id.centerView;
      // If an id occurs more than once under the root, only the first view findViewById meets is
      // bound; the others can't be reached through this class.
      View centerView = rootView.findViewById(id);
      if (centerView == null) {
        break missingId;
      }

      id = R.id.iconView;
      // findViewById searches the whole subtree, so views nested in pieViewParent or
      // partyTableView are still found from the root.
      ImageView iconView = rootView.findViewById(id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.majority;
      com.ixvevel.np.shared.ui.widget.LanguageFontTextView majority = rootView.findViewById(id);
      if (majority == null) {
        break missingId;
      }

      id = R.id.majorityText;
      // Example: with both majority and majorityText absent, the check above already broke, so the
      // message names majority alone.
      com.ixvevel.np.shared.ui.widget.LanguageFontTextView majorityText = rootView.findViewById(id);
      if (majorityText == null) {
        break missingId;
      }

      id = R.id.partyAllianceView;
      RelativeLayout partyAllianceView = rootView.findViewById(id);
      if (partyAllianceView == null) {
        break missingId;
      }

      id = R.id.partyBorderView;
      View partyBorderView = rootView.findViewById(id);
      if (partyBorderView == null) {
        break missingId;
      }

      id = R.id.partyTableView;
      LinearLayout partyTableView = rootView.findViewById(id);
      if (partyTableView == null) {
        break missingId;
      }

      id = R.id.partyView;
      com.ixvevel.np.shared.ui.widget.LanguageFontTextView partyView = rootView.findViewById(id);
      if (partyView == null) {
        break missingId;
      }

      // The id is pie_view while the field is pieView, following the camel-case naming of the ids.
      id = R.id.pie_view;
      // The same cast rule applies here: a plain View carrying pie_view throws ClassCastException
      // on this line.
      CustomPieView pieView = rootView.findViewById(id);
      if (pieView == null) {
        break missingId;
      }

      id = R.id.pieViewParent;
      RelativeLayout pieViewParent = rootView.findViewById(id);
      if (pieViewParent == null) {
        break missingId;
      }

      id = R.id.source;
      com.ixvevel.np.shared.ui.widget.LanguageFontTextView source = rootView.findViewById(id);
      if (source == null) {
        break missingId;
      }

      id = R.id.totalSeat;
      com.ixvevel.np.shared.ui.widget.LanguageFontTextView totalSeat = rootView.findViewById(id);
      if (totalSeat == null) {
        break missingId;
      }

      id = R.id.totalSeatText;
      com.ixvevel.np.shared.ui.widget.LanguageFontTextView totalSeatText = rootView.findViewById(id);
      if (totalSeatText == null) {
        break missingId;
      }

      // tv_result, tv_result_out, tv_state and tv_total follow the same id-to-field conversion, to
      // tvResult and so on.
      id = R.id.tv_result;
      com.ixvevel.np.shared.ui.widget.LanguageFontTextView tvResult = rootView.findViewById(id);
      if (tvResult == null) {
        break missingId;
      }

      id = R.id.tv_result_out;
      com.ixvevel.np.shared.ui.widget.LanguageFontTextView tvResultOut = rootView.findViewById(id);
      if (tvResultOut == null) {
        break missingId;
      }

      id = R.id.tv_state;
      com.ixvevel.np.shared.ui.widget.LanguageFontTextView tvState = rootView.findViewById(id);
      if (tvState == null) {
        break missingId;
      }

      id = R.id.tv_total;
      com.ixvevel.np.shared.ui.widget.LanguageFontTextView tvTotal = rootView.findViewById(id);
      if (tvTotal == null) {
        break missingId;
      }

      id = R.id.vw_parties;
      // Worked case: a layout with every view except vw_parties passes the nineteen checks before
      // this one, breaks here with id set to R.id.vw_parties, and the message ends in
      // id/vw_parties.
      LinearLayout vwParties = rootView.findViewById(id);
      if (vwParties == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root. Any other root type throws ClassCastException
      // instead of the missing-view error.
      return new ElectionResultPieAdapterBinding((LinearLayout) rootView, allianceBorderView, allianceView,
          centerView, iconView, majority, majorityText, partyAllianceView, partyBorderView,
          partyTableView, partyView, pieView, pieViewParent, source, totalSeat, totalSeatText,
          tvResult, tvResultOut, tvState, tvTotal, vwParties);
    }
    // getResourceName returns the package:id/name form of the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException raised here means the bound layout lacks one of the required ids.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
