/*
 * Shows the active polls plus two ad rows in a two-column grid. onLoadData first loads the app
 * config to get the poll submission url, then requests the poll list for the current language. The
 * response arrives in onResponseReceived, and showPolls builds one row per poll, then appends the
 * organic and paid ad rows. The poll named by the extra_id argument sets the page name and a saved
 * scroll position, which is applied a second after the adapter is set. The flags pollsLoaded and
 * adRequested keep the poll and ad requests from repeating; resetState clears only the ad flag.
 */
package com.ixvevel.np.shared.poll.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.colombia.android.service.ItemResponse;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.core.fragment.RecyclerFragment.RecyclerHolder;
import com.ixvevel.np.data.model.ads.AdConfig;
import com.ixvevel.np.data.model.poll.PollQuestion;
import com.ixvevel.np.data.model.poll.PollResponse;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AdsManager;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.VotesManager;
import com.ixvevel.np.shared.ads.fragment.BaseAdFragment;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;
import com.ixvevel.np.shared.poll.adapter.PollAdAdapter;
import com.ixvevel.np.shared.poll.adapter.PollItemRow;
import com.ixvevel.np.shared.ui.ads.AdListener2;
import com.ixvevel.np.shared.ui.ads.AdRequest2;
import com.ixvevel.np.shared.ui.ads.AdSourceCallback;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.NavigationHelper;

import com.calvebex.tracking.appsflyer.AppsFlyerTracker;

import app.request.JsonBodyModelRequest;

import java.util.ArrayList;

public class ActivePollsFragment extends BaseAdFragment {

	private BaseDetailAdapter pollAdapter;
	private String sectionUrl;
	private String sectionName;
	private boolean pollsLoaded;
	private PollAdAdapter organicAdRow;
	private PollAdAdapter paidAdRow;
	/**
	 * Set once ads are requested, so later calls to loadAdsIfNeeded return early; resetState
	 * clears it.
	 */
	private boolean adRequested;
	private String pageName;
	/**
	 * Adapter position of the poll named by extraId; 0 means no scroll is pending.
	 */
	private int scrollPosition = 0;
	private String extraId;
	/**
	 * Read from show_first_poll_vote, with a default of true; it decides the display type of the
	 * poll matched by extraId when that poll has not been voted on.
	 */
	private boolean showFirstPollVote = true;
	private String configKey;


	private void loadAds(String adsUrl) {
		if (TextUtils.isEmpty(adsUrl)) {
			return;
		}
		AdsManager adsManager = AdsManager.getInstance(getActivity());
		AdRequest2 adRequest = adsManager.resolveAd(getAdManager(), 1, 0);

		adRequest.setAdUnitId(adsUrl);
		adRequest.setSection(sectionName);

		adsManager.showAd(getActivity(), getAdManager(), adRequest, new AdListener2() {

			@Override
			public void onAdLoaded(AdSourceCallback sourceCallback, Object endUrlObject) {

				// Only an ItemResponse carries items for the rows; the organic and paid lists each
				// go to their own row, and an empty or missing list leaves that row unbound.
				if (endUrlObject instanceof ItemResponse) {
					ItemResponse resp = (ItemResponse) endUrlObject;
					String feedRegion = MasterFeedManager.getRegion(getActivity());

					if (resp.getOrganicItems() != null && resp.getOrganicItems().size() > 0) {
						// The rows exist only after showPolls has run, hence the null checks.
						if (organicAdRow != null) {
							organicAdRow.bindAds(feedRegion, resp, resp.getOrganicItems());
						}
					}
					if (resp.getPaidItems() != null && resp.getPaidItems().size() > 0) {
						if (paidAdRow != null) {
							paidAdRow.bindAds(feedRegion, resp, resp.getPaidItems());
						}
					}
				}
			}

			@Override
			public void onAdFailed(AdSourceCallback sourceCallback, int errorCode) {

			}

			@Override
			public void onItemClicked(Object endUrlObject) {
				NavigationHelper.openAdItem(getAdManager(), endUrlObject);
			}

		});
	}

	private void createAdapter() {
		pollAdapter = new BaseDetailAdapter();
	}

	private void scrollToSavedPosition() {
		// The position is cleared after scrolling so that a later call does not jump again; if the
		// view holder is gone, the scroll stays pending.
		if (scrollPosition > 0) {
			if (getViewHolder() != null && getViewHolder().getRecyclerView() != null) {
				getViewHolder().getRecyclerView().scrollToPosition(scrollPosition);
				scrollPosition=0;
			}

		}
	}

	@Override
	public void resetState() {
		super.resetState();
		adRequested = false;
	}

