/*
 * Shows one bar holding a result button, a votes button with its progress bar, and a total-votes
 * line, whose visibility depends on an int state, and passes clicks on the two buttons to a
 * PollVoteListener. The owner changes the bar through setState and setPrompt, and state 2 hides
 * the buttons and leaves only the total. The row exists only while the prompt, the total-votes
 * text, is non-empty.
 */
package com.ixvevel.np.shared.poll.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

public class PollVotesAdapter extends SingleItemAdapter implements View.OnClickListener {

    private final PollVoteListener listener;
    private final PublicationId settings;
    private String prompt;
    /**
     * State 0 shows both buttons, 1 hides the result button and shows the total, and 2 hides the
     * whole button layout; other values behave like 0.
     */
    private int state;

    public PollVotesAdapter(PollVoteListener listener, PublicationId settings, String prompt, int state) {
        super(R.layout.layout_active_poll_votes);
        this.listener = listener;
        this.settings = settings;
        this.prompt = prompt;
        this.state = state;
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        final PollVotesViewHolder h = (PollVotesViewHolder) holder;
        if (h != null) {
            LocalizedStrings configData = MasterFeedManager.
                    getFeedState(h.resultView.getContext());
            if (configData != null) {
                // Labels come from the feed's localized strings, and with none available the views
                // keep their earlier text. The total is label, colon and prompt with no space, so
                // "Votes" and "120" show "Votes:120".
                if (!TextUtils.isEmpty(prompt)) {
                    h.totalVotesView.setText(configData.getLanguagePollsTotalVotes());
                    h.totalVotesView.append(":");
                    h.totalVotesView.append(prompt);
                }
                h.resultView.setText(configData.getLanguagePollsResults());
                h.votesView.setText(configData.getLanguagePollsVote());
            }
            // The button layout is made visible first because a reused holder may have hidden it
            // in state 2.
            h.votesButtonLayout.setVisibility(View.VISIBLE);
            switch (state) {
                case 0:
                    h.resultView.setVisibility(View.VISIBLE);
                    h.votesView.setVisibility(View.VISIBLE);
                    h.progressBar.setVisibility(View.GONE);
                    h.totalVotesView.setVisibility(View.GONE);
                    break;
                case 1:
                    h.resultView.setVisibility(View.GONE);
                    h.votesView.setVisibility(View.VISIBLE);
                    h.progressBar.setVisibility(View.GONE);
                    h.totalVotesView.setVisibility(View.VISIBLE);
                    break;
                case 2: // after a successful vote
                    h.resultView.setVisibility(View.GONE);
                    h.votesButtonLayout.setVisibility(View.GONE);
                    h.progressBar.setVisibility(View.GONE);
                    h.totalVotesView.setVisibility(View.VISIBLE);
                    break;
                default:
                    h.resultView.setVisibility(View.VISIBLE);
                    h.votesView.setVisibility(View.VISIBLE);
                    h.totalVotesView.setVisibility(View.GONE);
                    h.progressBar.setVisibility(View.GONE);
            }

            // Both click listeners are set on each bind, and onClick tells the two views apart by
            // id.
            h.resultView.setOnClickListener(this);
            h.votesButtonLayout.setOnClickListener(this);
        }
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layoutRes, int ignore) {
        return new PollVotesViewHolder(layoutRes, context, parent);
    }

    public void setState(int state) {
        this.state = state;
        updateEmptyState();
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The listener runs first, so it sees the state as it was. State 1 then falls back to 0,
        // and from state 0 the progress bar inside the clicked layout is shown, which needs
        // progressBar to be a child of votes_button_layout.
        if (id == R.id.votes_button_layout) {
            if (listener != null) {
                listener.onVotesButtonClicked();
            }
            if (state == 1) {
                setState(0);
            }
            if (state == 0) {
                final ProgressBar progressBar = v.findViewById(R.id.progressBar);
                progressBar.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.tv_result) {
            // The result click moves to state 1 only when a listener exists.
            if (listener != null) {
                listener.onResultClicked();
                setState(1);
            }
        }
    }

    @Override
    protected int computeItemCount() {
        // An empty prompt gives zero items, so a poll without a total shows no votes bar at all.
        return !TextUtils.isEmpty(prompt) ? super.computeItemCount() : 0;
    }

    public interface PollVoteListener {
        void onVotesButtonClicked();

        void onResultClicked();
    }

    private class PollVotesViewHolder extends SingleTypeAdapter.ItemHolder {
        private final LanguageFontTextView votesView = findView(R.id.tv_votes);
        private final LanguageFontTextView resultView = findView(R.id.tv_result);
        private final LanguageFontTextView totalVotesView = findView(R.id.tv_total_votes);
        private final ProgressBar progressBar;
        private final RelativeLayout votesButtonLayout;

        /**
         * All three text views use the publication's language; the progress bar and button layout
         * are looked up by id after super inflates the layout.
         */
        protected PollVotesViewHolder(int layoutRes, Context context, ViewGroup parent) {
            super(layoutRes, context, parent);
            votesView.setLanguage(settings.languageId);
            resultView.setLanguage(settings.languageId);
            totalVotesView.setLanguage(settings.languageId);
            progressBar = findView(R.id.progressBar);
            votesButtonLayout = findView(R.id.votes_button_layout);
        }
    }
}
