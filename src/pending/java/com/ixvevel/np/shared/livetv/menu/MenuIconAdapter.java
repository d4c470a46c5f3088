package com.ixvevel.np.shared.livetv.menu;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixvevel.np.core.widget.NPNetworkImageView;
import com.ixvevel.np.data.model.catalog.CatalogEntry;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.navigation.BannerAdapter;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Grid of catalog icons with titles. Entries without a title still take up their cell but are
 * hidden.
 */
public class MenuIconAdapter extends ListAdapter<CatalogEntry> {
  private final int language;

  public MenuIconAdapter(int language) {
    super(R.layout.menu_top_icon);
    this.language = language;
  }

  private void bindEntry(MenuIconViewHolder holder, CatalogEntry catalogEntry) {

    holder.titleView.setText(catalogEntry.getTitle());
    String imageUrl = BannerAdapter.getImageUrl(holder.getView().getContext(), catalogEntry);
    bindIcon(holder, imageUrl);
  }

  /**
   * The default image and the skip-transition flag are set on every bind, so recycled holders
   * always get them.
   */
  private void bindIcon(MenuIconViewHolder h, String imageUrl) {
    h.iconView.setSkipTransition(true);
    h.iconView.loadImage(imageUrl, getNetworkManager().getImageLoader());
    h.iconView.setDefaultImageResId(R.drawable.ic_default_circle_40);
  }

  @Override
  protected void bindItem(SingleTypeAdapter.ItemHolder holder, int position, CatalogEntry item) {
    super.bindItem(holder, position, item);
    if (TextUtils.isEmpty(item.getTitle())) {
      ((MenuIconViewHolder) holder).parentLayout.setVisibility(View.INVISIBLE);
    } else {
      MenuIconViewHolder h = (MenuIconViewHolder) holder;
      h.parentLayout.setVisibility(View.VISIBLE);
      bindEntry(h, item);
    }
  }

  @Override
  public SingleTypeAdapter.ItemHolder createHolder(
      Context context, ViewGroup parent, int layoutId, int viewType) {
    return new MenuIconViewHolder(context, parent, layoutId, language);
  }

  @Override
  protected int computeSpanSize(int position, final int spanCount) {
    // Every item spans 2 columns regardless of spanCount. With a span count of 8, for example,
    // this gives 4 icons per row.
    return 2;
  }

  private static class MenuIconViewHolder extends SingleTypeAdapter.ItemHolder {
    private final NPNetworkImageView iconView;
    private final LanguageFontTextView titleView;
    private final LinearLayout parentLayout;

    private MenuIconViewHolder(Context context, ViewGroup parent, int layoutId, int language) {
      super(layoutId, context, parent);
      iconView = (NPNetworkImageView) findView(R.id.imageView);
      titleView = (LanguageFontTextView) findView(R.id.title);
      titleView.setLanguage(language);
      parentLayout = (LinearLayout) findView(R.id.parentLayout);
    }
  }
}
