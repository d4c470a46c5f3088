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
   * Despite the names, the state and detail fields hold MatchInfo and the item field a
   * CalendarItem, while the setters below take the opposite types.
   */
  protected MatchInfo mStateModel;

  protected CalendarItem mItemModel;

  protected MatchInfo mDetailModel;

  public final LanguageFontTextView authorText;

  public final Barrier barrier;

  public final LanguageFontTextView commentText;

  public final LanguageFontTextView countText;

  public final LanguageFontTextView dateText;

  public final ImageView iconImage;

  public final LanguageFontTextView likeText;

  public final LanguageFontTextView shareText;

  public final LanguageFontTextView sourceText;

  public final LanguageFontTextView subtitleText;

  public final LanguageFontTextView summaryText;

  public final ImageView thumbnailImage;

  public final LanguageFontTextView timeText;

  public final LanguageFontTextView titleText;

  /**
   * The component, root and local field count go straight to ViewDataBinding; the view arguments
   * are stored as given without null checks.
   */
  protected BaseItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LanguageFontTextView authorText, Barrier barrier, LanguageFontTextView commentText,
      LanguageFontTextView countText, LanguageFontTextView dateText, ImageView iconImage,
      LanguageFontTextView likeText, LanguageFontTextView shareText,
      LanguageFontTextView sourceText, LanguageFontTextView subtitleText,
      LanguageFontTextView summaryText, ImageView thumbnailImage, LanguageFontTextView timeText,
      LanguageFontTextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.authorText = authorText;
    this.barrier = barrier;
    this.commentText = commentText;
    this.countText = countText;
    this.dateText = dateText;
    this.iconImage = iconImage;
    this.likeText = likeText;
    this.shareText = shareText;
    this.sourceText = sourceText;
    this.subtitleText = subtitleText;
    this.summaryText = summaryText;
    this.thumbnailImage = thumbnailImage;
    this.timeText = timeText;
    this.titleText = titleText;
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
