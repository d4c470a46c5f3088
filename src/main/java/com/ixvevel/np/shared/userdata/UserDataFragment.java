/*
 * Runs an email-then-OTP flow for a user data download or delete request. The user enters an
 * email, and sendOtp checks it and sends it to the configured delete/download URL with request
 * mode 2; a reply parsed as an ErrorStatus without error swaps the screen to the OTP form.
 * Confirming sends the stored email and the OTP to the verify URL with mode 1, and a
 * StatusResponse without error for a mode 1 request reports success to the Callback and pops the
 * fragment. Errors from the parsed replies show a toast mapped from the error code, and network
 * failures show a generic message. Delete or download is chosen by comparing the
 * "eu_user_data_type" argument with deleteType.
 */
package com.ixvevel.np.shared.userdata;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.RawResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.data.model.consent.ErrorStatus;
import com.ixvevel.np.data.model.consent.StatusResponse;
import com.ixvevel.np.networking.NetworkManager;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.GdprConsentManager;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.adcontrol.ThemeUtils;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.appwidget.WidgetDrawables;
import com.ixvevel.np.shared.ui.widget.LanguageFontEditText;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.ui.widget.LanguageTextInputLayout;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.PrivacyRequests;

public class UserDataFragment extends BaseFragment implements View.OnClickListener {
    protected PublicationId publicationId;
    protected int language;
    /**
     * A userDataType equal to this value selects the DELETE action and the delete page title; any
     * other value means DOWNLOAD.
     */
    public int deleteType = 9;
    protected MasterFeedManager masterFeedManager;
    /**
     * Only checked for null before either request is sent.
     */
    private GdprConsentManager preferences;
    private Callback callback;
    /**
     * Set by sendOtp from the input and reused by verifyOtp, the OTP header and the success
     * callback, so verifying depends on an earlier send.
     */
    private String email;
    /**
     * Kept so a new dialog can replace an open one and so responses, failures and onDestroy can
     * dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Read from the arguments; stays 0 when there are none, which gives DOWNLOAD unless deleteType
     * is changed to 0.
     */
    private int userDataType;
    /**
     * Request mode set on the verify request; onResponseReceived treats mode 1 as the verify
     * reply.
     */
    private final int typeSendOtp = 1;
    /**
     * Request mode set on the email request in sendOtpRequest.
     */
    private final int typeResendOtp = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_data;
    }

    @Override
    protected ViewHolder createViewHolder(View layout) {
        return new UserDataViewHolder(layout);
    }

    @Override
    protected int getNavigationIcon() {
        return WidgetDrawables.getBackArrowIcon(getActivity());
    }

    /**
     * Uses the dark drawable when ThemeUtils.getNetworkClass returns 1 and the default drawable
     * for any other value.
     */
    protected int getContinueButtonBackground() {
        final int networkClass = ThemeUtils.getNetworkClass(getActivity());
        if (networkClass == 1) {
            return R.drawable.sso_continue_button_bg_dark;
        } else {
            return R.drawable.sso_continue_button_bg_default;
        }
    }


    @Override
    public UserDataViewHolder getViewHolder() {
        return (UserDataViewHolder) super.getViewHolder();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Looks up the form views, applies localized hints and texts, starts confirm disabled and adds
     * the watchers that turn the send and confirm buttons on and off.
     */
    private class UserDataViewHolder extends BaseFragment.ViewHolder {

        private final LinearLayout emailContainer;
        private final LinearLayout otpContainer;
        private final LanguageFontTextView confirmButton;
        private final LanguageFontTextView verificationText;
        private final LanguageFontEditText emailInput;
        private final LanguageFontEditText otpInput;

        private final LanguageTextInputLayout emailLayout;
        private final LanguageTextInputLayout otpLayout;
        private final LanguageFontTextView sendOtpButton;

        public UserDataViewHolder(View layout) {
            super(layout);
            emailContainer = (LinearLayout) layout.findViewById(R.id.user_email_container);
            otpContainer = (LinearLayout) layout.findViewById(R.id.otp_verification_container);
            // These three text views only get their localized text, so they are not kept as
            // fields.
            LanguageFontTextView mobileNumberNeeded1 = (LanguageFontTextView) layout.findViewById(R.id.user_data_text_1);
            LanguageFontTextView mobileNumberNeeded = (LanguageFontTextView) layout.findViewById(R.id.user_data_text_2);
            LanguageFontTextView mobileNumberIsKept = (LanguageFontTextView) layout.findViewById(R.id.user_data_text_3);
            verificationText = (LanguageFontTextView) layout.findViewById(R.id.verification_text_1);
            confirmButton = (LanguageFontTextView) layout.findViewById(R.id.confirm_otp);
            LanguageFontTextView resendOtp = (LanguageFontTextView) layout.findViewById(R.id.resend_otp);
            emailInput = (LanguageFontEditText) layout.findViewById(R.id.ed_userId);
            otpInput = (LanguageFontEditText) layout.findViewById(R.id.ed_otp);
            emailLayout = (LanguageTextInputLayout) layout.findViewById(R.id.til_userId);
            otpLayout = (LanguageTextInputLayout) layout.findViewById(R.id.til_otp);
            sendOtpButton = (LanguageFontTextView) layout.findViewById(R.id.tv_send_otp);
            LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(layout.getContext());
            emailLayout.setHint(localizedStrings.getUserDataIdHint());
            otpLayout.setHint(localizedStrings.getOtpHint());
            sendOtpButton.setHint(localizedStrings.getOtpSendOtp());
            setTextOrHide(mobileNumberNeeded1, localizedStrings.getUserDataScreenText1());
            setTextOrHide(mobileNumberNeeded, localizedStrings.getUserDataScreenText2());
            setTextOrHide(mobileNumberIsKept, localizedStrings.getUserDataScreenText3());
            setTextOrHide(confirmButton, localizedStrings.getConfirmOtp());
            setTextOrHide(resendOtp, localizedStrings.getSsoOtpResend());
            addTextWatchers();
            confirmButton.setOnClickListener(UserDataFragment.this);
            // Confirm stays disabled until the OTP watcher sees input; the listener set just above
            // is cleared again if the OTP text becomes empty.
            confirmButton.setEnabled(false);
            resendOtp.setOnClickListener(UserDataFragment.this);

        }

        private void updateButtonState(LanguageFontTextView button, String data, boolean noValidationNeeded) {
            if (TextUtils.isEmpty(data) || (!noValidationNeeded && (TextUtils.isEmpty(data) || TextUtils.isEmpty(data) || !Patterns.EMAIL_ADDRESS.matcher(data).matches()))) {
                button.setEnabled(false);
                // Removing the listener means taps on a disabled button reach onClick not at all.
                button.setOnClickListener(null);
                button.setBackgroundDrawable(getResources().getDrawable(R.drawable.sso_continue_button_bg));
            } else {
                button.setEnabled(true);
                button.setTextColor(Color.parseColor("#ffffff"));
                button.setOnClickListener(UserDataFragment.this);
                button.setBackgroundResource(getContinueButtonBackground());
            }

        }

        private void addTextWatchers() {
            emailInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any visible error is cleared as soon as the user edits the field.
                    if (emailLayout.getError() != null && !TextUtils.isEmpty(emailLayout.getError().toString())) {
                        emailLayout.setError(null);
                        emailLayout.setErrorEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The send button needs a valid email, not just text.
                    updateButtonState(sendOtpButton, s.toString(), false);

                }
            });
            otpInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (otpLayout.getError() != null && !TextUtils.isEmpty(otpLayout.getError().toString())) {
                        otpLayout.setError(null);
                        otpLayout.setErrorEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // The confirm button only needs non-empty OTP text.
                    updateButtonState(confirmButton, s.toString(), true);
                }
            });
        }

        private void setTextOrHide(LanguageFontTextView view, String text) {
            // A view missing from the layout is skipped instead of throwing.
            if(view == null) {
                return;
            }
            if (!TextUtils.isEmpty(text)) {
                view.setText(text);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Without arguments publicationId stays null, language stays 0 and userDataType stays 0.
        if (getArguments() != null) {
            publicationId = BundleBuilder.getEdition(getArguments());
            language = publicationId.languageId;
            userDataType = getArguments().getInt("eu_user_data_type");
        }

        masterFeedManager = MasterFeedManager.getMasterManager(getActivity());
        preferences = GdprConsentManager.getInstance(getActivity());

    }


    @Override
    public void onStop() {
        if (getViewHolder() != null) {
            // The confirm button serves only as the view whose window the keyboard is hidden from.
            AppUtils.hideKeyboard(getViewHolder().confirmButton);
        }
        super.onStop();

    }

    @Override
    protected void bindViewHolder(ViewHolder holder, Bundle savedInstanceState) {
        super.bindViewHolder(holder, savedInstanceState);
        LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(getActivity());
        String pageTitle = localizedStrings.getUserDataDownloadTitle();
        // The delete type uses the delete page title.
        if (userDataType == deleteType) {
            pageTitle = localizedStrings.getUserDataDeleteTitle();
        }
        AppUtils.showFragmentMessage(this, pageTitle, language);
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog from outliving the fragment.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        return "UserData";
    }

    public interface Callback {
        void onOtpResult(boolean success, int deleteType, String email);

    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Swaps the email form for the OTP form, focuses the OTP field, shows the sent header followed
     * by the email and changes the page title.
     */
    private void showOtpScreen() {
        UserDataViewHolder holder = getViewHolder();
        if (holder != null) {
            holder.otpContainer.setVisibility(View.VISIBLE);
            holder.emailContainer.setVisibility(View.GONE);
            holder.otpInput.requestFocus();
            holder.setTextOrHide(holder.verificationText, MasterFeedManager.getFeedState(getActivity()).getSsoOtpSentHeader() + " " + email);
            AppUtils.showFragmentMessage(this, MasterFeedManager.getFeedState(getActivity()).getSsoVerificationTitle(), language);
        }
    }

    @Override
    protected void onResponseReceived(NetworkResponse response, Object parsedResponse) {
        super.onResponseReceived(response, parsedResponse);
        dismissProgress();
        if (response != null && response.rawResponse != null) {
            RawResponse rawResponse = response.rawResponse;
            // The mode set on the outgoing request is how replies to the email request (2) and the
            // verify request (1) are told apart.
            final int otpRequestType = rawResponse.request.getRequestMode();
            if (parsedResponse instanceof StatusResponse) {
                StatusResponse statusResponse = (StatusResponse) parsedResponse;
                // Error replies are tracked as wrongOTP and shown as the message mapped from the
                // error code, with the generic message as fallback.
                if (statusResponse.isError()) {
                    if (getActivity() != null) {
                        AnalyticsTracker.trackEventWithCategory(getActivity(), "GDPR", "tap", "wrongOTP");
                        final String errorCode = statusResponse.getMessage();
                        AppUtils.showToastText(getActivity(),
                                AppUtils.findMappedValue(errorCode, MasterFeedManager.getFeedState(getActivity()).getError_message_map(), MasterFeedManager.getFeedState(getActivity()).getLanguageOtpSomethingWentWrong()));

                    }
                } else {
                    //OTP verified
                    if (otpRequestType == 1) {
                        // Without a callback the success is not reported and the fragment is not
                        // popped.
                        if (callback != null) {
                            callback.onOtpResult(true, userDataType, email);
                            popBackStack();

                        }
                    }

                }
            }
            // Checked separately from the StatusResponse branch; a non-error ErrorStatus shows the
            // OTP form whatever the request mode.
            if (parsedResponse instanceof ErrorStatus) {
                ErrorStatus errorStatus = (ErrorStatus) parsedResponse;
                if (errorStatus.isError()) {
                    if (getActivity() != null) {
                        AnalyticsTracker.trackEventWithCategory(getActivity(), "GDPR", "tap", "OTPnotrecieved");
                        final String errorCode = errorStatus.getMessage();
                        AppUtils.showToastText(getActivity(),
                                AppUtils.findMappedValue(errorCode, MasterFeedManager.getFeedState(getActivity()).getError_message_map(), MasterFeedManager.getFeedState(getActivity()).getLanguageOtpSomethingWentWrong()));
                    }
                } else {
                    showOtpScreen();
                }
            }
        }
    }

    @Override
    protected void onRequestFailed(VolleyError error) {
        super.onRequestFailed(error);
        // Any request failure dismisses the dialog and shows the generic message while the
        // fragment is attached.
        dismissProgress();
        if (getActivity() != null) {
            AppUtils.showToastText(getActivity(), MasterFeedManager.getFeedState(getActivity()).getLanguageOtpSomethingWentWrong());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        final int id = v.getId();
        // Send and resend both go through sendOtp, which reads the email input again each time.
        if (id == R.id.tv_send_otp || id == R.id.resend_otp) {
            AnalyticsTracker.trackEventWithCategory(v.getContext(), "GDPR", "tap", "sendOTP");
            // Only the send path checks connectivity; with no network a short toast is shown and
            // nothing is sent.
            if (NetworkManager.getInstance().isReady()) {
                sendOtp();
            } else {
                AppUtils.showShortToast(language, getActivity(), MasterFeedManager.getFeedState(getActivity()).getNetworkErrorToastMessage());
            }
        } else if (id == R.id.confirm_otp) {
            AnalyticsTracker.trackEventWithCategory(v.getContext(), "GDPR", "tap", "submit OTP");
            // Verifying has no connectivity check; failures come back through onRequestFailed.
            verifyOtp();
        }

    }

    private String getActionType() {
        return userDataType == deleteType ? "DELETE" : "DOWNLOAD";
    }

    /**
     * An invalid email shows the generic error toast; a null preferences or an empty URL sends
     * nothing and shows no dialog.
     */
    private void sendOtp() {
        if (getViewHolder() != null) {
            email = getViewHolder().emailInput.getText().toString();
            if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                AppUtils.showToastText(getActivity(), MasterFeedManager.getFeedState(getActivity()).getLanguageOtpSomethingWentWrong());
            } else {
                if (preferences != null) {
                    String sendOtpurl = MasterFeedManager.getPlayerConfig(getActivity()).getGdprDeleteDownload();
                    if (!TextUtils.isEmpty(sendOtpurl)) {
                        showLoading(true, "Please wait while we process your request");
                        sendOtpRequest(sendOtpurl);
                    }
                }
            }
        }
    }

    private void sendOtpRequest(String url) {
        // PrivacyRequests builds the request and hands it to this callback, which marks it with
        // mode 2 before dispatching it so its reply can be recognised.
        PrivacyRequests.requestSdkRegistration(getActivity(), url, email, getActionType(), this, this, (PrivacyRequests.RequestCallback) requestInfo -> {
            requestInfo.setRequestMode(typeResendOtp);
            dispatchRequest(requestInfo);
        });

    }


    /**
     * Checks the email stored by the last send, not the OTP text, so before any send it shows the
     * invalid-email toast.
     */
    private void verifyOtp() {
        if (getViewHolder() != null) {
            String otp = getViewHolder().otpInput.getText().toString();
            if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                AppUtils.showToastText(getActivity(), MasterFeedManager.getFeedState(getActivity()).getToastInvalidEmail());
            } else {
                if (preferences != null) {
                    String verifyOtpUrl = MasterFeedManager.getPlayerConfig(getActivity()).getGdprVerifyOtp();
                    if (!TextUtils.isEmpty(verifyOtpUrl)) {
                        // Calls showProgressDialog directly rather than showLoading.
                        showProgressDialog(true, "Please wait while we process your request");
                        VolleyRequest<?> request = PrivacyRequests.createGetRequest(getActivity(), verifyOtpUrl, email, otp, this, this);
                        request.setRequestMode(typeSendOtp);
                        dispatchRequest(request);

                    }
                }
            }
        }
    }


    /**
     * All three branches end in showProgressDialog; an open dialog is dismissed first, and any
     * exception is printed and swallowed.
     */
    private void showLoading(boolean canceable, String message) {
        try {
            if (progressDialog == null) {
                showProgressDialog(canceable, message);
            } else if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                showProgressDialog(canceable, message);
            } else {
                showProgressDialog(canceable, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgressDialog(boolean canceable, String message) {
        // Shows an indeterminate dialog with an empty title; canceable decides whether the user
        // can dismiss it.
        progressDialog = ProgressDialog.show(getActivity(), "", message, true, canceable);
    }
}
