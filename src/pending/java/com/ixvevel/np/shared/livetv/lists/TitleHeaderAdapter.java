package com.ixvevel.np.shared.livetv.lists;

import android.content.Context;
import android.view.ViewGroup;

import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Single-item header that can be hidden without being removed from its parent adapter.
 */
public class TitleHeaderAdapter extends SingleItemAdapter {
  private final int language;
  private final String text;
  private boolean headerVisible;

  public TitleHeaderAdapter(int layoutId, int language, String text) {
    super(layoutId);
    this.language = language;
    this.text = text;
    this.headerVisible = true;
  }

  @Override
  public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
    super.onBindItem(holder, position);

    TitleViewHolder h = (TitleViewHolder) holder;
    h.titleView.setText(text);
  }

  @Override
  public SingleTypeAdapter.ItemHolder createHolder(
      Context context, ViewGroup parent, int layoutId, int viewType) {
    return new TitleViewHolder(layoutId, context, parent);
  }

  /**
   * The count is recomputed through updateEmptyState, so a hidden header reports zero items rather
   * than an empty row.
   */
  public void setHeaderVisible(boolean headerVisible) {
    this.headerVisible = headerVisible;
    updateEmptyState();
  }

  @Override
  protected int computeItemCount() {
    // A hidden header contributes no rows at all, whatever the base count is.
    return headerVisible ? super.computeItemCount() : 0;
  }

  private class TitleViewHolder extends SingleTypeAdapter.ItemHolder {
    private final LanguageFontTextView titleView;

    protected TitleViewHolder(int layoutId, Context context, ViewGroup parent) {
      super(layoutId, context, parent);
      titleView = (LanguageFontTextView) findView(R.id.tv_title);
      titleView.setLanguage(language);
    }
  }
}
