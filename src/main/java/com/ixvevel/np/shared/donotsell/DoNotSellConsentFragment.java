/*
 * Shows a consent screen whose texts come from a JSON feed and lets the user turn the sale-of-data
 * opt-out on or off, then saves the choice through DoNotSellConsentRequests. onCreate reads the
 * arguments, bindViewHolder wires the accept button, onLoadData fetches the texts once, and
 * onResponseReceived fills the views and sets the switch from the stored consent. Pressing accept
 * sends "1" or "0". On success the value is stored and applied, a toast appears and the activity
 * finishes; on failure an error toast is shown and the user can try again.
 */
package com.ixvevel.np.shared.donotsell;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SwitchCompat;

import app.request.JsonBodyModelRequest;
import app.article.parser.ContentUtils;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.data.model.consent.ConsentTexts;
import com.ixvevel.np.data.model.consent.DoNotSaleResponse;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.appwidget.WidgetDrawables;
import com.ixvevel.np.shared.web.FragmentHelper;
import com.ixvevel.np.shared.links.PrivacyLinkMovementMethod;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AppUtils;

public class DoNotSellConsentFragment extends BaseFragment {

    /**
     * Argument key for the title passed to showFragmentMessage; an empty or missing value falls
     * back to "CCPA".
     */
    private static final String KEY_NAME = "sectionName";

    /**
     * Argument key for the URL the ConsentTexts feed is loaded from; without it no texts are
     * fetched.
     */
    private static final String KEY_URL = "sectionUrl";

    private String sectionName;

    private String sectionUrl;

    private PublicationId settings;

    /**
     * Loaded screen texts; null until the feed response arrives, and loadConsent treats a non-null
     * value as a reason not to fetch again.
     */
    private ConsentTexts consentData;

    /**
     * Set while a submit is pending so repeated accept taps send only one request; both the
     * success and the error path clear it.
     */
    private boolean requestInFlight;

    public static class DoNotSellViewHolder extends ViewHolder {

        private final LanguageFontTextView headlineView;

        private final SwitchCompat consentSwitch;

        private final LanguageFontTextView switchTextView;

        private final LanguageFontTextView acceptButton;

        private final LanguageFontTextView notesView;

        private final ProgressBar progressBar;

        /**
         * Applies the fragment's language to each text view and starts the switch off until
         * populateViews sets it from stored consent; the movement method makes links inside the
         * HTML texts tappable.
         */
        public DoNotSellViewHolder(View itemView, int languageId) {
            super(itemView);

            headlineView = itemView.findViewById(R.id.headLine);
            consentSwitch = itemView.findViewById(R.id.switchView);
            switchTextView = itemView.findViewById(R.id.switchText);
            acceptButton = itemView.findViewById(R.id.accept);
            notesView = itemView.findViewById(R.id.notes);
            progressBar = itemView.findViewById(R.id.progressbar);

            headlineView.setLanguage(languageId);
            switchTextView.setLanguage(languageId);
            acceptButton.setLanguage(languageId);
            notesView.setLanguage(languageId);
            consentSwitch.setChecked(false);

            headlineView.setMovementMethod(new PrivacyLinkMovementMethod());
            switchTextView.setMovementMethod(new PrivacyLinkMovementMethod());
            notesView.setMovementMethod(new PrivacyLinkMovementMethod());
        }
    }

    private void readArguments(Bundle arguments) {
        // Publication settings are read even without arguments because createViewHolder and the
        // toasts need settings.languageId.
        settings = PublicationId.fromContext(getActivity());
        if (arguments == null) {
            return;
        }
        sectionName = ContentUtils.firstNonEmpty(arguments.getString(KEY_NAME), "CCPA");
        sectionUrl = arguments.getString(KEY_URL);
    }

    /**
     * Reads the stored "<date>::<consent>" record: consent "1" starts the switch on, and with no
     * record it starts off.
     */
    private boolean isStoredConsentYes() {
        final String storedConsentData = DoNotSellConsentRequests.getStoredConsentData(getActivity());
        if (!TextUtils.isEmpty(storedConsentData)) {
            final String[] consentParts = storedConsentData.split("::");
            return "1".equalsIgnoreCase(consentParts[1]);
        }
        return false;
    }

    private void submitConsent() {
        // Ignores taps while a submit is pending or while isNotReady() reports true, so duplicate
        // requests aren't queued.
        if (requestInFlight || isNotReady()) {
            return;
        }
        requestInFlight = true;
        showProgress(true);
        // The switch state is captured here and handed to the success callback, so the value
        // stored later is the one that was sent, not anything the server returns.
        final String consentData = getViewHolder().consentSwitch.isChecked() ? "1" : "0";
        dispatchRequest(DoNotSellConsentRequests.submitRequest(getActivity(), consentData,
                (response, data) -> onConsentResponse(consentData, response, data),
                this::onConsentError));
    }

