package com.ixvevel.np.shared.city.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Single-row header above a city list; the row hides its title view rather than showing an empty
 * string.
 */
public class CityHeaderAdapter extends SingleItemAdapter {

    private final PublicationId config;
    private String title;

    public CityHeaderAdapter(int layoutId, PublicationId config) {
        super(layoutId);
        this.config=config;
    }

    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent, int layoutId, int viewType) {
        return new CityHeaderViewHolder(layoutId, context, parent,config.languageId);
    }


    @Override
    protected void bindItem(ItemHolder holder, int position, Object item) {
        super.bindItem(holder, position, item);

        CityHeaderViewHolder h = (CityHeaderViewHolder) holder;
        // Both null and "" count as no title, which collapses the title view.
        if (!TextUtils.isEmpty(title)) {
            h.titleView.setText(title);
            h.titleView.setVisibility(View.VISIBLE);
        } else {
            h.titleView.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        // The title is only read at bind time, so the empty state is refreshed here for the header
        // to pick up the change.
        updateEmptyState();
    }

    private static class CityHeaderViewHolder extends ItemHolder {

        private final LanguageFontTextView titleView;

        private CityHeaderViewHolder(int layoutId, Context context, ViewGroup parent,int language) {
            super(layoutId, context, parent);
            titleView = (LanguageFontTextView) findView(R.id.dialog_title);
            titleView.setLanguage(language);
        }
    }



}
