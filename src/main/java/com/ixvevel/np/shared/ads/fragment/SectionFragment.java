/*
 * Shows a section's web page and reports a screen-path analytics event on resume. onCreate must
 * run first: it reads the page URL, section name, home flag, optional title override and tracking
 * suffix from the arguments. bindViewHolder then passes the chosen title and the publication
 * language to AppUtils.showFragmentMessage, hides the app bar for screens opened from home, and
 * loads the stored URL. setResumed calls openScreenPath only when its flag is true.
 */
package com.ixvevel.np.shared.ads.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.web.WebFragment;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;

public class SectionFragment extends WebFragment {
    private String actionBarTitle;
    /** Appended to the screen path for the resume event; the event is skipped while it is empty. */
    private String trackingSuffix;
    private boolean fromHome;

    /**
     * Sends screenPath and the suffix joined as one event, so "home" and "/quiz" give "home/quiz".
     * It returns early while isNotReady reports true.
     */
    private void openScreenPath() {
        if (isNotReady()) return;
        Bundle arguments = getArguments();
        String screenPath = arguments.getString("screenPath");
        if(!TextUtils.isEmpty(trackingSuffix)){
            AnalyticsTracker.trackEvent(getActivity(), screenPath + trackingSuffix);
        }
    }

    @Override
    protected void bindViewHolder(BottomAdFragment.BottomAdHolder holder1, Bundle savedInstanceState) {
        super.bindViewHolder(holder1, savedInstanceState);
        // Filled from the activity when absent, so the languageId read on the next line has a
        // source.
        if (publicationId == null)
            publicationId = PublicationId.fromContext(getActivity());
        // A non-empty push title wins over the section name.
        AppUtils.showFragmentMessage(this, (TextUtils.isEmpty(actionBarTitle) ? sectionName : actionBarTitle), publicationId.languageId);

        SectionViewHolder holder = (SectionViewHolder) holder1;
        if (fromHome) {
            holder.appBar.setVisibility(View.GONE);
        }

        // currentUrl was set from the sectionUrl argument in onCreate.
        loadUrl(holder, currentUrl);
    }

    @Override
    protected SectionViewHolder createViewHolder(View view) {
        return new SectionViewHolder(view, R.id.webview, R.id.progressbar);
    }

    public String getSectionName() {
        return sectionName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing string keys come back null, and isFromHome defaults to false.
        Bundle b = getArguments();
        currentUrl = b.getString("sectionUrl");
        sectionName = b.getString("sectionName");
        fromHome = b.getBoolean("isFromHome", false);
        actionBarTitle = b.getString("push_actionbar_title");
        trackingSuffix = b.getString("play_game_title");
    }


    @Override
    protected void setResumed(boolean alreadyResumed) {
        super.setResumed(alreadyResumed);
        if (alreadyResumed) {
            openScreenPath();
        }
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    /**
     * bindViewHolder casts its holder to this type, so createViewHolder has to keep returning it.
     * appBar is the view hidden for home screens.
     */
    private class SectionViewHolder extends WebFragment.WebViewHolder {

        public Toolbar toolbar;
        private final AppBarLayout appBar;

        public SectionViewHolder(View rootView, int resIDWebView, int resIDPB) {
            super(rootView, resIDWebView, resIDPB);
            appBar = (AppBarLayout) rootView.findViewById(R.id.appbar);
            toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        }

    }


}