	@Override
	protected void onLoadData() {
		super.onLoadData();
		// Polls are requested only after the config arrives, because each row needs the submission
		// url from it.
		fetchConfig();
	}

	@Override
	protected RecyclerHolder createViewHolder(View root) {
		return new ActivePollsViewHolder(root, R.id.recyclerView);
	}

	private class ActivePollsViewHolder extends AdViewHolder {

		private final View progressBar;
		private final LanguageFontTextView emptyText;

		public ActivePollsViewHolder(View root, int id) {
			super(root, id);
			progressBar = root.findViewById(R.id.progressBar);
			emptyText = (LanguageFontTextView) root.findViewById(R.id.tv_no_active_polls);
		}

		@Override
		protected RecyclerView.LayoutManager createLayoutManager(Context context) {
			GridLayoutManager layoutManager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
			// Span sizes for each row come from the adapter's lookup over the two columns.
			layoutManager.setSpanSizeLookup(pollAdapter.createSpanSizeLookup(layoutManager.getSpanCount()));
			return layoutManager;
		}

	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_active_polls;
	}

	@Override
	protected void bindViewHolder(AdViewHolder holder, Bundle savedInstanceState) {
		// The progress bar starts visible until data or an error arrives.
		super.bindViewHolder(holder, savedInstanceState);
		((ActivePollsViewHolder) holder).progressBar.setVisibility(View.VISIBLE);

	}

	@Override
	public void onItemClick(int position, RecyclerView.ViewHolder holder, View view,
							RecyclerView parentRecyclerView) {

	}

	@Override
	protected void onRequestFailed(VolleyError volleyError) {
		super.onRequestFailed(volleyError);
		// Passing true hides the progress bar before the network error is shown.
		setProgressVisible(true);
		showNetworkError();

	}

	/**
	 * Reads the section url, the poll id to open and the section name from the arguments.
	 */
	private void readArguments(Bundle bundle) {
		if (bundle == null) {
			return;
		}
		sectionUrl = bundle.getString("sectionUrl");
		// Missing keys leave the other fields null; the url is read with no default, so loadPolls
		// needs the sectionUrl argument.
		showFirstPollVote = bundle.getBoolean("show_first_poll_vote", true);
		extraId = bundle.getString("extra_id");
		sectionName = bundle.getString("sectionNameEng");

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readArguments(getArguments());
		createAdapter();
	}

	private void loadPolls() {
		// The substituted url is stored back into sectionUrl, so later calls find no placeholder
		// and keep the first language id.
		sectionUrl = sectionUrl.replace("<langId>",
				String.valueOf(publicationId.languageId));
		VolleyRequest request = new JsonBodyModelRequest<>(PollResponse.class, sectionUrl, this, this);
		request.setShouldCache(false);
		request.setMaxRetries(1);
		getRequestManager().addRequest(request, request.getRetryPolicy());
	}

	@Override
	protected void onResponseReceived(NetworkResponse networkResponse, Object response) {
		if (response instanceof PollResponse) {
			// The flag is set before showing, so that trackPageView, which needs it, fires from
			// within showPolls.
			pollsLoaded = true;
			showPolls((PollResponse) response);
		}
		super.onResponseReceived(networkResponse, response);
	}

