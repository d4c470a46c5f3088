/*
 * Base activity that themes its window from ThemeUtils, keeps the cube widget and MRec ad view in
 * step with the screen and the lifecycle, and rebuilds the visible fragment after settings change.
 * It listens to the app preferences: section and theme keys only set pending flags, and onResume
 * consumes them by reapplying the theme and swapping the content fragment for a fresh instance of
 * the same class. The lifecycle feeds updateCubeState with 0 on resume, 1 on stop and 2 in
 * onDestroyed. The activity is also the ActivityLifecycleListener that createActivityCallbacks
 * returns, and onStateReady and onDestroyed are the listener methods that act.
 */
package com.ixvevel.np.shared.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvevel.np.core.activity.ActivityCallbackDispatch;
import com.ixvevel.np.core.activity.ActivityLifecycleListener;
import com.ixvevel.np.core.activity.BaseActivity;
import com.ixvevel.np.core.base.EuRegion;
import com.ixvevel.np.core.base.NetworkComponent;
import com.ixvevel.np.core.base.SessionComponent;
import com.ixvevel.np.core.di.ActivityRouter;
import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.core.util.IntentUtils;
import com.ixvevel.np.networking.NetworkManager;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.CubeWidgetManager;
import com.ixvevel.np.shared.adcontrol.GdprConsentManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.adcontrol.ThemeUtils;
import com.ixvevel.np.shared.adcontrol.ViewTracker;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.waitingdialog.WaitingDialogFragment;
import com.ixvevel.np.shared.web.FragmentHelper;
import com.ixvevel.np.shared.appupdate.AppUpdateManager;
import com.ixvevel.np.shared.lifecycle.ActivityStateManager;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.ads.MrecPlusLayout;
import com.ixvevel.np.shared.ui.fragment.home.cube.CubeWidgetContainer;
import com.ixvevel.np.shared.utils.NavigationHelper;

