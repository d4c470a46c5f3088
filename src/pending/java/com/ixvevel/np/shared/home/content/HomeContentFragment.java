/*
 * Shows the home news list with six extra section adapters stacked ahead of the feed, loads each
 * section from the remote config, and reports the app launch at most once. A flag read from the
 * arguments lets the first prepared request, or the first failure of a request that is not a
 * ConfigRequest, report launch speed, call LaunchTimer.markStage(3) and maybe show a policy-update
 * snackbar; the flag is cleared at that point. After the feed loads a city snackbar may appear.
 * resetState pauses the refreshing sections and hides the banner before delegating.
 */
package com.ixvevel.np.shared.home.content;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.m;
import com.ixvevel.np.core.di.ServiceLocator;
import com.ixvevel.np.core.util.LaunchTimer;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.dottedline.RemoteConfig;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.shared.adcontrol.AppComponent;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.business.WebHomeAdapter;
import com.ixvevel.np.shared.city.CitySnackbar;
import com.ixvevel.np.shared.ui.consent.PolicyUpdateSnackbar;
import com.ixvevel.np.shared.breakingnews.BreakingNewsAdapter;
import com.ixvevel.np.shared.budget.BudgetTopWidget;
import com.ixvevel.np.shared.feed.paged.NewsListFragment;
import com.ixvevel.np.shared.requests.ConfigRequest;
import com.ixvevel.np.shared.ui.fragment.home.election.adapter.ElectionFeedLoader;
import com.ixvevel.np.shared.ui.fragment.home.election.home.ElectionHomeAdapter;
import com.ixvevel.np.shared.ui.fragment.home.election.panel.ElectionAutoRefreshAdapter;
import com.ixvevel.np.shared.utils.AppUtils;

public class HomeContentFragment extends NewsListFragment {

	/**
	 * Read from the "homeAppLaunchSend" argument and cleared once the launch is reported. While it is false, no launch
	 * report is made.
	 */
	private boolean homeAppLaunchSent;

	/**
	 * The sections are built in initFeedState, added to the adapter in addExtraHeaders and fed
	 * URLs in onSectionLoaded.
	 */
	private BreakingNewsAdapter firstSection;
	private ElectionAutoRefreshAdapter secondSection;
	private ElectionFeedLoader thirdSection;
	private BudgetTopWidget bannerSection;
	private ElectionHomeAdapter electionSection;
	private WebHomeAdapter adSection;

	@Override
	protected boolean isMultiRowEnabled() {
		return false;
	}

	@Override
	protected boolean shouldShowInlineAds() {
		return true;
	}

	@Override
	protected void onRequestFailed(VolleyError error) {
		super.onRequestFailed(error);
		if (homeAppLaunchSent && getActivity() != null
				&& !(error.a().i instanceof ConfigRequest)) {
			// Report the launch even when a non-config request fails
			deliverHomeAppLaunch(null);
		}
	}

	@Override
	protected void onRequestPrepared(m<?> resp) {
		super.onRequestPrepared(resp);

		deliverHomeAppLaunch(resp);
	}

	private void deliverHomeAppLaunch(m<?> resp) {
		// The flag is cleared before reporting, so later prepared or failed requests report
		// nothing; resp is null when reached through a failure.
		if (homeAppLaunchSent && getActivity() != null) {
			homeAppLaunchSent = false;
			AppComponent appComponent = (AppComponent) ServiceLocator.getInstance(getActivity());
			appComponent.getLaunchSpeedManager().reportAppLaunch(getActivity(), resp);
			LaunchTimer.markStage(3);
			showPolicyDialogIfUpdated();
		}
	}

	@Override
	protected void addExtraHeaders(BaseDetailAdapter adapter) {
		super.addExtraHeaders(adapter);
		adapter.addAdapter(firstSection);
		adapter.addAdapter(secondSection);
		adapter.addAdapter(thirdSection);
		adapter.addAdapter(electionSection);
		adapter.addAdapter(adSection);
		adapter.addAdapter(bannerSection);
	}

