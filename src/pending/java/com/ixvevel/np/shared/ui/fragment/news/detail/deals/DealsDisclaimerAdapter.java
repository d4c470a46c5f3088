package com.ixvevel.np.shared.ui.fragment.news.detail.deals;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ixvevel.np.data.model.deals.DealsData;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter.BaseViewHolder;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

import app.article.parser.ContentUtils;

/**
 * Shows up to three HTML disclaimer lines as one row, or no row when all three are empty.
 */
public class DealsDisclaimerAdapter extends SingleItemAdapter {
    private final int languageId;

    private String line1;
    private String line2;
    private String line3;

    public DealsDisclaimerAdapter(int layoutRes, PublicationId config) {
        super(layoutRes);
        languageId = config.languageId;
    }

    private void bindTexts(DisclaimerViewHolder holder) {
        // Each line goes through the HTML parser, so markup in the feed renders as styled text.
        holder.disclaimer1.setText(ContentUtils.fromHtmlText(line1));
        holder.disclaimer2.setText(ContentUtils.fromHtmlText(line2));
        holder.disclaimer3.setText(ContentUtils.fromHtmlText(line3));
    }

    private boolean hasDisclaimer() {
        // One non-empty line is enough to show the row; the empty ones still bind into their
        // views.
        return !TextUtils.isEmpty(ContentUtils.firstNonEmpty(line1, line2, line3));
    }

    @Override
    public void onBindItem(BaseViewHolder vh, int position) {
        super.onBindItem(vh, position);
        if (vh instanceof DisclaimerViewHolder) {
            bindTexts((DisclaimerViewHolder) vh);
        }
    }

    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent, int layoutRes, int viewType) {
        return new DisclaimerViewHolder(layoutRes, context, parent, languageId);
    }

    /**
     * Call this after fetching; it replaces all three lines and recomputes whether the row exists.
     */
    public void setData(DealsData item) {
        line1 = item.getDisclaimer1();
        line2 = item.getDisclaimer2();
        line3 = item.getDisclaimer3();

        // The item count depends on the new lines, so the empty state must be refreshed after
        // every change.
        updateEmptyState();
    }

    @Override
    protected int computeItemCount() {
        // At most one row: 1 when any disclaimer line has text, otherwise 0.
        return hasDisclaimer() ? 1 : 0;
    }

    public static class DisclaimerViewHolder extends ItemHolder {

        private final LanguageFontTextView disclaimer1;
        private final LanguageFontTextView disclaimer2;
        private final LanguageFontTextView disclaimer3;

        protected DisclaimerViewHolder(int layoutRes, Context context, ViewGroup parent, int languageId) {
            super(layoutRes, context, parent);

            disclaimer1 = (LanguageFontTextView) findView(R.id.disclaimer1);
            disclaimer2 = (LanguageFontTextView) findView(R.id.disclaimer2);
            disclaimer3 = (LanguageFontTextView) findView(R.id.disclaimer3);

            disclaimer1.setLanguage(languageId);
            disclaimer2.setLanguage(languageId);
            disclaimer3.setLanguage(languageId);
        }
    }
}