public class BaseDeeplinkActivity extends BaseActivity implements
        ActivityLifecycleListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Mode last applied by applyTheme; it stays -1 until the first call, so before then the theme
     * preference check in onSharedPreferenceChanged treats any stored value as a change.
     */
    private int themeMode = -1;
    private boolean showHeader;
    /**
     * This flag and the next are set by the preference listener and cleared in onResume after the
     * theme and fragment are rebuilt; recreateFragment acts only while one of them is true.
     */
    private boolean sectionsChangePending;
    private boolean themeChangePending;

    /**
     * CubeWidget Impl
     */

    private CubeWidgetContainer getCubeContainer() {
        // A view with this id that is not a CubeWidgetContainer throws ClassCastException, which
        // is logged and turned into a null return, so callers treat it like a missing container.
        try {
            return (CubeWidgetContainer) findViewById(R.id.electionCubeContainer);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        return null;
    }

    private MrecPlusLayout getMrecLayout() {
        return (MrecPlusLayout) findViewById(R.id.mrecPlusView);
    }


    public void setCubeWidget(String section, boolean enable) {
        CubeWidgetContainer container = getCubeContainer();
        if (container == null) {
            return;
        }
        container.setCategory(section, enable);
    }

    private void loadCubeWidget(String section) {
        try {
            CubeWidgetContainer container = getCubeContainer();
            if (container == null) {
                return;
            }
            boolean inflated = false;
            // Only slideshow sections initialise the container; for other sections the container
            // is left as it is and the bottom-nav setting is skipped.
            boolean isElection = NavigationHelper.isSlideShowSection(section);
            if (isElection) {
                container.initialize(this);
                inflated = true;
            }

            if (inflated) {
                // Bottom navigation shows only for the home section: a section that is both
                // slideshow and home shows it, a slideshow-only section hides it.
                container.setBottomNavVisible(NavigationHelper
                        .isHomeSection(section));
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    private void updateMrecPage(String section) {
        MrecPlusLayout mrec = getMrecLayout();
        if (mrec != null) {
            mrec.setCurrentPage(section);
        }
    }

    public BaseFragment<?> getCurrentFragment() {
        try {
            // Looks up whatever sits in contentView; a fragment that is not a BaseFragment raises
            // ClassCastException, which is logged, and the caller gets null.
            return (BaseFragment<?>) FragmentHelper.fragmentManagerOf(this).findFragmentById(R.id.contentView);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        return null;
    }

    private void recreateFragment() {
        try {
            Fragment currentFragment = getCurrentFragment();
            if (currentFragment == null) {
                return;
            }
            // The fragment is replaced only while a theme or section change is pending, so
            // onResume must call this before it clears the flags.
            if (themeChangePending || sectionsChangePending) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // Needs an accessible no-argument constructor; if newInstance fails, the exception
                // is logged and the old fragment stays.
                final Fragment newFragment = currentFragment
                        .getClass().newInstance();
                // The new fragment gets the old one's arguments Bundle. The current edition is
                // then written into that Bundle, so the rebuilt screen loads the edition now set.
                newFragment.setArguments(currentFragment.getArguments());
                BundleBuilder.putEdition(newFragment.getArguments(),
                        PublicationId.fromContext(this));
                ft.remove(currentFragment);
                ft.replace(R.id.contentView, newFragment);
                ft.commit();
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    private void initAnalytics() {
        try {
            // Called to set up Firebase Analytics for the app; the returned instance is not kept.
            FirebaseAnalytics.getInstance(this);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * Screens whose activity shows the app header say so here; it is set before onCreate.
     */
    protected void initDefaults() {
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    protected void applyInitialTheme() {
        applyTheme(false);
    }


    public void applyTheme(boolean useSplashStyle) {
        // The mode comes from ThemeUtils.getNetworkClass rather than from the theme preference,
        // and is stored so that later preference changes can be compared against it.
        int networkClass = ThemeUtils.getNetworkClass(this);
        themeMode = networkClass;

        // Values other than 0 and 1 keep the current theme, with the default status bar and the
        // list-card background. Example: mode 1 without splash style sets DarkTheme,
        // status_bar_dark and a dark_background_list window background.
        int statusBarColor = R.color.status_bar_default;
        int cardColor = R.color.default_background_list_card;

        // 0 is the default theme, 1 the dark theme
        if (themeMode == 0) {
            setTheme(useSplashStyle ? R.style.DefaultThemeWithSplash
                    : R.style.DefaultTheme);
            cardColor = R.color.default_background_list;
        } else if (themeMode == 1) {
            setTheme(useSplashStyle ? R.style.DarkThemeWithSplash
                    : R.style.DarkTheme);
            statusBarColor = R.color.status_bar_dark;
            cardColor = R.color.dark_background_list;
        }

        // Status bar colouring needs Lollipop; system bar drawing is turned on and translucency
        // cleared so that setStatusBarColor takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(statusBarColor));
        }

        // The splash variant leaves the window background alone, so the splash style's background
        // stays visible.
        if (!useSplashStyle) {
            getWindow().setBackgroundDrawable(
                    new ColorDrawable(getResources().getColor(cardColor)));
        }

    }

    protected boolean isOutsideEu() {
        // True when a session is active or the stored region is anything other than IN_EU; only a
        // stored IN_EU with no active session gives false.
        return SessionComponent.isSessionActive(this) || SessionComponent.getState(this) != EuRegion.IN_EU;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 starts the cricket score widget only on RESULT_OK; 1230 is handed to
        // AppUpdateManager with its result; other codes get only the default handling.
        switch (requestCode) {
            case 1001: {
                if (resultCode == RESULT_OK) {
                    NavigationHelper.startCricketScoreWidget(this);
                }
                break;
            }
            case 1230:
                AppUpdateManager.getInstance(this).onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    public void updateCubeState(int state) {
        CubeWidgetContainer container = getCubeContainer();
        if (container == null) {
            return;
        }
        // State 2 releases the cube, 1 resets its position and 0 resumes it; any other value
        // leaves the cube alone but is still passed to the MRec view below.
        switch (state) {
            case 2:
                container.release();
                break;
            case 1:
                container.resetPosition();
                break;
            case 0:
                container.resumeCube();
                break;
        }

        MrecPlusLayout mrec = getMrecLayout();
        if (mrec != null) {
            mrec.onScrollStateChanged(state);
        }
    }

    public void updateScreenName(boolean home) {
        // For home the screen is "home"; otherwise it is the intent's fragmentName extra. That
        // name then drives both the cube widget and the MRec page.
        String fragment = home ? "home" : IntentUtils.getStringExtra(this,
                "fragmentName");
        AppLogger.debug("ExtraViewScreenName", fragment);
        loadCubeWidget(fragment);
        updateMrecPage(fragment);
    }

    public void setMrecEnabled(boolean enable) {
        MrecPlusLayout mrec = getMrecLayout();
        if (mrec != null) {
            mrec.setAdEnabled(enable);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initDefaults();
        super.onCreate(savedInstanceState);
        // A fresh start goes through applyInitialTheme, which subclasses can override; a restored
        // activity always gets applyTheme(false).
        if (savedInstanceState == null) {
            applyInitialTheme();
        } else {
            applyTheme(false);
        }
        initAnalytics();
        // Registered here and unregistered in onDestroy, so preference changes reach this activity
        // for its whole life, including while it is paused.
        PrefsHelper.getPreferences(this).registerOnSharedPreferenceChangeListener(this);

    }


    @Override
    public void onNetworkChanged(NetworkInfo networkInfo, boolean connected) {


        // The incoming network info and flag are not passed on; the fragment gets null info and
        // NetworkManager's own readiness.
        BaseFragment<?> fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onNetworkChanged(null, NetworkManager.getInstance().isReady());
        }
    }

    @Override
    protected void onDestroy() {
        // Network work is cancelled only when an app manager is available; the preference listener
        // is removed before super.onDestroy either way.
        if (ActivityRouter.getAppManager(this) != null) {
            NetworkComponent.cancelNetwork(this);
            System.gc();
        }
        PrefsHelper.getPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * True between onPause and onResume; while true, the EU-region waiting dialog is not shown.
     */
    private boolean paused;

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // State 0 resumes the cube and is forwarded to the MRec view.
        updateCubeState(0);
        ActivityStateManager.getInstance(this).scheduleForegroundReset(
                this);
        CubeWidgetManager.getInstance(this).fetchCubeWidget(this);
        // The theme is reapplied before the fragment is rebuilt, and the flags are cleared only
        // afterwards because recreateFragment checks them.
        if (sectionsChangePending || themeChangePending) {
            if (themeChangePending) {
                applyTheme(false);
            }
            recreateFragment();

            sectionsChangePending = false;
            themeChangePending = false;

            // View counts are cleared only when the activity is MainActivity.
            if (this instanceof MainActivity) {
                ViewTracker.getInstance(this).clearCounts();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Only these keys are acted on; any other key falls through.
        switch (key) {
            case "key_is_in_euro_region":
                final GdprConsentManager consentManager = GdprConsentManager.getInstance(BaseDeeplinkActivity.this);
                // The dialog is shown only while the activity is not paused, and only when
                // GdprConsentManager reports that the region changed.
                if (!paused) {
                    if (consentManager.isEuRegionChanged()) {
                        WaitingDialogFragment.newWaitingDialog(BaseDeeplinkActivity.this).show(getSupportFragmentManager(), "");
                    }
                }
                break;
            case "key_user_display_sections":
            case "keySectionOrderChange":
                // Only marks the change; the fragment is rebuilt on the next onResume.
                sectionsChangePending = true;
                break;
            case "themeselection":
                // Example: themeMode 0 and a stored 1 set the theme flag; a stored value equal to
                // themeMode leaves it unset, and nothing is rebuilt.
                final int themeselection = sharedPreferences
                        .getInt("themeselection", 0);
                if (themeMode != themeselection) {
                    themeChangePending = true;
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        // Registration with ActivityStateManager and its finishIfForeign check both run before
        // super.onStart.
        ActivityStateManager asm = ActivityStateManager.getInstance(this);
        asm.trackActivity(this);
        asm.finishIfForeign(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // State 1 resets the cube's position and is passed to the MRec view before the stop
        // proceeds.
        updateCubeState(1);
        super.onStop();
    }

    @Override
    protected ActivityLifecycleListener createActivityCallbacks() {
        return this;
    }


    @Override
    public void onPreCreate(BaseActivity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onStateReady(BaseActivity activity, Bundle savedInstanceState) {
        // Forwards the ready state to ActivityCallbackDispatch as a created event for the given
        // activity.
        ActivityCallbackDispatch.dispatchCreated(this, activity,
                savedInstanceState);
    }

    @Override
    public void onCreated(BaseActivity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onDestroyed(BaseActivity activity) {
        try {
            // State 2 releases the cube, then every fragment is removed; a failure in either step
            // is logged rather than thrown.
            updateCubeState(2);
            FragmentHelper.removeAll(getSupportFragmentManager());
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    @Override
    public void onStarted(BaseActivity activity) {

    }

    @Override
    public void onResumed(BaseActivity activity) {

    }

    @Override
    public void onPaused(BaseActivity activity) {

    }

    @Override
    public void onStopped(BaseActivity activity) {

    }

    @Override
    public void onPostCreated(BaseActivity baseActivity,
                              Bundle savedInstanceState) {

    }

    @Override
    public void onSaveState(BaseActivity baseActivity, Bundle outState) {

    }

    @Override
    public void onNewIntent2(BaseActivity baseActivity, Intent intent) {

    }

    @Override
    public void onRestoreState(BaseActivity baseActivity,
                               Bundle savedInstanceState) {

    }

}
