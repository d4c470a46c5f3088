package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.core.widget.tabs.TabLayout;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.fragment.home.budget.CustomViewPager;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Binds R.layout.election_home_widget_adapter, whose root must be a ConstraintLayout; all nine
 * child views are required.
 */
public final class ElectionHomeWidgetAdapterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LanguageFontTextView cta1;

  @NonNull
  public final LanguageFontTextView cta2;

  @NonNull
  public final LanguageFontTextView cta3;

  @NonNull
  public final LinearLayout ctaParentView;

  @NonNull
  public final TabLayout electionResultTab;

  @NonNull
  public final CustomViewPager electionResultViewPager;

  @NonNull
  public final LanguageFontTextView electionTitle;

  @NonNull
  public final LanguageFontTextView noteText;

  @NonNull
  public final LanguageFontTextView noteTitle;

  private ElectionHomeWidgetAdapterBinding(@NonNull ConstraintLayout rootView,
      @NonNull LanguageFontTextView cta1, @NonNull LanguageFontTextView cta2,
      @NonNull LanguageFontTextView cta3, @NonNull LinearLayout ctaParentView,
      @NonNull TabLayout electionResultTab, @NonNull CustomViewPager electionResultViewPager,
      @NonNull LanguageFontTextView electionTitle, @NonNull LanguageFontTextView noteText,
      @NonNull LanguageFontTextView noteTitle) {
    this.rootView = rootView;
    this.cta1 = cta1;
    this.cta2 = cta2;
    this.cta3 = cta3;
    this.ctaParentView = ctaParentView;
    this.electionResultTab = electionResultTab;
    this.electionResultViewPager = electionResultViewPager;
    this.electionTitle = electionTitle;
    this.noteText = noteText;
    this.noteTitle = noteTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ElectionHomeWidgetAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the view afterwards, so bind always receives the
    // inflated root.
    View root = inflater.inflate(R.layout.election_home_widget_adapter, parent, false);
    // A null parent combined with attachToParent true throws a NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ElectionHomeWidgetAdapterBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so the message after the block names the first view that is
    // absent.
    int id;
    missingId: {
      id = R.id.cta1;
      LanguageFontTextView cta1 = rootView.findViewById(id);
      if (cta1 == null) {
        break missingId;
      }

      id = R.id.cta2;
      LanguageFontTextView cta2 = rootView.findViewById(id);
      if (cta2 == null) {
        break missingId;
      }

      id = R.id.cta3;
      LanguageFontTextView cta3 = rootView.findViewById(id);
      if (cta3 == null) {
        break missingId;
      }

      id = R.id.ctaParentView;
      LinearLayout ctaParentView = rootView.findViewById(id);
      if (ctaParentView == null) {
        break missingId;
      }

      id = R.id.election_result_tab;
      TabLayout electionResultTab = rootView.findViewById(id);
      if (electionResultTab == null) {
        break missingId;
      }

      id = R.id.election_result_viewpager;
      // The pager must be a CustomViewPager in the layout; a view of another type under this id
      // would fail the implicit cast instead of returning null.
      CustomViewPager electionResultViewPager = rootView.findViewById(id);
      if (electionResultViewPager == null) {
        break missingId;
      }

      id = R.id.electionTitle;
      LanguageFontTextView electionTitle = rootView.findViewById(id);
      if (electionTitle == null) {
        break missingId;
      }

      id = R.id.noteText;
      LanguageFontTextView noteText = rootView.findViewById(id);
      if (noteText == null) {
        break missingId;
      }

      id = R.id.noteTitle;
      LanguageFontTextView noteTitle = rootView.findViewById(id);
      if (noteTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout.
      return new ElectionHomeWidgetAdapterBinding((ConstraintLayout) rootView, cta1, cta2, cta3,
          ctaParentView, electionResultTab, electionResultViewPager, electionTitle, noteText,
          noteTitle);
    }
    // Only reachable by break, so id names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
