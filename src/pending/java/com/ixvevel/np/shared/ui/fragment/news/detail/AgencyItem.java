package com.ixvevel.np.shared.ui.fragment.news.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.TextStyles;

import app.article.parser.ContentUtils;

/**
 * Single-row adapter that shows the agency and dateline joined into one line; it has no row when
 * both parts are empty.
 */
public class AgencyItem extends SingleItemAdapter {

    private final int language;
    private String agencyLine;

    public AgencyItem(int resId, int language) {
        super(resId);
        this.language = language;
    }

    private void bindAgencyText(Context ctx, AgencyViewHolder holder) {
        applyAgencyStyle(ctx, holder);
        holder.agencyView.setText(agencyLine);
        holder.agencyView.setTextColor(TextStyles.getSecondaryTextColor(ctx));
    }

    private void applyAgencyStyle(Context ctx, AgencyViewHolder holder) {
        TextStyles.applyFontSettings(ctx, new int[]{R.dimen.detail_agency_text, R.dimen.detail_dateline_spacing}, new float[]{5, 1}, holder.agencyView);
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder iHolder, int position) {
        // Call the base bind first so the holder is set up before the agency text is applied.
        super.onBindItem(iHolder, position);
        Context ctx = iHolder.getContext();
        AgencyViewHolder holder = (AgencyViewHolder) iHolder;
        bindAgencyText(ctx, holder);
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context ctx, ViewGroup parent, int layoutResId, int viewType) {
        return new AgencyViewHolder(layoutResId, ctx, parent, language);
    }

    private static class AgencyViewHolder extends SingleTypeAdapter.ItemHolder {
        private final LanguageFontTextView agencyView;

        AgencyViewHolder(int layoutResId, Context ctx, ViewGroup parent, int language) {
            super(layoutResId, ctx, parent);
            agencyView = (LanguageFontTextView) findView(R.id.agencyView);
            agencyView.setLanguage(language);
            agencyView.setVisibility(View.VISIBLE);
        }
    }

    public void setAgencyAndDateline(String agency, String dateLine) {
        // Joins only the parts that are non-empty with " | ", so no separator is left over when
        // the agency or the dateline is missing.
        agencyLine = ContentUtils.joinNonEmpty(" | ", agency, dateLine);
        // The item count depends on agencyLine, so the empty state must be refreshed after every
        // change.
        updateEmptyState();
    }

    @Override
    protected int computeItemCount() {
        // A null or empty line gives zero rows, so nothing is bound with blank text.
        return !TextUtils.isEmpty(agencyLine) ? 1 : 0;
    }
}
