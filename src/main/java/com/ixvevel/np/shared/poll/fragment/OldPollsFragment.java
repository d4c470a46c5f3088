/*
 * Shows polls that are no longer active, plus two ad rows, in a two-column grid. onCreate reads
 * the edition, url and section name from the arguments, and onLoadData requests the poll list only
 * while no response is stored. onResponseReceived keeps the response and builds the rows in
 * showPolls. Ads are requested after the rows exist, and adsRequested limits that to once until
 * resetState clears it. Unlike the active list, no app config is loaded first, and the page view
 * is tracked on every resume.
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
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AdsManager;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ads.fragment.BaseAdFragment;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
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

public class OldPollsFragment extends BaseAdFragment {

	private BaseDetailAdapter pollAdapter;
	private String sectionUrl;
	private PollResponse pollsResponse;
	private String sectionName;
	private PollAdAdapter organicAdRow;
	private PollAdAdapter paidAdRow;
	/**
	 * Guards loadAdsIfNeeded so that ads are requested once per state; resetState clears it.
	 */
	private boolean adsRequested;
	/**
	 * Edition from the arguments; its language id fills the url placeholder.
	 */
	private PublicationId edition;

	@Override
	protected RecyclerHolder createViewHolder(View root) {
		return new OldPollsViewHolder(root, R.id.recyclerView);
	}

	private class OldPollsViewHolder extends AdViewHolder {

		private final View progressBar;
		private final LanguageFontTextView emptyText;

		public OldPollsViewHolder(View root, int id) {
			super(root, id);
			progressBar = root.findViewById(R.id.progressBar);
			emptyText = (LanguageFontTextView) root.findViewById(R.id.tv_no_old_polls);

		}

		@Override
		protected RecyclerView.LayoutManager createLayoutManager(Context context) {
			GridLayoutManager layoutManager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
			// The adapter decides how many of the two columns each row spans.
			layoutManager.setSpanSizeLookup(pollAdapter.createSpanSizeLookup(layoutManager.getSpanCount()));
			return layoutManager;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_old_polls;
	}

	@Override
	protected void bindViewHolder(AdViewHolder holder, Bundle savedInstanceState) {
		// The progress bar starts visible until the response or an error arrives.
		super.bindViewHolder(holder, savedInstanceState);
		((OldPollsViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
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

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fragment's ad manager is reset whenever the hosting activity is created.
		getAdManager().reset();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		edition = BundleBuilder.getEdition(getArguments());
		// getArguments must not be null here; sectionUrl and edition must be present before
		// loadPolls.
		sectionUrl = getArguments().getString("sectionUrl");
		sectionName = getArguments().getString("sectionNameEng");
		pollAdapter = new BaseDetailAdapter();
	}

	private void loadPolls() {
		requestPolls();

	}

	@Override
	public void onResume() {
		super.onResume();
		// On every resume the progress bar is hidden, since setProgressVisible(true) sets it to
		// GONE.
		setProgressVisible(true);
	}

	private void requestPolls() {
		// The substituted url is stored back, so a second request finds no placeholder and reuses
		// the first language id; edition must be non-null here.
		sectionUrl = sectionUrl.replace("<langId>", String.valueOf(edition.languageId));
		VolleyRequest request = new JsonBodyModelRequest<>(PollResponse.class, sectionUrl, this, this);
		request.setShouldCache(false);
		request.setMaxRetries(1);
		getRequestManager().addRequest(request, request.getRetryPolicy());
	}

	@Override
	protected void onResponseReceived(NetworkResponse networkResponse, Object response) {
		if (response instanceof PollResponse) {
			// onLoadData checks this stored response, so once it is set no further request is
			// made.
			pollsResponse = (PollResponse) response;
			showPolls();
		}
		super.onResponseReceived(networkResponse, response);
	}

	@Override
	protected void setResumed(boolean resumed) {
		super.setResumed(resumed);
		if (resumed) {
			// Unlike the active list, tracking here does not wait for data.
			trackPageView();
		}
	}

	/**
	 * Shows the old polls found.
	 */
	public void showPolls() {
		ArrayList<PollQuestion> pollQuestions = pollsResponse.getInactivePolls();
		// Rows are rebuilt from scratch on each call, so they are not duplicated.
		pollAdapter.clearAdapters();
		if (pollQuestions != null && pollQuestions.size() > 0) {

			for (final PollQuestion pollQuestion : pollQuestions) {
				setProgressVisible(true);
				// Only questions with an empty title become rows, built with display type 2, the
				// value the active list uses for polls already voted on.
				if (TextUtils.isEmpty(pollQuestion.getTitle())) {
					PollItemRow item = new PollItemRow(getActivity(), edition, pollQuestion, 2, getRequestManager());
					pollAdapter.addAdapter(item);

				} else if (!TextUtils.isEmpty(pollQuestion.getTitle()) && "ad".equalsIgnoreCase(pollQuestion.getTitle())) {

				}
			}

			// The organic and paid ad rows always follow the poll rows, and loadAds later fills
			// them.
			organicAdRow = new PollAdAdapter(10007, edition);
			paidAdRow = new PollAdAdapter(10008, edition);

			pollAdapter.addAdapter(organicAdRow);
			pollAdapter.addAdapter(paidAdRow);
			loadAdsIfNeeded();
			setRecyclerAdapter(pollAdapter);

		} else {
			// With no old polls, the bar is hidden and the empty text from the feed state is
			// shown.
			setProgressVisible(true);
			if (getViewHolder() != null) {
				((OldPollsViewHolder) getViewHolder()).emptyText.setText(MasterFeedManager.getFeedState(getActivity()).getNoOldPollsText());
				((OldPollsViewHolder) getViewHolder()).emptyText.setVisibility(View.VISIBLE);
			}
		}

	}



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

				if (endUrlObject instanceof ItemResponse) {
					ItemResponse resp = (ItemResponse) endUrlObject;

					// Only an ItemResponse is handled; each non-empty list, organic or paid, is
					// bound to its own row along with the current region.
					if (resp.getOrganicItems() != null && resp.getOrganicItems().size() > 0) {
						if (organicAdRow != null) {
							organicAdRow.bindAds(MasterFeedManager.getRegion(getActivity()), resp, resp.getOrganicItems());
						}
					}
					if (resp.getPaidItems() != null && resp.getPaidItems().size() > 0) {
						if (paidAdRow != null) {
							paidAdRow.bindAds(MasterFeedManager.getRegion(getActivity()), resp, resp.getPaidItems());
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

	private void loadAdsIfNeeded() {
		// The flag is set before the slot lookup, so a missing slot is not tried again until
		// resetState; unlike the active list, there is no exception handling here.
		if (getActivity() == null || adsRequested)
			return;

		adsRequested = true;

		AdConfig adConfig = MasterFeedManager.getAdsConfig(getActivity()).getSectionSlot(sectionName, "polls");
		if (adConfig == null) {
			return;
		}
		loadAds(adConfig.getPrimaryAdCode());

	}

	@Override
	public void resetState() {
		super.resetState();
		adsRequested = false;
	}

	private void setProgressVisible(boolean visible) {
		// true sets the bar to GONE, hiding it, and false makes it VISIBLE.
		if (getViewHolder() != null) {
			((OldPollsViewHolder) getViewHolder()).progressBar.setVisibility(visible ? View.GONE : View.VISIBLE);
		}
	}

	private void trackPageView() {
		if (getActivity() == null) {
			return;
		}
		// The page path is fixed, with no per-poll name.
		AnalyticsTracker.trackEvent(getActivity(), "/Poll/OldPolls");
		AppsFlyerTracker.getInstance(getActivity().getApplicationContext()).trackEvent("all." + sectionName + ".viewed");

	}

	@Override
	protected void onLoadData() {
		super.onLoadData();
		// A stored response means the polls have already loaded, so only the first load requests
		// them and shows the progress bar.
		if (pollsResponse == null) {
			loadPolls();
			setProgressVisible(false);

		}
	}

}
