/*
 * Web section screen that signs the page in through cookies. On every resume it asks SsoManager
 * for the user, and whatever the answer, syncCookies may run SetCookiesTask. With no user, that
 * task clears all cookies and refuses new ones; with a user, it writes the user's identity cookies
 * for the portal domain. It then loads the redirect URL the first time, or reloads after a login.
 * handleMirrorLogin catches a login link while signed out, keeps its target and parameters, and
 * opens the SSO login screen. Returning resumes the fragment and fetches the user again.
 */
package com.ixvevel.np.shared.ads.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.login.nativesso.callback.SsoUserListener;
import com.login.nativesso.model.LoginUser;
import com.login.nativesso.model.SsoError;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.web.WebFragment;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.ssomodule.SsoManager;

import identity.sdk.client.listener.SsoException;

public class SsoWebViewFragment extends WebFragment {

    private LoginUser ssoUser;
    private String redirectUrl;
    /**
     * True once the first load has happened; set only on a pass made without a pending login.
     */
    private boolean cookiesSet = false;
    private String sectionName2;
    private String ssoParams;
    /**
     * Set by handleMirrorLogin. While true, each cookie pass adds tvAction and reloads instead of
     * loading.
     */
    private boolean loginRequested = false;

    private void fetchSsoUser() {
        if(getActivity()==null)
            return;
        SsoManager ssoModule = SsoManager.getInstance(getActivity());
        ssoModule.getUserDetail(new SsoUserListener() {

            @Override
            public void onUserLoaded(LoginUser loginUser) {
                if (getActivity() != null) {
                    ssoUser = loginUser;
                    syncCookies();
                }
            }

            @Override
            public void onException(SsoException sdkError) {
                if (getActivity() != null) {
                    syncCookies();
                }
            }

            @Override
            public void onError(SsoError ssoError) {
                // No signed-in user: the page loads signed out.
                if (getActivity() != null) {
                    syncCookies();
                }
            }
        });
    }

    private void syncCookies() {
        // After the first load, a missing user cancels a pending login, so a resume after an
        // abandoned login runs no task. The task runs on the first pass or while a login is
        // pending.
        if (cookiesSet && ssoUser == null) {
            loginRequested = false;
        }
        if (!cookiesSet || loginRequested) {

            SetCookiesTask task = new SetCookiesTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    private class SsoViewHolder extends WebFragment.WebViewHolder {

        public SsoViewHolder(View view, int webviewId, int progressId) {
            super(view, webviewId, progressId);
        }

    }

    private class SetCookiesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Created on the main thread before the background work, which syncs through this
            // instance.
            CookieSyncManager.createInstance(getActivity());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The leading dot lets the cookies apply to every subdomain; each cookie carries it as
            // its domain attribute.
            String domain=".newsportal.example";
            String domainAttribute = "; domain=" + domain;
            CookieManager cm = CookieManager.getInstance();
            if (ssoUser == null) {
                // Signed out: every cookie is removed and new ones are refused, so the page loads
                // without a session.
                cm.removeAllCookie();
                cm.setAcceptCookie(false);
                CookieSyncManager.getInstance().sync();

            } else {
                cm.setAcceptCookie(true);
                // Each cookie names the domain as its attribute; the id cookies all carry the same
                // user id.
                cm.setCookie(domain, "fromapp=yes" + domainAttribute);
                cm.setCookie(domain, "MSCSAuth="
                        + ssoUser.getId() + domainAttribute);
                cm.setCookie(domain, "MSCSAuthID="
                        + ssoUser.getId() + domainAttribute);
                cm.setCookie(domain, "ssoid=" + ssoUser.getId() + domainAttribute);
                cm.setCookie(domain, "gassoid=" + ssoUser.getId() + domainAttribute);
                cm.setCookie(
                        domain,
                        "MSCSAuthDetails=UserName="
                                + ssoUser.getEmail() + domainAttribute);
                cm.setCookie(
                        domain,
                        ("MSCSAuthDetail " + "=DOB="
                                + ssoUser.getDob() + "&Gender="
                                + ssoUser.getGender() + "&Country="
                                + "NA" + "&Email="
                                + ssoUser.getEmail() + "&FirstName="
                                + ssoUser.getFirstName() + "&LastName="
                                + ssoUser.getLastName() + "&City="
                                + ssoUser.getCity() + domainAttribute));

                // Carries the login link's parameters, already comma-joined, and only while a
                // login is pending.
                if (loginRequested&&ssoParams!=null) {
                    cm.setCookie(domain, "tvAction="+ssoParams + domainAttribute);
                }
                CookieSyncManager.getInstance().sync();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!loginRequested) {
                // The first pass loads redirectUrl, which starts as the section URL and becomes
                // the login link's target. After a login the current page is reloaded, and
                // loginRequested stays true.
                loadUrl(getViewHolder(), redirectUrl);
                cookiesSet = true;
            } else {
                reload(getViewHolder());
            }
        }
    }

