package com.ixvevel.np.shared.livetv.lists;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * List adapter whose rows show each item's name, drawing the row whose uid matches selectedId as
 * filled and every other row as a red border.
 */
public class SelectableTextAdapter<T extends SectionItem> extends ListAdapter<T> {
  private final PublicationId languageConfig;

  private String selectedId;

  public SelectableTextAdapter(int layoutRes, PublicationId languageConfig) {
    super(layoutRes);
    this.languageConfig = languageConfig;
  }

  @Override
  public void bindItem(SingleTypeAdapter.ItemHolder holder, int position, T item) {
    super.bindItem(holder, position, item);

    TextViewHolder h = (TextViewHolder) holder;
    LanguageFontTextView titleView = h.titleView;
    titleView.setText(item.getName());

    // A null or empty selectedId highlights nothing, and the uid match ignores case. Every branch
    // resets both background and text color because recycled holders keep the previous row's
    // styling.
    if (TextUtils.isEmpty(selectedId) || !selectedId.equalsIgnoreCase(item.getUid())) {
      titleView.setBackgroundResource(R.drawable.live_tv_red_border);
      titleView.setTextColor(titleView.getResources().getColor(R.color.live_tv_red));
    } else {
      titleView.setBackgroundResource(R.drawable.live_tv_red_filled);
      titleView.setTextColor(titleView.getResources().getColor(R.color.white));
    }
  }

  /**
   * Only stores the id, so callers must trigger a rebind themselves for the new highlight to
   * appear.
   */
  public void setSelectedId(String selectedId) {
    this.selectedId = selectedId;
  }

  @Override
  public SingleTypeAdapter.ItemHolder createHolder(
      Context context, ViewGroup parent, int layoutId, int viewType) {
    return new TextViewHolder(layoutId, context, parent, languageConfig);
  }

  private class TextViewHolder extends SingleTypeAdapter.ItemHolder {
    private final LanguageFontTextView titleView;

    protected TextViewHolder(
        int layoutId, Context context, ViewGroup parent, PublicationId publicationId) {
      super(layoutId, context, parent);

      titleView = (LanguageFontTextView) findView(R.id.tv_title);
      titleView.setLanguage(publicationId.languageId);
    }
  }
}
