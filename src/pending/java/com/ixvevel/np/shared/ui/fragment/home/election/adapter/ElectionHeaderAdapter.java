package com.ixvevel.np.shared.ui.fragment.home.election.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ixvevel.np.android.volley.k_2;
import com.ixvevel.np.android.volley.m;
import com.ixvevel.np.data.model.election.ElectionPage;
import com.ixvevel.np.recycler.adapters.base.BaseRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Single-row title header shown above the election pager, present only when a live page carries a
 * title.
 */
public class ElectionHeaderAdapter extends SingleItemAdapter {

    private String headerTitle;
    private final int language;

    ElectionHeaderAdapter(PublicationId publicationId) {
        super(R.layout.aelection_header_layout);
        this.language = publicationId.languageId;
    }

    @Override
    public boolean isResponseHandled(k_2 request, m response, Object data) {
        if(data instanceof ElectionPage) {
            ElectionPage electionPage = (ElectionPage) data;
            // A page that is not live leaves the previous title in place.
            if(electionPage.isShowLive()) {
                this.headerTitle = electionPage.getTitle();
            }
            updateEmptyState();
        }

        return super.isResponseHandled(request, response, data);
    }

    @Override
    public void onBindItem(BaseRecyclerAdapter.BaseViewHolder baseHolder, int index) {
        super.onBindItem(baseHolder, index);
        ElectionHeaderHolder holder = (ElectionHeaderHolder) baseHolder;
        holder.titleView.setText(headerTitle);
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup container, int type, int pos) {
        return new ElectionHeaderHolder(type, context, container);
    }

    @Override
    protected int computeItemCount() {
        // With no title the header takes no row, so onBindItem is never reached with a null title.
        return TextUtils.isEmpty(headerTitle) ? 0 : 1;
    }

    private class ElectionHeaderHolder extends SingleTypeAdapter.ItemHolder {

        private final LanguageFontTextView titleView;

        ElectionHeaderHolder(int type, Context context, ViewGroup parent) {
            super(type, context, parent);
            titleView = (LanguageFontTextView) findView(R.id.electionTitle);
            titleView.setLanguage(language);
        }


    }
}