    private void onConsentError(VolleyError volleyError) {
        if (isNotReady()) {
            return;
        }
        showProgress(false);
        requestInFlight = false;
        AppUtils.showErrorToast(getActivity(), settings, volleyError);
    }

    /**
     * Stores with store=true, which stamps today's date so checkAndFetchConsent skips fetching for
     * the rest of the day, then applies the value to the ad SDKs and closes the screen. The toast
     * text is chosen by consent value and only shown once the texts were loaded.
     */
    private void onConsentSaved(String consentData) {
        if (isNotReady()) {
            return;
        }
        showProgress(false);
        requestInFlight = false;
        DoNotSellConsentRequests.applyConsent(getActivity(), consentData, true);
        if (this.consentData != null) {
            AppUtils.showShortToast(settings.languageId, getActivity(), this.consentData.getToastMessage(consentData));
        }
        finishActivity();
    }

    private void loadConsent() {
        // Runs at most one fetch: it is skipped once texts are loaded or when no URL was given,
        // and in that case the progress bar stays as initUI left it.
        if (consentData != null || TextUtils.isEmpty(sectionUrl)) {
            return;
        }
        showProgress(true);
        // The fragment serves as both listener and error listener, so the parsed ConsentTexts
        // reaches onResponseReceived.
        dispatchRequest(new JsonBodyModelRequest<>(ConsentTexts.class, sectionUrl, this, this));
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        loadConsent();
    }

    /**
     * The response body is ignored; success alone triggers saving the value that was sent.
     */
    private void onConsentResponse(String consentData, NetworkResponse nr, DoNotSaleResponse response) {
        onConsentSaved(consentData);
    }

    @Override
    protected void onResponseReceived(NetworkResponse nr, Object objResp) {
        super.onResponseReceived(nr, objResp);
        // Only ConsentTexts responses fill the views; other objects are left to the base handler.
        if (objResp instanceof ConsentTexts) {
            consentData = (ConsentTexts) objResp;
            populateViews();
        }
    }

    /**
     * Checks the holder and the bar for null because network callbacks can arrive when no view is
     * bound.
     */
    private void showProgress(boolean show) {
        if (getViewHolder() != null && getViewHolder().progressBar != null) {
            getViewHolder().progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void populateViews() {
        if (consentData == null || isNotReady()) {
            return;
        }
        showProgress(false);
        // Headline, switch text and notes are parsed as HTML so their links work; the accept label
        // is set as plain text.
        getViewHolder().headlineView.setText(ContentUtils.fromHtmlText(consentData.getHeadline()));
        getViewHolder().switchTextView.setText(ContentUtils.fromHtmlText(consentData.getSwitchText()));
        getViewHolder().acceptButton.setText(consentData.getAccept());
        getViewHolder().notesView.setText(ContentUtils.fromHtmlText(consentData.getNotes()));
        getViewHolder().consentSwitch.setChecked(isStoredConsentYes());
    }

    @Override
    protected void bindViewHolder(ViewHolder vh, Bundle savedInstanceState) {
        super.bindViewHolder(vh, savedInstanceState);
        initUI();
    }

    private void initUI() {
        // Shows the spinner only while the texts are still missing, so rebinding after a load
        // doesn't bring it back.
        showProgress(consentData == null);
        getViewHolder().acceptButton.setOnClickListener(this);
        AppUtils.showFragmentMessage(this, sectionName, settings.languageId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_do_not_sell_consent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments());
    }

    @Override
    protected ViewHolder createViewHolder(View v) {
        return new DoNotSellViewHolder(v, settings.languageId);
    }

    @Override
    public DoNotSellViewHolder getViewHolder() {
        return (DoNotSellViewHolder) super.getViewHolder();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Only the accept button submits; other clicks go only to the base handler.
        if (view.getId() == R.id.accept) {
            submitConsent();
        }
    }

    @Override
    protected int getNavigationIcon() {
        return WidgetDrawables.getBackArrowIcon(getActivity());
    }

    @Override
    protected void onRequestFailed(VolleyError error) {
        super.onRequestFailed(error);
    }

    @Override
    protected void setResumed(boolean resumed) {
        super.setResumed(resumed);
    }

    @Override
    protected boolean hasBackStack() {
        // FragmentHelper gets the first chance to consume back; otherwise the base decision
        // applies.
        return FragmentHelper.handleBack(this) || super.hasBackStack();
    }
}