	/**
	 * Shows the active polls found.
	 */
	public void showPolls(PollResponse pollResponse) {
		ArrayList<PollQuestion> pollQuestions = pollResponse.getActivePolls();
		// Rows are rebuilt from scratch on every response, so a repeated response does not
		// duplicate them.
		pollAdapter.clearAdapters();
		if (pollQuestions != null && pollQuestions.size() > 0) {
			setProgressVisible(true);
			((ActivePollsViewHolder) getViewHolder()).emptyText.setVisibility(View.GONE);
			if (TextUtils.isEmpty(extraId)) {
				// Without a target poll, the page name comes from the first poll's language.
				pageName = pollQuestions.get(0).getLang();
			}
			for (int index = 0; index < pollQuestions.size(); index++) {
				final PollQuestion pollQuestion = pollQuestions.get(index);
				boolean pollVoted = VotesManager.getInstance(getActivity()).hasVoted(pollQuestion.getPollId());
				// The target poll is matched by id, ignoring case; only this poll can get display
				// type 1, when show_first_poll_vote is false and the poll has not been voted on.
				if (!TextUtils.isEmpty(extraId) && extraId.equalsIgnoreCase(pollQuestion.getPollId())) {
					pageName = pollQuestion.getLang();
					if (index == 0) {
						//Poll id match at first position
						scrollPosition = 0;
					} else {
						// The item count before this row is added is the first position the row
						// will take; for example, two items already added gives position 2.
						scrollPosition = pollAdapter.getItemCount();
					}
					PollItemRow item;
					if (pollVoted) {
						item = new PollItemRow(getActivity(), publicationId, pollQuestion, 2, getRequestManager());
						pollAdapter.addAdapter(item);
						item.setOptionsUrl(configKey);

					} else {
						if (!showFirstPollVote) {
							item = new PollItemRow(getActivity(), publicationId, pollQuestion, 1, getRequestManager());
							pollAdapter.addAdapter(item);
							item.setOptionsUrl(configKey);
						} else {
							item = new PollItemRow(getActivity(), publicationId, pollQuestion, 0, getRequestManager());
							pollAdapter.addAdapter(item);
							item.setOptionsUrl(configKey);
						}
					}
				} else {
					PollItemRow item;
					// Polls already voted on get display type 2, and all others get type 0.
					if (pollVoted) {
						item = new PollItemRow(getActivity(), publicationId, pollQuestion, 2, getRequestManager());
					} else {
						item = new PollItemRow(getActivity(), publicationId, pollQuestion, 0, getRequestManager());
					}
					pollAdapter.addAdapter(item);
					item.setOptionsUrl(configKey);
				}
			}
			// The two ad rows always come after every poll row, and loadAds later binds their
			// items.
			organicAdRow = new PollAdAdapter(10007, publicationId);
			paidAdRow = new PollAdAdapter(10008, publicationId);

			pollAdapter.addAdapter(organicAdRow);
			pollAdapter.addAdapter(paidAdRow);
			loadAdsIfNeeded();
			setRecyclerAdapter(pollAdapter);
			trackPageView();
			// The saved scroll runs 1000 ms later on the fragment's handler, after the adapter is
			// attached.
			getHandler().postDelayed(() -> scrollToSavedPosition(), 1000);


		} else {
			// With no active polls, the progress bar is hidden and the empty text from the feed
			// state is shown.
			setProgressVisible(true);
			if (getViewHolder() != null) {
				((ActivePollsViewHolder) getViewHolder()).emptyText.setText(MasterFeedManager.getFeedState(getActivity()).getNoActivePollsText());
				((ActivePollsViewHolder) getViewHolder()).emptyText.setVisibility(View.VISIBLE);
			}
		}

	}

	private void fetchConfig() {
		// A non-empty configKey means the config was already loaded, so repeated onLoadData calls
		// make no new request.
		if (!TextUtils.isEmpty(configKey)) {
			return;
		}
		MasterFeedManager mf = MasterFeedManager.getMasterManager(getActivity());
		mf.loadFeed(new AdConfigListener() {
			@Override
			public void onRootFeedLoaded(AppConfig config) {
				configKey = config.getUrls().getPollSubmissionApi();
				// Passing false shows the progress bar while the poll request runs.
				if (!pollsLoaded) {
					loadPolls();
					setProgressVisible(false);
				}
			}

			@Override
			public void onRootFeedError(VolleyError error) {
				setProgressVisible(true);
				showNetworkError();
			}
		});
	}

	private void setProgressVisible(boolean visible) {
		// true sets the bar to GONE, hiding it, and false makes it VISIBLE.
		if (getViewHolder() != null) {

			((ActivePollsViewHolder) getViewHolder()).progressBar.setVisibility(visible ? View.GONE : View.VISIBLE);
		}
	}

	private void loadAdsIfNeeded() {
		try {
			if (adRequested || isNotReady())
				return;
			// The flag is set before the slot lookup, so a missing ad slot is not looked up again
			// until resetState.
			adRequested = true;

			AdConfig adConfig = MasterFeedManager.getAdsConfig(getActivity()).getSectionSlot(sectionName, "polls");
			if (adConfig == null) {
				return;
			}
			loadAds(adConfig.getPrimaryAdCode());
		} catch (Exception e) {
			AppLogger.printException(e);
		}
	}

	private void trackPageView() {
		// Nothing is tracked until polls have loaded, so a resume before the response sends no
		// page view.
		if (getActivity() == null || !pollsLoaded) {
			return;
		}
		AnalyticsTracker.trackEvent(getActivity(), "/Poll/ActivePolls/" + pageName);
		AppsFlyerTracker.getInstance(getActivity().getApplicationContext()).trackEvent("all." + sectionName + ".viewed");
	}

	@Override
	protected void setResumed(boolean resumed) {
		super.setResumed(resumed);
		if (resumed) {
			trackPageView();
			// On resume, the bar is hidden only when the adapter already has rows.
			if (getRecyclerAdapter() != null && getRecyclerAdapter().getItemCount() > 0) {
				setProgressVisible(true);
			}
		}
	}

}
