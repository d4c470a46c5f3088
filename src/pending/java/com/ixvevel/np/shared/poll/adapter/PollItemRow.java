package com.ixvevel.np.shared.poll.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.data.model.poll.PollQuestion;
import com.ixvevel.np.data.model.poll.PollResponse;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.base.ConcatAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.adcontrol.VotesManager;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;

import app.request.ByteBodyModelRequest;

/**
 * One poll: the question header, then options and votes chosen by pollType. Types 0 and 1 build an
 * active poll and 2 builds an old poll. Any other type, or a poll with no options, leaves no
 * trailing adapter.
 */
public class PollItemRow extends ConcatAdapter implements PollVotesAdapter.PollVoteListener {

    private String optionsUrl;
    private final Context context;
    private final PollQuestion poll;
    private final PublicationId settings;
    private final NetworkRequest queue;

    public PollItemRow(Context context, PublicationId settings, PollQuestion pollQuestion, int pollType,
                       NetworkRequest queue) {
        this.context = context;
        poll = pollQuestion;
        this.settings = settings;
        this.queue = queue;

        setLeadingAdapter(new PollQuestionAdapter(R.layout.layout_poll_header, pollQuestion.getLang()));
        setHasStableIds(true);
        switch (pollType) {
            case 0:
            case 1:
                setTrailingAdapter(buildActivePoll(pollType));
                break;
            case 2:
                setTrailingAdapter(buildOldPoll());
                break;

        }
    }

    /**
     * This relies on build order: options at index 0, votes at index 1. It is only meaningful for
     * active polls, because for old polls index 1 holds a PollTotalVotesAdapter.
     */
    private PollVotesAdapter getVotesAdapter() {
        if (getTrailingAdapter() instanceof BaseDetailAdapter)
            return (PollVotesAdapter) ((BaseDetailAdapter) getTrailingAdapter()).getAdapterAt(1);
        return null;
    }

    private PollOptionAdapter getOptionsAdapter() {
        if (getTrailingAdapter() instanceof BaseDetailAdapter)
            return (PollOptionAdapter) ((BaseDetailAdapter) getTrailingAdapter()).getAdapterAt(0);
        return null;
    }

    private void showVoteError() {
        AppUtils.showToastText(context, MasterFeedManager.
                getFeedState(context).getVoteFailedMessage());
        getVotesAdapter().setState(0);
    }

    private void trackPollEvent(String eventType) {
        final String label = eventType + "-" + poll.getLang();
        AnalyticsTracker.trackEventWithCategory(context, "Polls", "Tap", label);
    }

    /**
     * Any network failure shows the failure toast and resets the vote buttons to state 0.
     */
    @Override
    public boolean isErrorHandled(VolleyRequest request, VolleyError error) {
        showVoteError();
        return true;
    }

    @Override
    public boolean isResponseHandled(VolleyRequest request, NetworkResponse response, Object obj) {
        // A vote counts only when the response lists this poll id (case-insensitive) with status
        // "successfully". A response of any other type returns true without any change.
        if (obj == null) {
            showVoteError();
            return false;
        }
        if (obj instanceof PollResponse) {
            boolean foundCurrentPoll = false;
            PollResponse pollResponse = (PollResponse) obj;
            for (PollQuestion pollQuestion : pollResponse.getPollList()) {
                if (poll.getPollId().equalsIgnoreCase(pollQuestion.getPollId())) {
                    if ("successfully".equalsIgnoreCase(pollQuestion.getStatus())) {
                        final PollOptionAdapter optionAdapter = getOptionsAdapter();
                        final PollVotesAdapter votesAdapter = getVotesAdapter();

                        // The prompt is set before setState, because only setState notifies and
                        // the rebind must carry the new count.
                        optionAdapter.setPollType(2);
                        votesAdapter.setPrompt(pollQuestion.getTotalCount());
                        votesAdapter.setState(2);

                        VotesManager.getInstance(context).recordVote(poll.getPollId());
                        AppUtils.showToastText(context, MasterFeedManager.
                                getFeedState(context).getVoteSuccessMessage());
                        trackPollEvent("Vote");
                        foundCurrentPoll = true;
                        break;
                    }
                }
            }
            if (!foundCurrentPoll) {
                showVoteError();
            }
        }
        return true;
    }