    @Override
    protected SsoViewHolder createViewHolder(View view) {
        return new SsoViewHolder(view, R.id.webview, R.id.progressbar);
    }

    @Override
    protected void bindViewHolder(final BottomAdFragment.BottomAdHolder vh, Bundle state) {
        super.bindViewHolder(vh, state);
        AppUtils.showFragmentMessage(this, sectionName2, publicationId.languageId);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {

        return super.shouldOverrideUrlLoading(webView, url);
    }



    @Override
    public String getScreenName() {
        return sectionName2;
    }

    // Intercepts a login URL: keeps the redirect target and its parameters, then opens the SSO login screen
    @Override
    protected boolean handleMirrorLogin(WebView webView, String url) {
        boolean ret = false;
        if (ssoUser == null) {
            // Example: a link ending in url=X&a=1&b=2 gives the redirect X&a=1&b=2 and the
            // parameters a=1,b=2. Without url= the index is -1, so the cut starts at 3. Without &
            // the parameters are the whole target.
            String baseUrlAfterAddedParams = url.substring(url.indexOf("url=")+4);
            redirectUrl = baseUrlAfterAddedParams;
            String subString = baseUrlAfterAddedParams.substring(baseUrlAfterAddedParams.indexOf("&")+1);
            ssoParams =subString.replace("&", ",");
            loginRequested = true;
            Bundle tradeoffArgsBundle = BundleBuilder.putAdSection(null, getAdConfig());
            FragmentContentActivity.start(getActivity(),
                    tradeoffArgsBundle, "sso_login", 0);
            // Returns true only when signed out and the login screen was opened; a signed-in user
            // gets false.
            ret = true;
        }
        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold sectionUrl and sectionName; the redirect starts as the section
        // URL.
        this.currentUrl = (getArguments().getString("sectionUrl"));
        this.sectionName2 = getArguments().getString("sectionName");
        redirectUrl = currentUrl;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching the user on every resume is what triggers the cookie pass that reloads the page
        // after returning from login.
        fetchSsoUser();
        openSection();
    }

    private void openSection() {
        if (getActivity() != null) {
            if (isVisible2()) {
                if (getViewHolder() != null) {
                    // Tracks only when the fragment is visible and bound. For example, screenPath
                    // Home and section Cricket give Home/Cricket/web/ followed by the URL; without
                    // a screen path the prefix is dropped.
                    if (!TextUtils.isEmpty(getArguments().getString("screenPath")))
                            AnalyticsTracker.trackEvent(getActivity(),
                                    getArguments().getString("screenPath") + "/"
                                            + sectionName2
                                            + "/web/" + currentUrl);
                    else
                            AnalyticsTracker.trackEvent(getActivity(), sectionName2
                                            + "/web/" + currentUrl);

                    AnalyticsTracker.trackNavigation(getActivity(),
                            getArguments().getString("screenPath"), true, false);
                }
            }
        }
    }

    @Override
    protected void setResumed(boolean resumed) {
        super.setResumed(resumed);
        if (resumed) {
            // Becoming resumed this way repeats the analytics but not the user fetch.
            openSection();
        }
    }
}
