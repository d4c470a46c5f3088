package com.ixvevel.np.shared.ui.fragment.home.election.panel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.data.model.results.ElectionSummary;
import com.ixvevel.np.data.model.results.MediaLink;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.NavigationHelper;

/**
 * Single-row title section for the election panel; its only action is the live/home link.
 */
public class ElectionHeaderItem extends SingleItemAdapter implements View.OnClickListener {

    private final PublicationId settings;
    private String headerTitle;
    private MediaLink selectedLink;

    ElectionHeaderItem(PublicationId settings) {
        super(R.layout.pelection_header_layout);
        this.settings = settings;
    }

    @Override
    public boolean isResponseHandled(VolleyRequest<?> request, NetworkResponse<?> response, Object data) {
        if (data instanceof ElectionSummary) {
            final ElectionSummary electionSummary = (ElectionSummary)data;
            // The header and the link are set only from a live summary, but updateEmptyState runs
            // either way, so a non-live first response leaves the row count at 0.
            if(electionSummary.isShowLive()) {
                this.headerTitle = electionSummary.getTitle();
                this.selectedLink = electionSummary.getHomeCta();
            }
            updateEmptyState();
        }
        return super.isResponseHandled(request, response, data);
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        bindHeader((ElectionHeaderViewHolder) holder);
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layout, int viewType) {
        return new ElectionHeaderViewHolder(layout, context, parent);
    }

    @Override
    public void onClick(View v) {
        // Taps do nothing until a home CTA link has arrived.
        if(selectedLink == null) {
            return;
        }
        final Context context = v.getContext();
        openHeaderLink(context,selectedLink);
    }

    @Override
    protected int computeItemCount() {
        // A row is shown only once a non-empty title has been stored.
        return !TextUtils.isEmpty(headerTitle) ? 1 : 0;
    }

    private class ElectionHeaderViewHolder extends SingleTypeAdapter.ItemHolder {
        private final LanguageFontTextView titleView = (LanguageFontTextView) findView(R.id.electionTitle);
        private final View liveTvImage = findView(R.id.electionLiveTvImg);
        private final LanguageFontTextView liveTvText = (LanguageFontTextView) findView(R.id.electionLiveTvText);

        ElectionHeaderViewHolder(int layout, Context context, ViewGroup parent) {
            super(layout, context, parent);
            titleView.setLanguage(settings.languageId);
            liveTvText.setLanguage(settings.languageId);
        }
    }

    private void bindHeader(ElectionHeaderViewHolder holder) {
        holder.titleView.setText(headerTitle);
        if(selectedLink != null) {
            holder.liveTvText.setText(selectedLink.getPrimaryLink());
            // The live TV icon shows only when the link is flagged live TV; its text shows
            // whenever there is a link.
            holder.liveTvImage.setVisibility(selectedLink.isLiveTv() ? View.VISIBLE : View.GONE);
            holder.liveTvText.setVisibility(View.VISIBLE);
        } else {
            holder.liveTvImage.setVisibility(View.GONE);
            holder.liveTvText.setVisibility(View.GONE);
        }
        holder.liveTvImage.setOnClickListener(this);
        holder.liveTvText.setOnClickListener(this);
    }

    private void openHeaderLink(Context context, MediaLink mediaLink) {
        // The deep link takes precedence over the web URL; when both are empty nothing opens.
        if(!TextUtils.isEmpty(mediaLink.getDeepLink())) {
            NavigationHelper.openDeeplinkWithTitle(context, mediaLink.getDeepLink(), headerTitle);
        } else if(!TextUtils.isEmpty(mediaLink.getWebUrl())) {
            NavigationHelper.openHtmlContent(null,context,mediaLink.getWebUrl(),headerTitle, true,false,settings,"webviewother");
        }
    }

}
