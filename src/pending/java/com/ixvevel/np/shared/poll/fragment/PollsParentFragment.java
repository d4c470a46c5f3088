package com.ixvevel.np.shared.poll.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.core.widget.SwipeControlledViewPager;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.ads.fragment.NewsAdFragment;
import com.ixvevel.np.shared.ads.fragment.ScreenFragmentFactory;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;

/**
 * Hosts two pages, active polls and old polls, in a pager whose swiping is turned off, so the two
 * tab labels are the only way to switch pages.
 */
public class PollsParentFragment extends NewsAdFragment {
    /**
     * Pager positions for the two tabs. They are used as case labels in the adapter, so they must
     * stay compile-time constants that match getCount().
     */
    public final int activeTab = 0;
    public final int oldTab = 1;
    private String sectionName;
    private String sectionNameEng;
    private String sectionId;
    private String sectionUrl;
    private boolean showFirstPollVote;
    private PublicationId config;
    private boolean fromHome;

    @Override
    protected void onPostCreateView(NewsAdHolder holder, Bundle savedInstanceState) {
        super.onPostCreateView(holder, savedInstanceState);

        // config is set in onCreate, which runs before the view is created, so it is never read
        // here before it has been set.
        AppUtils.showFragmentMessage(this, MasterFeedManager.getFeedState(getActivity()).getPollsMessage(), config.languageId);
        initViews();
    }

    /**
     * Reuses the existing adapter if one is already set, so a second call does not build the child
     * fragments again.
     */
    private void setupViewPager() {
        PollsPagerAdapter pagerAdapter = getPagerAdapter();
        if (pagerAdapter == null) {
            pagerAdapter = new PollsPagerAdapter(getChildFragmentManager());
        }

        setPagerAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        // Returns when the fragment has no activity, because the tab styling and the feed lookups
        // below need it.
        if (getActivity() == null) {
            return;
        }
        styleTabs();
        setupViewPager();
        hideNetworkError();
    }

    private void trackTap(String to) {
        AnalyticsTracker.trackEventWithCategory(getActivity(), "Polls", "Tap", to);
    }
    /**
     * Sets the starting look, with the active tab selected. This must match the page the pager
     * shows first, which is position 0.
     */
    private void styleTabs() {
        PollsViewHolder vHolder = getViewHolder();
        if (vHolder == null) {
            return;
        }
        // Called only for what it does to the feed manager. Its return value is not used.
        MasterFeedManager.getMasterManager(vHolder.activeTabView.getContext());
        String activeTabTitle = MasterFeedManager.getFeedState(getActivity()).getActiveTabTitle();
        String oldTabTitle = MasterFeedManager.getFeedState(getActivity()).getOldTabTitle();

        vHolder.activeTabView.setText(activeTabTitle);
        vHolder.activeTabView.setTextColor(Color.BLACK);
        vHolder.activeTabView.setBackgroundResource(R.drawable.bg_poll_filled_left);

        vHolder.oldTabView.setText(oldTabTitle);
        vHolder.oldTabView.setBackgroundColor(Color.TRANSPARENT);
        vHolder.oldTabView.setTextColor(Color.parseColor("#95989A"));
    }

    @Override
    protected PollsViewHolder createViewHolder(View fragmentView) {

        return new PollsViewHolder(fragmentView, R.id.viewPager);
    }

    @Override
    public PollsViewHolder getViewHolder() {
        return (PollsViewHolder) super.getViewHolder();
    }

    @Override
    public PollsPagerAdapter getPagerAdapter() {
        return (PollsPagerAdapter) super.getPagerAdapter();
    }

    @Override
    protected boolean hasBackButton() {
        return !fromHome;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_parent_polls;
    }

    public class PollsViewHolder extends NewsAdHolder {

        private final LanguageFontTextView activeTabView;
        private final LanguageFontTextView oldTabView;

