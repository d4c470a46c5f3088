/*
 * Hosts a looping, auto-scrolling pager of live cube cards with a close control and a bottom ad
 * area. It is shown only while the widget is enabled, connected and loaded with data, and not
 * blocked for the current category. initialize must run first: it inflates the layout, creates the
 * ad controller and registers this view with CubeWidgetManager, whose callbacks arrive in
 * onConfigChanged and onActiveChanged. Configs flow through handleConfig into renderCubes, and
 * every show or hide decision ends in updateVisibility. A tap on the close control goes through
 * showExitDialog to closeCube, and release removes the listener.
 */
package com.ixvevel.np.shared.ui.fragment.home.cube;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.config.CubeExitConfig;
import com.ixvevel.np.data.model.cube.LiveConfig;
import com.ixvevel.np.data.model.cube.card.CubeItem;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AdsManager;
import com.ixvevel.np.shared.adcontrol.CubeWidgetManager;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;
import com.ixvevel.np.shared.web.AdViewHelper;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.fragment.home.cube.card.BaseCubeCard;
import com.ixvevel.np.shared.ui.fragment.home.cube.card.CricketCard;
import com.ixvevel.np.shared.ui.fragment.home.cube.card.ElectionCard;
import com.ixvevel.np.shared.ui.fragment.home.cube.card.NewsCubeView;
import com.ixvevel.np.shared.ui.fragment.home.cube.pager.CachePagerAdapter;
import com.ixvevel.np.shared.ui.fragment.home.cube.pager.CubeTransformer;
import com.ixvevel.np.shared.ui.fragment.home.cube.pager.PageProvider;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public class CubeWidgetContainer extends FrameLayout implements View.OnClickListener, CubeWidgetManager.CubeListener {
    /**
     * Lowercased category from setCategory; shouldShow hides the widget when title contains it.
     */
    private String keyword;
    private boolean enabled = false;
    private AdController adController;
    private PublicationId publicationId;
    private boolean connected = false;
    private boolean dataLoaded = false;
    /**
     * Set from the config's disabled-pages value and searched for keyword by shouldShow.
     */
    private String title;
    /**
     * Lets resumeCube skip its first call and act only on later ones.
     */
    private boolean wasShown = false;
    /**
     * Config items repeated several times over; the pager adapter reads its pages from this list
     * by position.
     */
    private final List<CubeItem> cubeItems = new ArrayList();
    /**
     * Guards the one-time setup in initialize and the view lookups that need the inflated layout.
     */
    private boolean uninitialized = true;

    public CubeWidgetContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void showExitDialog(Context context) {
        try {
            CubeExitConfig ec = MasterFeedManager.getFeedState(context).getCubeSettingTextModel();
            // A missing exit config, or one that asks to skip the dialog, closes the cube at once.
            if (ec == null || ec.isExitDialogToDismiss()) {
                this.closeCube(context);
                return;
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            View dialogView = inflate(context, R.layout.cube_content_exit_dialog, null);
            LanguageFontTextView titleView = (LanguageFontTextView) dialogView.findViewById(R.id.title);
            LanguageFontTextView subTitleView = (LanguageFontTextView) dialogView.findViewById(R.id.subTitle);
            // noView sits at id yesView, shows the yes text and confirms the close; yesView sits
            // at id cancelView, shows the no text and only dismisses the dialog.
            LanguageFontTextView noView = (LanguageFontTextView) dialogView.findViewById(R.id.yesView);
            LanguageFontTextView yesView = (LanguageFontTextView) dialogView.findViewById(R.id.cancelView);
            titleView.setLanguage(this.publicationId.languageId);
            subTitleView.setLanguage(this.publicationId.languageId);
            noView.setLanguage(this.publicationId.languageId);
            yesView.setLanguage(this.publicationId.languageId);
            titleView.setText(ec.getExitDialogTitle());
            subTitleView.setText(ec.getExitDialogSubTitle());
            noView.setText(ec.getYesText());
            yesView.setText(ec.getNoText());
            alertDialogBuilder.setView(dialogView);
            AlertDialog alertDialog = alertDialogBuilder.create();

            // The transparent window background means only the inflated layout's own background is
            // visible around the content.
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            alertDialog.show();

            yesView.setOnClickListener(v -> {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            });

            noView.setOnClickListener(v -> CubeWidgetContainer.this.onExitConfirmed(alertDialog, v));
        } catch (Exception e) {
            AppLogger.printException(e);
        }

    }

    private void setBottomAdVisible(boolean visible) {
        // The bottom ad view exists only after initialize has inflated the layout.
        if (!this.uninitialized) {
            this.findViewById(R.id.bottomAdView).setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private void updateVisibility(boolean visible) {
        // Showing needs both the caller's request and shouldShow; if either fails, the hide branch
        // runs.
        if (visible && this.shouldShow()) {
            // The display event and the ad reset fire only on the change to visible, not on
            // repeated calls.
            if (this.getVisibility() != VISIBLE) {
                this.trackEvent("Load","Display");
                this.setVisibility(VISIBLE);
                if (this.adController != null) {
                    this.adController.reset();
                }
            }

            if (this.adController != null) {
                this.adController.setDeferredMode(true);
            }

            // Every visible call asks the manager to schedule a reset, even when the widget was
            // already visible.
            CubeWidgetManager.getInstance(this.getContext()).scheduleReset();
        } else {
            // The ad controller is reset only when the widget actually goes from shown to hidden,
            // while deferred mode is turned off on every hide call.
            if (this.getVisibility() != GONE) {
                if (this.adController != null) {
                    this.adController.reset();
                }

                this.setVisibility(GONE);
            }

            if (this.adController != null) {
                this.adController.setDeferredMode(false);
            }
        }

    }

    private void renderCubes(LiveConfig config) {
        if (config != null && config.isShowLive()) {
            CubeWidgetCubePager cubePager = (CubeWidgetCubePager)this.findViewById(R.id.electionCubePager);
            cubePager.setLooping(true);
            List<CubeItem> items = config.getItems();
            int pages = items.size();
            // The items are repeated multiplier + 1 times: three items give 3 copies (9 pages),
            // two items give 5 copies (10 pages), and an empty list gives no pages.
            int multiplier = pages > 2 ? 2 : 4;
            this.cubeItems.clear();

            // Repeat the items so the looping pager has enough pages to cycle through
            for(int i = 0; i <= multiplier; ++i) {
                this.cubeItems.addAll(items);
            }

            // Pages are read from cubeItems by position; renderCubes refills that list before it
            // creates each new adapter.
            CachePagerAdapter pagerAdapter = new CachePagerAdapter(new PageProvider() {
                @Override
                public Object createView(ViewGroup container, int position) {
                    View view = CubeWidgetContainer.this.createCubeView(CubeWidgetContainer.this.cubeItems.get(position));
                    view.setTag(position);
                    container.addView(view);
                    return view;
                }

                @Override
                public int getCount() {
                    return CubeWidgetContainer.this.cubeItems.size();
                }

                @Override
                public String getPageKey(int position) {
                    // The page key is the item's category name, the same value createCubeView
                    // switches on to pick a card class.
                    return CubeWidgetContainer.this.cubeItems.get(position).getCategory().name();
                }

                @Override
                public Object reuseView(ViewGroup container, View convertView, int position) {
                    // A reused view is cast to BaseCubeCard, rebound to the item now at this
                    // position, and retagged with the new position.
                    BaseCubeCard cubCard = (BaseCubeCard)convertView;
                    cubCard.bind(CubeWidgetContainer.this.cubeItems.get(position), CubeWidgetContainer.this.adController, CubeWidgetContainer.this.publicationId);
                    container.addView(convertView);
                    convertView.setTag(position);
                    return convertView;
                }
            });
            cubePager.prepare();
            cubePager.setAdapter(pagerAdapter);
            CubeTransformer transform = new CubeTransformer();
            cubePager.setPageTransformer(false, transform);
            // Users cannot swipe, so pages advance through auto-scroll, and each scroll animation
            // is stretched by a factor of 8.
            cubePager.setSwipeEnabled(false);
            cubePager.setScrollDurationFactor(8.0D);
            this.setAutoScroll(cubePager, config);
            cubePager.setPageCount(this.cubeItems.size());
            cubePager.setOffscreenPageLimit(1);
            // dataLoaded must be set before updateVisibility so that shouldShow can pass.
            this.dataLoaded = true;
            this.updateVisibility(true);
        } else {
            this.updateVisibility(false);
        }

    }

    private boolean shouldShow() {
        // Hides the widget if it is disabled, disconnected or not loaded, or if both strings are
        // non-empty and title contains keyword; e.g. title "sports,tech" with keyword "tech" hides
        // it. Only keyword is lowercased, and contains is case-sensitive.
        return !this.enabled || !this.connected || !this.dataLoaded || !TextUtils.isEmpty(this.title) && !TextUtils.isEmpty(this.keyword) && this.title.contains(this.keyword) ? false : true;
    }

    private void closeCube(Context context) {
        // Records the close tap and an impression with the manager; this method does not itself
        // hide the view.
        this.trackEvent("Tap", "Close");
        CubeWidgetManager.getInstance(context).recordImpression(context);
    }

    private View createCubeView(CubeItem item) {
        Object baseCard;
        // Categories other than Election, Cricket and News fall back to a plain BaseCubeCard.
        switch(item.getCategory()) {
            case Election:
                baseCard = new ElectionCard(this.getContext());
                break;
            case Cricket:
                baseCard = new CricketCard(this.getContext());
                break;
            case News:
                baseCard = new NewsCubeView(this.getContext());
                break;
            default:
                baseCard = new BaseCubeCard(this.getContext());
        }

        ((BaseCubeCard)baseCard).bind(item, this.adController, this.publicationId);
        return (View)baseCard;
    }

    private void loadAds(Context context) {
        // Starts the ad SDKs; the bottom ad room follows the root feed's ad settings once loaded.
        AdsManager.getInstance(context).start();
        // If the feed fails, the bottom ad stays hidden, as initialize left it.
        MasterFeedManager.getMasterManager(context).loadFeed(new AdConfigListener() {
            @Override
            public void onRootFeedLoaded(AppConfig response) {
                refreshBottomAd();
            }

            @Override
            public void onRootFeedError(VolleyError error) {
            }
        });
    }

    private void refreshBottomAd() {
        // Visibility follows AdViewHelper's static thirdFooterEnabled flag as it stands when the
        // feed callback runs.
        this.setBottomAdVisible(AdViewHelper.thirdFooterEnabled);
    }

    private void onExitConfirmed(AlertDialog dialog, View v) {
        this.closeCube(v.getContext());
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    private void registerListener() {
        CubeWidgetManager.getInstance(this.getContext()).addListener(this);
    }

    private void trackEvent(String action, String label) {
        AnalyticsTracker.trackEventWithCategory(this.getContext(), "Cube", action, label);
    }

    private void setAutoScroll(CubeWidgetCubePager cubePager, LiveConfig config) {
        if (config != null && cubePager != null) {
            int refreshInterval = config.getRefreshInterval();
            // The interval is in seconds and values of 2 or less become 5, so 10 gives 10000 ms
            // and 1 gives 5000 ms.
            refreshInterval = refreshInterval <= 2 ? 5 : refreshInterval;
            cubePager.setAutoScrollEnabled(refreshInterval * 1000);
        } else if (cubePager != null) {
            // Without a config the default is 7000 ms.
            cubePager.setAutoScrollEnabled(7000L);
        }

    }

    public void setBottomNavVisible(boolean visible) {
        if (!this.uninitialized) {
            this.findViewById(R.id.bottomNavView).setVisibility(visible ? VISIBLE : GONE);
        }
    }

    @Override
    public void onActiveChanged(boolean connected) {
        // Stores the connection flag for shouldShow, then asks to show when connected and to hide
        // otherwise.
        this.connected = connected;
        this.updateVisibility(connected);
    }

    @Override
    public void onConfigChanged(LiveConfig config, boolean firstUpdate) {
        // The first-update flag is used as the connection state before the config is handled.
        this.connected = firstUpdate;
        this.handleConfig(config);
    }

    public void handleConfig(LiveConfig config) {
        if (config != null && config.isShowLive()) {
            // title takes the disabled-pages text; renderCubes checks isShowLive again itself.
            this.title = config.getCubeDisabledPages();
            this.renderCubes(config);
        } else {
            this.updateVisibility(false);
        }

    }

    public void release() {
        this.unregisterListener();
    }

    public void resumeCube() {
        try {
            // The first call only marks the widget as shown. Later calls made while connected pass
            // 0 to auto-scroll and re-run the visibility check.
            if (this.connected && this.wasShown) {
                CubeWidgetCubePager cubePager = (CubeWidgetCubePager)this.findViewById(R.id.electionCubePager);
                if (cubePager != null) {
                    cubePager.setAutoScrollEnabled(0L);
                }

                this.updateVisibility(true);
            } else {
                this.wasShown = true;
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }

        // Set on every path, including after a logged exception.
        this.wasShown = true;
    }

    public void resetPosition() {
        try {
            CubeWidgetCubePager cubePager = (CubeWidgetCubePager)this.findViewById(R.id.electionCubePager);
            if (cubePager != null) {
                // Jumps to the first page without animation and keeps looping on.
                cubePager.setCurrentItem(0, false);
                cubePager.setLooping(true);
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }

    }

    @Override
    public void onClick(View v) {
        this.showExitDialog(v.getContext());
    }

    public void initialize(Context context) {
        // enabled is set on every call, while the block below runs only on the first.
        this.enabled = true;
        if (this.uninitialized) {
            // Cleared before the layout is inflated, so the setBottomNavVisible and
            // setBottomAdVisible calls below pass their guard.
            this.uninitialized = false;
            this.publicationId = PublicationId.fromContext(context);
            this.adController = AdsManager.getInstance(context).createAdLayout(context, this.publicationId, null);
            this.adController.setDeferredMode(false);
            LayoutInflater.from(context).inflate(R.layout.cube_widget_container, this);
            // The cross control sends taps to onClick, which opens the exit dialog.
            this.findViewById(R.id.cube_election_cross).setOnClickListener(this);
            this.updateVisibility(false);
            this.setBottomNavVisible(false);
            this.setBottomAdVisible(false);
            this.loadAds(context);
        }

        // Registers on every call, including repeat calls.
        this.registerListener();
    }

    public void unregisterListener() {
        try {
            CubeWidgetManager.getInstance(this.getContext()).removeListener(this);
        } catch (Exception e) {
            AppLogger.printException(e);
        }

    }

    public void setCategory(String category, boolean visible) {
        // A null or empty category is stored as given; any other is lowercased to form keyword.
        this.keyword = !TextUtils.isEmpty(category) ? category.toLowerCase() : category;
        this.enabled = visible;
        // Asks to show, but shouldShow still hides the widget when it is disabled, disconnected,
        // not loaded or blocked for this keyword.
        this.updateVisibility(true);
    }
}
