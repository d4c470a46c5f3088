package com.ixvevel.np.shared.livetv.lists;

import android.content.Context;
import android.view.ViewGroup;

import com.ixvevel.np.recycler.adapters.base.HeaderListAdapter;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.sections.DetailSection;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * List adapter with one header row showing the current headline's name and a subtitle.
 */
public class CategoryHeadlineAdapter extends HeaderListAdapter {
  private DetailSection headline;
  private String subtitle;

  /**
   * Both getters return null until setHeadline has been called.
   */
  public String getTitle() {
    return headline != null ? headline.sectionItem.getDisplayName() : null;
  }

  public DetailSection getHeadline() {
    return headline;
  }

  public String getHeadlineId() {
    return headline != null ? headline.sectionItem.getUid() : null;
  }

  /**
   * The first call creates the header adapter. Later calls just refresh row 0, and keep the
   * language given on the first call.
   */
  public void setHeadline(DetailSection headline, String subtitle, int language) {
    this.headline = headline;
    this.subtitle = subtitle;
    if (getHeaderAdapter() == null) {
      CategoryAdapter ca = new CategoryAdapter(R.layout.live_tv_category_headline, language);
      setHeaderAdapter(ca);
    } else {
      // Row 0 is assumed to be the header row.
      notifyItemChanged(0);
    }
  }

  public class CategoryAdapter extends SingleItemAdapter {
    private final int language;

    public CategoryAdapter(int layoutId, int language) {
      super(layoutId);
      this.language = language;
    }

    /**
     * Reads the enclosing adapter's headline, so it follows the current value after every
     * setHeadline.
     */
    public String getTitleKey() {
      return headline != null ? headline.sectionItem.getDisplayName() : null;
    }

    @Override
    public Object getItem(int position) {
      // Always returns the single current headline, whatever the position.
      return getHeadline();
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
      super.onBindItem(holder, position);
      CategoryViewHolder h = (CategoryViewHolder) holder;
      // Requires a headline, which holds because this adapter only exists after setHeadline has
      // been called.
      h.titleView.setText(headline.sectionItem.getName());
      h.moreTextView.setText(subtitle);
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(
        Context context, ViewGroup parent, int layoutId, int viewType) {
      return new CategoryViewHolder(layoutId, context, parent);
    }

    private class CategoryViewHolder extends SingleTypeAdapter.ItemHolder {
      private final LanguageFontTextView titleView;
      private final LanguageFontTextView moreTextView;

      protected CategoryViewHolder(int layoutId, Context context, ViewGroup parent) {
        super(layoutId, context, parent);
        titleView = (LanguageFontTextView) findView(R.id.title);
        titleView.setLanguage(language);
        moreTextView = (LanguageFontTextView) findView(R.id.moreText);
        moreTextView.setLanguage(language);
      }
    }
  }
}