        public PollsViewHolder(View fragmentView, int res) {
            super(fragmentView, res);
            activeTabView = (LanguageFontTextView) fragmentView.findViewById(R.id.tv_active_polls);
            oldTabView = (LanguageFontTextView) fragmentView.findViewById(R.id.tv_old_polls);
            activeTabView.setLanguage(config.languageId);
            oldTabView.setLanguage(config.languageId);
            if (pager instanceof SwipeControlledViewPager) {
                ((SwipeControlledViewPager) pager).setSwipeDisabled(true);
            }
            // The toolbar is hidden when the screen is opened from home. hasBackButton() is tied
            // to the same flag.
            toolbar.setVisibility(fromHome ? View.GONE : View.VISIBLE);
            // Keeps both pages in memory, so switching tabs does not rebuild either poll list.
            pager.setOffscreenPageLimit(2);

            // Clicks on both tab labels go to the fragment's onClick, which tells them apart by
            // comparing the view.
            oldTabView.setOnClickListener(PollsParentFragment.this);
            activeTabView.setOnClickListener(PollsParentFragment.this);
        }
    }

    private class PollsPagerAdapter extends FragmentPagerAdapter {
        public PollsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return createPollFragment(position);
        }

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Each page gets the same section arguments. Only the screen key differs, either active or
         * old.
         */
        private BaseFragment<?> createPollFragment(int position) {
            Bundle bundle = new Bundle();
            bundle.putString("screenPath", getFragmentName());
            bundle.putString("sectionUrl", sectionUrl);
            bundle.putBoolean("show_first_poll_vote", showFirstPollVote);
            bundle = BundleBuilder.putEdition(bundle, config);

            // getArguments() is read with no null check, so the parent fragment must always be
            // given arguments.
            bundle.putString("extra_id", getArguments().getString("extra_id"));
            bundle.putString("sectionID", sectionId);
            bundle.putString("sectionName", sectionName);
            bundle.putString("sectionNameEng", sectionNameEng);
            switch (position) {
                case activeTab:
                    return ScreenFragmentFactory.fromContext(getActivity()).createFragment("polls_active", bundle);
                case oldTab:
                    return ScreenFragmentFactory.fromContext(getActivity()).createFragment("polls_old", bundle);
            }
            // Only reached for a position outside 0 and 1. getCount() of 2 keeps this from
            // happening.
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch restyles both tabs and then jumps to the page without animation. A tap on
        // any other view is passed to the superclass.
        if (v == getViewHolder().activeTabView) {
            LanguageFontTextView textView = (LanguageFontTextView) v;
            textView.setTextColor(Color.parseColor("#000000"));
            v.setBackgroundResource(R.drawable.bg_poll_filled_left);

            getViewHolder().oldTabView.setBackgroundColor(Color.TRANSPARENT);
            getViewHolder().oldTabView.setTextColor(Color.parseColor("#95989A"));

            getViewHolder().pager.setCurrentItem(0, false);

        } else if (v == getViewHolder().oldTabView) {
            LanguageFontTextView textView = (LanguageFontTextView) v;
            textView.setTextColor(Color.parseColor("#000000"));
            v.setBackgroundResource(R.drawable.bg_poll_filled_right);

            getViewHolder().activeTabView.setBackgroundColor(Color.TRANSPARENT);
            getViewHolder().activeTabView.setTextColor(Color.parseColor("#95989A"));

            getViewHolder().pager.setCurrentItem(1, false);
            // Only the old-polls tap is sent to analytics. A tap on the active tab is not tracked.
            trackTap("OldPolls");

        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sectionName = getArguments().getString("sectionName");
        sectionNameEng = getArguments().getString("sectionNameEng");
        config = BundleBuilder.getEdition(getArguments());
        sectionUrl = getArguments().getString("sectionUrl");
        showFirstPollVote = getArguments().getBoolean("show_first_poll_vote");
        fromHome = getArguments().getBoolean("isFromHome");
        // A non-empty ad code takes the place of sectionID. This value is used both for loading
        // ads and as the child fragments' section id.
        String adCode = getArguments().getString("sectionAdCde");
        sectionId = TextUtils.isEmpty(adCode) ? getArguments().getString("sectionID") : adCode;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ads are reloaded on every resume, so they refresh each time the user comes back to this
        // screen.
        loadAdInternal(sectionId, sectionNameEng, 5);
    }

}
