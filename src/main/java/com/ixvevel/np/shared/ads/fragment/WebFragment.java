/*
 * Web page fragment that also drives analytics and ad hooks. onCreate reads the URL, titles,
 * English section name, cricket flag, ad flag and an optional section JSON from the arguments.
 * bindViewHolder passes the title to AppUtils.showFragmentMessage, hides the app bar for home
 * screens, syncs the cricket notification preference when flagged, and loads the URL. On a resume
 * with its flag true and an activity attached, setResumed records the page path, notifies
 * ActivityStateManager and asks InterstitialAdManager to check with the English section name. It
 * shows a bottom ad only if ad_shown was set.
 */
package com.ixvevel.np.shared.ads.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.InterstitialAdManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.lifecycle.ActivityStateManager;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;

public class WebFragment extends com.ixvevel.np.shared.web.WebFragment {
    private boolean adShown;
    private boolean fromHome;
    private String actionBarTitle;
    private String englishSectionName;

    private String sectionObject;

    @Override
    protected WebViewHolder createViewHolder(View view) {
        return new WebViewHolder(view, R.id.webview, R.id.progressbar);
    }


    /**
     * The English name from the section JSON, when present, replaces englishSectionName. With
     * screenPath "home", name "Sports" and URL u, the event is "home/Sports/web/u". Without
     * screenPath it is "Sports/web/u", or "web/u" when the name is empty.
     */
    protected void openWebUrl() {
        if (isNotReady()) return;
        Bundle arguments = getArguments();
        String screenPath = arguments.getString("screenPath");
        String secName = englishSectionName;

        if (!TextUtils.isEmpty(sectionObject)) {
            secName = AppUtils.createItemFromJson(sectionObject).getSectionNameEnglish();
        }
        if (!TextUtils.isEmpty(screenPath)) {
            AnalyticsTracker.trackEvent(getActivity(), screenPath + "/" + secName + "/web" + "/" + currentUrl);
        } else {
            String sec = TextUtils.isEmpty(secName) ? "" : secName + "/";
            AnalyticsTracker.trackEvent(getActivity(), sec + "web" + "/" + currentUrl);
        }
    }

    @Override
    protected void bindViewHolder(BottomAdFragment.BottomAdHolder holder1, Bundle savedInstanceState) {
        super.bindViewHolder(holder1, savedInstanceState);
        if (publicationId == null)
            publicationId = PublicationId.fromContext(getActivity());

        // A non-empty push title wins over the section name held in title.
        AppUtils.showFragmentMessage(this, (TextUtils.isEmpty(actionBarTitle) ? title : actionBarTitle), publicationId.languageId);

        WebViewHolder holder = (WebViewHolder) holder1;
        if (fromHome) {
            holder.appBarLayout.setVisibility(View.GONE);
        }
        // The sync takes the activity as its context, so it is skipped while detached.
        if (getActivity() != null && pendingReload) {
            AppUtils.syncCricketNotificationPref(getActivity());
        }
        loadUrl(holder, currentUrl);
    }

    public String getSectionName() {
        return title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        currentUrl = b.getString("sectionUrl");
        title = b.getString("sectionName");
        fromHome = b.getBoolean("isFromHome", false);
        actionBarTitle = b.getString("push_actionbar_title");
        // The cricket notification flag is stored in pendingReload, which bindViewHolder then checks.
        pendingReload = b.getBoolean("cricket_notification");
        englishSectionName = b.getString("sectionNameEng");
        // Defaults to false, so no bottom ad is shown unless the caller asks for one.
        adShown = b.getBoolean("ad_shown", false);
        sectionObject = b.getString("sectionObject");
    }

    @Override
    protected void setResumed(boolean alreadyResumed) {
        super.setResumed(alreadyResumed);
        if (alreadyResumed && getActivity() != null) {
            openWebUrl();
            ActivityStateManager.getInstance(getActivity()).notifyAdResumed();
            InterstitialAdManager.triggerAdCheck(getActivity(), englishSectionName);
            if (adShown) {
                showBottomAd(sectionName, sectionName, 5);
            }
        }
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    /**
     * Adds nothing to the base holder; createViewHolder returns it and bindViewHolder casts to it.
     */
    static protected class WebViewHolder extends com.ixvevel.np.shared.web.WebFragment.WebViewHolder {


        public WebViewHolder(View rootView, int resIDWebView, int resIDPB) {
            super(rootView, resIDWebView, resIDPB);
        }
    }


}
