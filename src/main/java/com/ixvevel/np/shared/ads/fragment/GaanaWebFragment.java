/*
 * Shows a music web page in a WebView, with a horizontal language picker above it, configured from
 * the app's root feed. bindViewHolder attaches the picker and requests the feed. onRootFeedLoaded
 * then takes the music config, sets the page URL and starting language, fills the picker and loads
 * the page with the language sent as a "language" request header. Choosing a language saves it in
 * preferences and reloads the page. webViewLoadedOnce prevents repeat loads: it is set after a
 * load and cleared by page and network errors, and a regained connection loads the page again only
 * while it is clear.
 */
package com.ixvevel.np.shared.ads.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.ixvevel.np.core.widget.NPNetworkImageView;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.gaana.GaanaConfig;
import com.ixvevel.np.data.model.gaana.GaanaLanguage;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.business.LanguageSelectorAdapter;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;
import com.ixvevel.np.shared.seldeLix.SeldeLixManager;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.widget.VideoPosterChromeClient;

import java.util.ArrayList;
import java.util.HashMap;

public class GaanaWebFragment extends WebFragment implements LanguageSelectorAdapter.LanguageSelectListener, AdConfigListener {

    /**
     * Page URL from the feed config; it stays null until the config supplies a non-empty one, and
     * loadWebPage shows the error view while it is empty.
     */
    private String gaanaUrl;
    /**
     * Restored from the "key_gaana_lang" preference in onCreate and written back in
     * onLanguageSelected; the value "All" is sent as the config's combined language names.
     */
    private String selectedLanguage;

    private int savedOrientation;
    /**
     * Also saved and restored with the instance state.
     */
    private boolean webViewLoadedOnce;

    private GaanaConfig languageData;

    private LanguageSelectorAdapter languageAdapter;

    private MasterFeedManager masterFeedManager;

    private void initAdapter() {
        // Created only once, so a rebuilt view reuses the same adapter and its items.
        if (null == languageAdapter) {
            languageAdapter = new LanguageSelectorAdapter<>(R.layout.gaana_lang_item);
            languageAdapter.setListener(this);
        }
    }

    @Override
    protected GaanaViewHolder createViewHolder(View v) {
        return new GaanaViewHolder(v, R.id.webview, R.id.progressbar);
    }

    @Override
    public GaanaViewHolder getViewHolder() {
        return (GaanaViewHolder) super.getViewHolder();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gaana_webview_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedLanguage = PrefsHelper.getPrefs(getActivity()).getString("key_gaana_lang", null);
        masterFeedManager = MasterFeedManager.getMasterManager(getActivity());
        initAdapter();
    }

    @Override
    protected void bindViewHolder(BottomAdFragment.BottomAdHolder viewHolder, Bundle savedInstanceState) {
        super.bindViewHolder(viewHolder, savedInstanceState);
        GaanaViewHolder holder = getViewHolder();
        holder.titleView.setText(title);
        hideNetworkError();
        holder.recyclerView.setAdapter(languageAdapter);
        // The result comes back through onRootFeedLoaded or onRootFeedError.
        masterFeedManager.loadFeed(this);
    }

    private void bindData(GaanaViewHolder holder) {
        // A missing config or an empty language list shows the error view instead of filling the
        // picker.
        if (null != languageData && languageData.getLanguages().size() > 0) {
            if (!TextUtils.isEmpty(languageData.getLogoUrl())) {
                holder.iconView.setImageUrl(languageData.getLogoUrl(), getRequestManager().getImageLoader());
                holder.logoView.setVisibility(View.VISIBLE);
            }
            // The selection is set before the items are replaced, and sortLanguages puts the saved
            // or device language first.
            languageAdapter.setSelectedLanguage(resolveLanguage(languageData));
            languageAdapter.replaceAll(sortLanguages(languageData.getLanguages()));
        } else {
            showNetworkError();
        }
        // This first-visit setup runs whether or not the languages could be shown.
        if (getActivity() != null) {
            // The SeldeLix setup runs only on the first visit, marked by the "gaana_user"
            // preference.
            if (!PrefsHelper.getBoolean(getActivity(), "gaana_user", false)) {
                PrefsHelper.getPrefs(getActivity()).edit().putBoolean("gaana_user", true).apply();
                SeldeLixManager.setup(getActivity());
            }
        }
    }

