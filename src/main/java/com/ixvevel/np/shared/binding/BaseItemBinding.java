package com.ixvevel.np.shared.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.ViewDataBinding;

import com.ixvevel.np.data.model.home.match.CalendarItem;
import com.ixvevel.np.data.model.home.match.MatchInfo;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Data-binding base for a list item; subclasses supply the setters that store the models and
 * refresh the bound views.
 */
public abstract class BaseItemBinding extends ViewDataBinding {
  /**
   * The state model is the match (CalendarItem); the item and detail models are its two teams.
   */
  protected CalendarItem mStateModel;

  protected MatchInfo mItemModel;

  protected MatchInfo mDetailModel;

  public final Barrier barrier;

  /** Flags of team A and team B. */
  public final ImageView thumbImage;

  public final ImageView thumbImageTwo;

  /** Match rows of the score item. */
  public final LanguageFontTextView title;

  public final LanguageFontTextView titleTwo;

  public final LanguageFontTextView titleThree;

  /** Team A: name, score, status, code. */
  public final LanguageFontTextView title3;

  public final LanguageFontTextView title4;

  public final LanguageFontTextView title5;

  public final LanguageFontTextView titleFour;

  /** Team B: name, score, status, code. */
  public final LanguageFontTextView titleSix;

  public final LanguageFontTextView titleSeven;

  public final LanguageFontTextView titleEight;

  public final LanguageFontTextView titleNine;

  /** Team name views of the score row (teamAView / teamBView of cricket_score_item). */
  public final LanguageFontTextView teamAView;

  public final LanguageFontTextView teamBView;

  /**
   * The component, root and local field count go straight to ViewDataBinding; the view arguments
   * are stored as given without null checks, in the order the generated subclass passes them.
   */
  protected BaseItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LanguageFontTextView title, Barrier barrier, LanguageFontTextView titleEight,
      LanguageFontTextView titleNine, ImageView thumbImage, LanguageFontTextView titleTwo,
      LanguageFontTextView titleThree, LanguageFontTextView title4,
      LanguageFontTextView title3, ImageView thumbImageTwo,
      LanguageFontTextView title5, LanguageFontTextView titleFour, LanguageFontTextView titleSeven,
      LanguageFontTextView titleSix) {
    super(_bindingComponent, _root, _localFieldCount);
    this.title = title;
    this.barrier = barrier;
    this.titleEight = titleEight;
    this.titleNine = titleNine;
    this.thumbImage = thumbImage;
    this.titleTwo = titleTwo;
    this.titleThree = titleThree;
    this.title4 = title4;
    this.title3 = title3;
    this.thumbImageTwo = thumbImageTwo;
    this.title5 = title5;
    this.titleFour = titleFour;
    this.titleSeven = titleSeven;
    this.titleSix = titleSix;
    this.teamAView = title3;
    this.teamBView = titleSix;
  }

  /**
   * Parameter type is CalendarItem although mStateModel is a MatchInfo, so implementations cannot
   * assign it directly.
   */
  public abstract void setStateModel(CalendarItem stateModel);

  /**
   * Takes MatchInfo while mItemModel is a CalendarItem.
   */
  public abstract void setItemModel(MatchInfo itemModel);

  public abstract void setDetailModel(MatchInfo detailModel);
}
