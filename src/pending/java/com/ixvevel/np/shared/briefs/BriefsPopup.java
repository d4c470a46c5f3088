package com.ixvevel.np.shared.briefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.ixvevel.np.core.activity.BaseActivity;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.prefs.PrefsHelper;
import com.ixvevel.np.shared.snackbar.SnackBarPresenter;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.DeeplinkUrls;
import com.ixvevel.np.shared.utils.NavigationHelper;

/**
 * Snackbar-style prompt on detail pages that offers to open the "Briefs-01" section, shown at most
 * once per process and at most once per configured interval.
 */
public class BriefsPopup extends SnackBarPresenter {

    /**
     * Counts eligible detail views in this process; -1 means the popup was already shown and
     * blocks any further attempt until the process restarts.
     */
    public static int showCount = 0;
    private final int duration;

    public BriefsPopup(int duration) {
        this.duration = duration;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_brief_popup;
    }

    @Override
    protected void prepare(Context context) {

    }

    @Override
    public void bindViews(View view) {
        LocalizedStrings translations = MasterFeedManager.getFeedState(view.getContext());
        PublicationId publicationID = PublicationId.fromContext(view.getContext());
        LanguageFontTextView textView = view.findViewById(R.id.tv_headline);
        LanguageFontTextView confirmView = view.findViewById(R.id.tv_ok);
        LanguageFontTextView cancelView = view.findViewById(R.id.tv_skip);
        textView.setLanguage(publicationID.languageId);
        textView.setText(translations.getBriefsHeadline());

        confirmView.setLanguage(publicationID.languageId);
        confirmView.setText(translations.getBriefsOk());

        cancelView.setLanguage(publicationID.languageId);
        cancelView.setText(translations.getBriefsSkip());

        confirmView.setOnClickListener(this::onAcceptClicked);
        cancelView.setOnClickListener(this::onSkipClicked);
    }

    private void onAcceptClicked(View view) {
        openBriefsSection(view.getContext());
        trackTap(view.getContext(), "Accept");
        dismiss();
    }

    private void onSkipClicked(View view) {
        trackTap(view.getContext(), "Skip");
        dismiss();
    }

    private void openBriefsSection(Context context) {
        SectionItem section = MasterFeedManager.getDataConfig(context).getSection("Briefs-01");
        if (section == null) return;
        String deepLink = DeeplinkUrls.buildSectionUrl(context, section);
        NavigationHelper.openDeeplinkWithTitle(context, deepLink, section.getSectionNameEnglish());
    }

    @Override
    public void onTimedOut(Context context) {

    }

    @Override
    public void onShown(Context context) {

    }

    @Override
    public void display(Context context, View parent) {
        super.display(context, parent);
    }

    private void trackTap(Context context, String label) {
        AnalyticsTracker.trackEventWithCategory(context, "BriefsPopUp_Detail", "Tap", label);
    }

    /**
     * Any exception, such as a missing feed part, is logged and swallowed so a detail screen never
     * fails because of this prompt.
     */
    public static void showIfEligible(Context context) {
        try {
            if (showCount == -1) return;

            if (!(context instanceof BaseActivity)) return;

            AppConfig feed = MasterFeedManager.getMasterFeed(context);
            if (feed.getSectionAll().getSection("Briefs-01") == null) return;

            SharedPreferences prefs = PrefsHelper.getPrefs(context);
            long lastShownAt = prefs.getLong("key_detail_briefs_popup_show", 0L);
            // Interval check uses wall-clock time, so a stored time of 0 always passes, and moving
            // the clock back can suppress the popup.
            if (System.currentTimeMillis() - lastShownAt <= feed.getPubSpecific().getShowIntervalMs()) {
                return;
            }

            // The count only grows once the interval has passed, so views inside the interval do
            // not count toward the minimum.
            showCount++;
            // With a minimum of 2, the third eligible view is the first that shows the popup.
            if (showCount <= feed.getPubSpecific().getMinViewCount()) return;

            View parent = ((BaseActivity) context).findViewById(R.id.parent_content_layout);

            if (parent == null) {
                return;
            }
            new BriefsPopup(feed.getPubSpecific().getPopupDuration()).display(context, parent);
            // The show time is saved only after display is requested, so an early return leaves
            // the interval unchanged.
            prefs.edit().putLong("key_detail_briefs_popup_show", System.currentTimeMillis()).apply();
            showCount = -1;
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }
}