    @Override
    public void onDestroy() {
        if (getViewHolder() != null) {
            GaanaViewHolder holder = getViewHolder();
            // The bridge that loadWebPage registers under "AndroidGaana" is removed before the
            // WebView is destroyed, and both steps happen before the base class's onDestroy.
            holder.webView2.removeJavascriptInterface("AndroidGaana");
            holder.webView2.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onRootFeedLoaded(AppConfig appConfig) {
        // Results that arrive after the fragment stopped being usable are dropped.
        if (isNotReady()) {
            return;
        }
        
        // The order matters: applyLanguageConfig needs languageData, bindData relies on the
        // language it resolves, and loading needs the gaanaUrl and selectedLanguage that
        // applyLanguageConfig sets.
        languageData = appConfig.getTranslation().getGaanaModel();
        applyLanguageConfig();
        bindData(this.getViewHolder());
        loadWebPageIfNeeded();
    }

    @Override
    protected void loadUrl(com.ixvevel.np.shared.web.WebFragment.WebViewHolder holder, String startUrl) {
        // The page is loaded in loadWebPage with a language header.
    }

    private void loadWebPageIfNeeded() {
        try {
            // With selectedLanguage "all" the header carries the config's getLanguageNames()
            // value, and with no language loadWebPage shows the error view; any exception is
            // logged, not thrown.
            if (!webViewLoadedOnce) {
                String lang = selectedLanguage;
                if ("All".equalsIgnoreCase(lang)) {
                    lang = languageData.getLanguageNames();
                }

                loadWebPage(lang);
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }

    }

    private void loadWebPage(String lang) {
        GaanaViewHolder holder = getViewHolder();
        if (holder != null) {
            // With no URL or no language the page is hidden and the error shown, and
            // webViewLoadedOnce is not set.
            if (!TextUtils.isEmpty(gaanaUrl) && !TextUtils.isEmpty(lang)) {
                // Repeats the "All" expansion for direct calls from onLanguageSelected; without a
                // config the literal "All" is sent.
                if ("All".equalsIgnoreCase(lang)) {
                    if (null != languageData) {
                        lang = languageData.getLanguageNames();
                    }
                }

                hideNetworkError();

                HashMap<String, String> headers = new HashMap<>();
                headers.put("language", lang);

                // Each load installs a new WebViewClient that reports to this fragment, so
                // onReceivedError can clear webViewLoadedOnce, and adds the JavaScript bridge the
                // page calls.
                WebClient webClient = new WebClient();
                webClient.setListener(this);
                holder.webView2.setWebViewClient(webClient);
                holder.webView2.getSettings().setJavaScriptEnabled(true);
                holder.webView2.setWebChromeClient(new VideoPosterChromeClient());
                holder.webView2.getSettings().setDomStorageEnabled(true);
                holder.webView2.addJavascriptInterface(new GaanaJsBridge(), "AndroidGaana");
                if (!TextUtils.isEmpty(gaanaUrl)) {
                    holder.webView2.loadUrl(gaanaUrl, headers);
                }
                holder.webView2.setVisibility(View.VISIBLE);
                // Set once the load has been started, not when it finishes; errors clear it later.
                webViewLoadedOnce = true;

            } else {
                this.showNetworkError();
                holder.webView2.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRootFeedError(com.ixvevel.np.android.volley.VolleyError error) {
        if (isNotReady()) {
            return;
        }
        showNetworkError();
    }

    @Override
    protected void openWebUrl() {
        // Records a screen event for the "screenPath" argument when it is set; the page itself is
        // loaded only by loadWebPage.
        if (isNotReady()) {
            return;
        }

        Bundle extras = getArguments();
        String section = extras.getString("screenPath");
        if (!TextUtils.isEmpty(section)) {
            AnalyticsTracker.trackEvent(getActivity(), section);
        }
    }

    /**
     * A saved choice wins; otherwise the language whose English name matches the pull_lang_name
     * string, ignoring case, is used, else the config default. Example: with no saved choice, the
     * string "Hindi" and languages English and hindi, it returns "hindi", spelled as in the
     * config.
     */
    public String resolveLanguage(GaanaConfig data) {
        if (!TextUtils.isEmpty(selectedLanguage)) {
            return selectedLanguage;
        }
        String lang = data.getDefaultLanguage();
        String pull_lang = getResources().getString(R.string.pull_lang_name);
        for (GaanaLanguage gaanaLanguage : data.getLanguages()) {
            if (pull_lang.equalsIgnoreCase(gaanaLanguage.getNameEng())) {
                lang = gaanaLanguage.getNameEng();
                break;
            }
        }
        return lang;
    }

    @Override
    protected void restoreState(Bundle b) {
        super.restoreState(b);
        if (b != null && b.containsKey("orientation")) {
            savedOrientation = b.getInt("orientation");
        }
        // Copied only when the saved value is true, so a saved false leaves the current value in
        // place.
        if (b != null && b.getBoolean("isWebViewLoadedOnce")) {
            webViewLoadedOnce = b.getBoolean("isWebViewLoadedOnce");
        }
    }

    @Override
    public void saveState(Bundle bundle) {
        // Written before super.saveState, under the keys that restoreState reads back.
        if (bundle != null) {
            bundle.putInt("orientation", (savedOrientation));
            bundle.putBoolean("isWebViewLoadedOnce", (webViewLoadedOnce));
        }
        super.saveState(bundle);
    }

    @Override
    protected void showNetworkError() {
        super.showNetworkError();
        if (this.getViewHolder() != null) {
            // The text comes from the feed state; only when it is non-empty is the message
            // replaced and webViewLoadedOnce cleared, which lets a later reconnect load the page
            // again.
            String errorMessage = MasterFeedManager.getFeedState(getActivity()).getNetworkErrorDefault();
            if (!TextUtils.isEmpty(errorMessage)) {
                LanguageFontTextView tv = (LanguageFontTextView) this.getViewHolder().getNetworkErrorView().findViewById(R.id.network_error_text);
                tv.setText(errorMessage);
                webViewLoadedOnce = false;
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Clearing the flag lets the next connected onNetworkChanged reload the page.
        webViewLoadedOnce = false;
    }

    @Override
    public void onNetworkChanged(NetworkInfo networkInfo, boolean isConnected) {
        super.onNetworkChanged(networkInfo, isConnected);
        if (isConnected) {
            loadWebPageIfNeeded();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the sponsor logo container is handled here; GaanaViewHolder makes this fragment its
        // click listener.
        if (v.getId() == R.id.ll_gaanaLogo) {
            openSponsorLink();
        }
    }

    private void openSponsorLink() {
        if (getActivity() != null && languageData != null) {
            // Opens the store URL from the config with ACTION_VIEW and logs the tap with that URL
            // as its label; an empty URL does nothing.
            String playStoreUrl = languageData.getPlayStoreUrl();
            if (!TextUtils.isEmpty(playStoreUrl)) {
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl)));
                trackSponsorTap(getActivity(), playStoreUrl);
            }
        }
    }

    // Moves the previously chosen (or device) language to the front, else the default one.
    private ArrayList<GaanaLanguage> sortLanguages(ArrayList<GaanaLanguage> data) {
        // A saved choice counts as found before the loop runs, so if it is absent from the list
        // nothing moves, and "All" skips the loop. Example: with no saved choice, device name "C"
        // and list [A(default), B, C], C is moved to the front, giving [C, A, B]. With no match,
        // the last default entry moves to the front, and with no default a newly constructed
        // GaanaLanguage is inserted there.
        boolean foundLanguage = false;
        String prevLang = getResources().getString(R.string.pull_lang_name);
        if (!TextUtils.isEmpty(selectedLanguage)) {
            foundLanguage = true;
            prevLang = selectedLanguage;
        }
        GaanaLanguage defaultLang = new GaanaLanguage();

        if (data != null && data.size() > 0) {
            if (!"All".equalsIgnoreCase(prevLang)) {
                for (int i = 0; i < data.size(); i++) {
                    GaanaLanguage tmp = data.get(i);
                    if (prevLang.equalsIgnoreCase(tmp.getNameEng())) {
                        foundLanguage = true;
                        data.remove(i);
                        data.add(0, tmp);
                        break;
                    } else if (tmp.isDefault()) {
                        defaultLang = tmp;
                    }
                }
            }
        }
        if (!foundLanguage) {
            data.remove(defaultLang);
            data.add(0, defaultLang);
        }
        return data;
    }

    @Override
    public void onLanguageSelected(String lang) {
        if (getActivity() != null) {
            // Saved under the key that onCreate reads; the SeldeLix setup runs on every selection.
            this.selectedLanguage = lang;
            PrefsHelper.getPrefs(getActivity()).edit().putString("key_gaana_lang", this.selectedLanguage).apply();
            SeldeLixManager.setup(getActivity());
        }
        // Loads directly, ignoring webViewLoadedOnce, even when no activity is attached.
        loadWebPage(lang);
    }

    private void trackSponsorTap(Context context, String url) {
        AnalyticsTracker.trackEventWithCategory(context, "Music-SponsoredBy", "Tap", url);
    }

    private void applyLanguageConfig() {
        // Without a non-empty URL in the config, neither gaanaUrl nor the language is set here; a
        // saved language is kept, otherwise resolveLanguage picks one.
        if (languageData != null
                && !TextUtils.isEmpty(languageData.getGaanaUrl())) {
            this.gaanaUrl = languageData.getGaanaUrl();
            if (TextUtils.isEmpty(selectedLanguage)) {
                this.selectedLanguage = resolveLanguage(languageData);
            }
        }
    }

    private class GaanaViewHolder extends WebViewHolder {
        public final WebView webView2;
        public final View progressBar;
        private final RecyclerView recyclerView;
        private final LanguageFontTextView titleView;
        private final NPNetworkImageView iconView;
        private final LanguageFontTextView poweredByView;
        private final View logoView;

        private GaanaViewHolder(View itemView, int webviewId, int progressId) {
            super(itemView, webviewId, progressId);
            // webView2 is looked up by R.id.webview rather than by the webviewId argument.
            this.webView2 = (WebView) itemView.findViewById(R.id.webview);
            this.progressBar = itemView.findViewById(R.id.progressbar);
            this.recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            this.titleView = (LanguageFontTextView) itemView.findViewById(R.id.gaanaTitle);
            this.iconView = (NPNetworkImageView) itemView.findViewById(R.id.gaanaIcon);
            iconView.setSkipTransition(true);
            this.poweredByView = (LanguageFontTextView) itemView.findViewById(R.id.poweredByText);
            logoView = itemView.findViewById(R.id.ll_gaanaLogo);
            logoView.setOnClickListener(GaanaWebFragment.this);
            // The language picker scrolls horizontally.
            this.recyclerView.setLayoutManager(new LinearLayoutManager(GaanaWebFragment.this.getActivity(),
                    LinearLayoutManager.HORIZONTAL, false));


        }
    }

    /**
     * Exposed to the page as "AndroidGaana" by loadWebPage and removed in onDestroy.
     */
    public class GaanaJsBridge {

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void handleGaanaClickEvent(String playType) {
            // Called from JavaScript off the main thread; it only records the first listen, in the
            // "gaana_listen" preference, and sets up SeldeLix once.
            if (getViewHolder() != null && getViewHolder().webView2 != null) {
                if(null!=getActivity()) {
                    // An empty "gaana_listen" value means no listen has been recorded yet.
                    if (TextUtils.isEmpty(PrefsHelper.getString(getActivity(), "gaana_listen"))) {
                        PrefsHelper.getPrefs(getActivity()).edit().putString("gaana_listen", "Gaana_Listen").apply();
                        SeldeLixManager.setup(getActivity());
                    }
                }
            }
        }
    }
}
