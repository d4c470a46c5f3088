package com.ixvevel.np.shared.poll.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * The total-votes line used for old polls (pollType 2 in PollItemRow). The prompt is final, so the
 * count shown is fixed at construction.
 */
public class PollTotalVotesAdapter extends SingleItemAdapter {

    private final PublicationId settings;
    private final String prompt;

    public PollTotalVotesAdapter(PublicationId settings, String prompt) {
        super(R.layout.layout_old_poll_total_votes);
        this.settings = settings;
        this.prompt = prompt;
    }

    @Override
    public void bindViewHolder(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        final TotalVotesViewHolder h = (TotalVotesViewHolder) holder;
        // The text is only written when there is a prompt, and then the row is counted anyway.
        if (h != null && !TextUtils.isEmpty(prompt)) {
            final LocalizedStrings configData = MasterFeedManager.
                    getFeedState(h.totalVotesView.getContext());
            // The format is "label: prompt", for example "Total votes: 120".
            h.totalVotesView.setText(configData.getTotalVotesLabel() + ": " + prompt);
        }
    }

    @Override
    public SingleTypeAdapter.ItemHolder createViewHolder(Context context, ViewGroup parent, int layoutRes, int ignore) {
        return new TotalVotesViewHolder(layoutRes, context, parent);
    }

    @Override
    protected int computeItemCount() {
        return !TextUtils.isEmpty(prompt) ? super.computeItemCount() : 0;
    }

    private class TotalVotesViewHolder extends SingleTypeAdapter.ItemHolder {
        private final LanguageFontTextView totalVotesView = findView(R.id.tv_total_votes);

        protected TotalVotesViewHolder(int layoutRes, Context context, ViewGroup parent) {
            super(layoutRes, context, parent);
            totalVotesView.setLanguage(settings.languageId);
        }
    }
}