	@Override
	protected void initFeedState() {
		super.initFeedState();
		firstSection = new BreakingNewsAdapter(publicationId);
		secondSection = new ElectionAutoRefreshAdapter(publicationId, getRequestManager());
		thirdSection = new ElectionFeedLoader(publicationId, getRequestManager());
		electionSection = new ElectionHomeAdapter(publicationId);
		adSection = new WebHomeAdapter();
		bannerSection = new BudgetTopWidget(getActivity(), publicationId);
	}

	@Override
	protected void onExtraArgsRead(Bundle bundle) {
		super.onExtraArgsRead(bundle);
		// Defaults to false, so without the argument no launch report is made.
		homeAppLaunchSent = bundle.getBoolean("homeAppLaunchSend", false);

		// Chips are turned off for the home feed.
		showChips = false;
	}

	@Override
	protected void onFeedLoaded(AppConfig conf) {
		super.onFeedLoaded(conf);
		showFeedbackDialog();
	}

	/**
	 * Despite its name, this shows the city snackbar when AppUtils says the location reminder is
	 * due, and does nothing if the content view is missing.
	 */
	private void showFeedbackDialog() {
		try {
			if (AppUtils.shouldShowLocationWidgetReminder(getContext(), false)) {
				View rootView = getActivity().findViewById(android.R.id.content);
				if (rootView == null) {
					return;
				}
				new CitySnackbar(getSectionSlug(), getSectionName(), getRequestManager()).show(getActivity(), rootView);
			}
		} catch (Exception e) {
			// The snackbar is skipped on any failure
		}

	}

	@Override
	protected void onSectionLoaded(RemoteConfig config) {
		super.onSectionLoaded(config);
		// With no config or a fragment that is not ready, no section gets a URL.
		if (config == null || isNotReady()) {
			return;
		}
		firstSection.loadBreakingNews(config.getBreakingNewsUrl());
		secondSection.startRefresh(config.getLoksabhaElectionFeed(), publicationId);
		thirdSection.loadFeed(config.getAssemblyElectionFeed(), publicationId);
		electionSection.setSource(config.getElectionRootFeedUrl(), getRequestManager());
		bannerSection.setUrlAndLoad(config.getBudgetFeed(), publicationId);
		adSection.setUrl(config.getTopWebWidgetUrl());
	}

	@Override
	public void resetState() {
		// Each check covers a section that may still be null if initFeedState has not run; the
		// breaking-news and web sections are left as they are.
		if (secondSection != null) {
			secondSection.setPaused(true);
		}
		if (thirdSection != null) {
			thirdSection.setPaused(true);
		}
		if (electionSection != null) {
			electionSection.setPaused(true);
		}
		if (bannerSection != null)
			bannerSection.setHidden(true);
		super.resetState();
	}

	/**
	 * Shows the policy snackbar once per stored update value: it appears when the value is
	 * non-empty and differs, ignoring case, from the last value shown, and that value is then
	 * saved. For example, update t2 against shown t1 shows it and saves t2, so the next call
	 * skips.
	 */
	private void showPolicyDialogIfUpdated() {
		if (isNotReady()) {
			return;
		}
		SharedPreferences preferences = PrefsHelper.getPreferences(getActivity());
		String keyPolicyUpdateTimeLabel = "keyPolicyUpdateTimeStamp";
		String keyPolicyShowedTime = "keyPolicyShowedTimeStamp";

		String keyPolicyUpdateTimeValue = preferences.getString(keyPolicyUpdateTimeLabel, "");
		String policyShownTimeStampValue = preferences.getString(keyPolicyShowedTime, "");

		if (!TextUtils.isEmpty(keyPolicyUpdateTimeValue) && !keyPolicyUpdateTimeValue.equalsIgnoreCase(policyShownTimeStampValue)) {
			View rootView = getActivity().findViewById(android.R.id.content).getRootView();
			if (rootView == null) {
				return;
			}
			new PolicyUpdateSnackbar().show(getActivity(), rootView);
			preferences.edit().putString(keyPolicyShowedTime, keyPolicyUpdateTimeValue).apply();
		}
	}
}
