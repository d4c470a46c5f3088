package com.ixvevel.np.shared.city.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.ixvevel.np.data.model.home.SectionItem;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

import java.util.List;

/**
 * Grid adapter of city tiles; every tile takes one span, so the two-column grid in the dialog
 * shows two cities per row.
 */
public class CityListAdapter extends ListAdapter<SectionItem> {


    private final boolean hidePointer;
    private final int language;

    CityListAdapter(int itemLayoutId, boolean hidePointer, PublicationId edition) {
        super(itemLayoutId);
        this.hidePointer = hidePointer;
        this.language = edition.languageId;
    }

    private void bindTitle(CityItemViewHolder holder, SectionItem city) {
        holder.titleView.setText(city.getName());

    }

    @Override
    protected void bindItem(ItemHolder holder, int position, SectionItem item) {
        super.bindItem(holder, position, item);
        bindTitle((CityItemViewHolder) holder, item);
    }

    @Override
    protected int computeSpanSize(int spanCount, int position) {
        // One span per item regardless of position or span count.
        return 1;
    }

    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent, int layoutId, int viewType) {
        // The language and pointer flag are fixed at construction, so every holder this adapter
        // creates shares them.
        return new CityItemViewHolder(layoutId, context, parent, language, hidePointer);
    }

    void showCities(List<SectionItem> list) {
        replaceAll(list);
    }



    private static class CityItemViewHolder extends ItemHolder {

        private final LanguageFontTextView titleView;

        private CityItemViewHolder(int layoutId, Context context, ViewGroup parent, int language, boolean hidePointer) {
            super(layoutId, context, parent);

            // Hiding the pointer also switches the title to a normal weight; showing it makes the
            // title bold.
            findView(R.id.pointer).setVisibility(hidePointer ? View.GONE : View.VISIBLE);
            titleView = (LanguageFontTextView) findView(R.id.cityTitle);
            titleView.setLanguage(language);

            // Keeps the current typeface family and changes only its style.
            titleView.setTypeface(titleView.getTypeface() , hidePointer ? Typeface.NORMAL : Typeface.BOLD);

        }
    }
}