    @Override
    public void onVotesButtonClicked() {
        final PollOptionAdapter option = getOptionsAdapter();
        final int pollType = option.getPollType();
        // Type 2 (results) goes back to option picking. Type 1 submits the selected option or asks
        // for one. Type 0 does nothing.
        if (pollType == 2) {
            option.setPollType(1);
        } else if (pollType == 1) {
            if (!TextUtils.isEmpty(option.getSelectedOptionId())) {
                submitVote(option.getSelectedOptionId());
            } else {
                getVotesAdapter().setState(0);

                AppUtils.showToastText(context, MasterFeedManager.
                        getFeedState(context).getSelectOptionMessage());
            }
        }
    }

    @Override
    public void onResultClicked() {
        final PollOptionAdapter optionAdapter = getOptionsAdapter();
        // Switching to results and the "Result" event happen only on an actual change.
        if (optionAdapter.getPollType() != 2) {
            optionAdapter.setPollType(2);
            trackPollEvent("Result");
        }
    }

    public BaseDetailAdapter buildActivePoll(int pollType) {
        BaseDetailAdapter baseDetailAdapter = new BaseDetailAdapter();

        // Type 1 lays options out in two columns and type 0 in one.
        int spanCount = pollType == 1 ? 2 : 1;
        if (poll.getOptions() != null && poll.getOptions().size() > 0) {
            final PollOptionAdapter optionsAdapter = new PollOptionAdapter(R.layout.layout_active_poll_option,
                    spanCount);
            optionsAdapter.replaceAll(poll.getOptions());
            baseDetailAdapter.addAdapter(optionsAdapter);
            baseDetailAdapter.addAdapter(new PollVotesAdapter(this,
                    settings, poll.getTotalCount(), pollType));
            return baseDetailAdapter;
        }
        return null;
    }

    public BaseDetailAdapter buildOldPoll() {
        if (poll.getOptions() != null && poll.getOptions().size() > 0) {
            BaseDetailAdapter baseDetailAdapter = new BaseDetailAdapter();

            // Old polls always use two columns.
            final PollOptionAdapter optionsAdapter = new PollOptionAdapter(R.layout.layout_old_poll_option, 2);
            optionsAdapter.replaceAll(poll.getOptions());
            baseDetailAdapter.addAdapter(optionsAdapter);
            baseDetailAdapter.addAdapter(new PollTotalVotesAdapter(settings, poll.getTotalCount()));
            return baseDetailAdapter;
        }
        return null;
    }

    @Override
    protected int computeSpanSize(int item, int spanCount) {
        // Every row spans the full width.
        return spanCount;
    }

    protected void submitVote(String pollOption) {

        // optionsUrl is a template that must be set through setOptionsUrl first. For example,
        // "...?o=<PRadio>&p=<txtPolliD>" with option "3" and poll "77" becomes "...?o=3&p=77".
        // When it is empty, no request is sent.
        String optionUrl = optionsUrl;
        if (!TextUtils.isEmpty(optionUrl)) {
            optionUrl = optionUrl.replace("<PRadio>", pollOption);
            optionUrl = optionUrl.replace("<txtPolliD>", poll.getPollId());
            final ByteBodyModelRequest<?> request = new ByteBodyModelRequest<>(PollResponse.class,
                    optionUrl, 1, this, this);
            // The request sends an empty body, is never cached, retries once and is queued at
            // immediate priority.
            request.setRetryCount(1);
            request.setPriority(VolleyRequest.Priority.IMMEDIATE);
            request.setShouldCache(false);
            request.setBody(new byte[0]);
            queue.addWithRetryPolicy(request);
        } else {
            AppUtils.showToastText(context, MasterFeedManager.
                    getFeedState(context).getVoteFailedMessage());
        }
    }

    public void setOptionsUrl(String optionsUrl) {
        this.optionsUrl = optionsUrl;
    }


}
