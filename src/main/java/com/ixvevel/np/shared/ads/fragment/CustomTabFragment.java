/*
 * Hosts a Chrome Custom Tab for a URL passed in its arguments and shows no content of its own.
 * onCreate reads the game title, URL and orientation flag and creates a CustomTabsHelper with this
 * fragment as its listener. Each onStart binds the helper with a callback that turns tab
 * navigation events into analytics events. launchUrl marks the fragment as launched and opens the
 * URL, and any later onStart sees that mark, restores portrait and finishes the host activity.
 * onDestroy releases the helper and clears its listener.
 */
package com.ixvevel.np.shared.ads.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.browser.customtabs.CustomTabsCallback;

import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ads.fragment.web.CustomTabsHelper;
import com.ixvevel.np.shared.utils.AnalyticsTracker;

public class CustomTabFragment extends BaseFragment implements CustomTabsHelper.Listener {

    protected PublicationId publicationId;
    private String gameTitle;
    private String url;
    private boolean gameOrientation;
    private boolean orientationLocked;

    private boolean launched;
    private CustomTabsHelper customTabsHelper;

    /**
     * Changes orientation only when the arguments asked for game orientation. Before the first
     * request it acts only if the screen is not already landscape, and it then sets
     * orientationLocked so every later call applies the orientation unconditionally. For example,
     * in portrait the first call requests portrait and locks, while in landscape the first call
     * does nothing and leaves the lock unset. Failures are logged, not thrown.
     */
    private void applyOrientation(int orientation) {
        try {
            if (getActivity() != null) {
                if (gameOrientation) {
                    int currentOrient = getResources().getConfiguration().orientation;

                    if (orientationLocked) {
                        getActivity().setRequestedOrientation(orientation);
                    }else if (currentOrient != Configuration.ORIENTATION_LANDSCAPE) {
                        getActivity().setRequestedOrientation(orientation);
                        orientationLocked = true;
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    @Override
    protected ViewHolder createViewHolder(View view) {
        return new CustomTabViewHolder(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        applyOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is created here so that onStart, launchUrl and onDestroy can use it.
        customTabsHelper = new CustomTabsHelper();
        customTabsHelper.setListener(this);
        if (getArguments() != null) {
            publicationId = BundleBuilder.getEdition(getArguments());
            gameTitle = getArguments().getString("play_game_title");
            // The empty default makes launchUrl open nothing when no URL was passed, and
            // game_orientation defaulting to false leaves the orientation untouched.
            url = getArguments().getString("sectionUrl", "");
            gameOrientation = getArguments().getBoolean("game_orientation", false);
        }

    }

    @Override
    public void onDestroy() {
        // Release needs the activity, so with no activity attached the helper is neither released
        // nor detached.
        if (customTabsHelper != null && getActivity() != null) {
            customTabsHelper.release(getActivity());
            customTabsHelper.setListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            if (customTabsHelper != null) {
                customTabsHelper.bind(getActivity(), new CustomTabsCallback() {
                    @Override
                    public void onNavigationEvent(int navigationEvent, Bundle extras) {
                        super.onNavigationEvent(navigationEvent, extras);

                        // 5: tab shown, 3: navigation failed
                        if (navigationEvent == 5) {
                            trackScreenAndTitle();
                        }else if(navigationEvent == 3){
                            reportLoadFailure();
                        }
                    }
                });
            }
            // launched is set only by launchUrl, so once the tab has been opened, the next start
            // of this fragment ends the host activity.
            if (launched) {
                if (getActivity() != null) {
                    applyOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    getActivity().finish();
                }
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.empty_holder;
    }

    @Override
    public void launchUrl() {
        // Nothing is opened, and launched stays false, when the URL is empty or the helper is
        // missing.
        if (!TextUtils.isEmpty(url)) {
            if (customTabsHelper != null) {
                launched = true;
                customTabsHelper.openUrl(getActivity(), url);
            }
        }
    }

    @Override
    public void onCustomTabsDisconnected() {

    }

    private class CustomTabViewHolder extends ViewHolder {
        CustomTabViewHolder(View itemView) {
            super(itemView);
        }
    }

    private void reportLoadFailure() {
        if (!TextUtils.isEmpty(gameTitle) && getActivity() != null) {
            // The label starts with the current time in milliseconds, so 123 and "Chess" give
            // "123_Chess"; nothing is sent without a title.
            String label = System.currentTimeMillis() + "_" + gameTitle;
            AnalyticsTracker.trackEventWithCategory(getActivity(), "Games", "LoadFailChromeTabs", label);
        }
    }

    private void trackScreenAndTitle() {

        if (getActivity() != null) {
            String screenName = "";
            if (getArguments() != null) {
                // The screen path and title are joined with no separator, so "games/" and "Chess"
                // give "games/Chess"; no event is sent when the title is empty.
                screenName = getArguments().getString("screenPath");
                if (!TextUtils.isEmpty(gameTitle)) {
                    AnalyticsTracker.trackEvent(getActivity(), screenName + gameTitle);
                }
            }
        }
    }
}
