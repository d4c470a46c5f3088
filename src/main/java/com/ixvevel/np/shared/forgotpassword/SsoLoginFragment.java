/*
 * Runs a login screen that offers credential login by email address or mobile number, plus three
 * one-tap flows, all through the shared ssoManager. Clicks reach onClick, which hands each one to
 * a per-flow method. Each flow passes a LoginCallback whose handlers first return when the
 * fragment has no activity. They then either show an error or, on success, store the login type in
 * preferences, save the session, track it and call onLoginSuccess and then sendPendingIntent. The
 * userId and password fields are filled only by validateInput, so submitLogin must validate before
 * either credential flow reads them.
 */
package com.ixvevel.np.shared.forgotpassword;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.login.nativesso.callback.LoginCallback;
import com.login.nativesso.model.ApiError;
import com.login.nativesso.model.LoginUser;
import com.ixvevel.np.core.fragment.BaseFragment.ViewHolder;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.DmpOptOutManager;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.seldeLix.SeldeLixManager;
import com.ixvevel.np.shared.lifecycle.ActivityStateManager;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.widget.LanguageFontEditText;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.ui.widget.LanguageTextInputLayout;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.TextStyles;
import com.ixvevel.ssomodule.SsoManager;

import network.client.core.model.ConnectivityNetworkInfo;
import app.article.parser.ContentUtils;

public class SsoLoginFragment extends BaseSsoFragment {
    /**
     * Read from the arguments in onCreate and otherwise false; onLoginSuccess uses it to choose
     * between ActivityStateManager.handleExit and closeActivity(false).
     */
    private boolean fromSettings = false;
    /**
     * Raw text copied from the user id input by validateInput; it holds either an email or a
     * mobile number, and loginWithPhone passes the same field as the number.
     */
    private String userId;
    /**
     * Copied alongside userId by validateInput and passed as the second argument to both
     * loginWithCredentials and loginWithMobile.
     */
    private String password;

    /**
     * Opens the forgot-password screen in a host activity with only the edition in the bundle;
     * this fragment is not closed, so the user can come back to it.
     */
    private void openForgotPassword() {
        Bundle data = BundleBuilder.putEdition(new Bundle(), publicationId);
        FragmentContentActivity.start(getActivity(), data, "sso_forgot_password", 0);
    }

    private void openSignUp() {
        Bundle data = BundleBuilder.putEdition(new Bundle(), publicationId);
        // The login source is forwarded only when it is non-empty, so the sign-up screen never
        // receives an empty "sso_login_from_source" value.
        if (!TextUtils.isEmpty(getLoginSource()))
            data.putString("sso_login_from_source", getLoginSource());
        FragmentContentActivity.startWithPendingIntent(getActivity(), data, "sso_signup", 0, getPendingIntent());
        // Half a second after sign-up starts, onSignUpReturned closes this screen unless the
        // activity is already gone or finishing, so sign-up takes the place of login instead of
        // stacking above it.
        getHandler().postDelayed(() -> onSignUpReturned(), 500);
    }

    private void loginWithEmail() {
        // The progress text comes from the feed's login string; every callback below dismisses
        // this dialog before it shows anything else.
        SpannableString connectingMessage = TextStyles.createStyledText(getActivity(),
                MasterFeedManager.getFeedState(getActivity()).getSsoUserLogin(), sourceCode);
        showOrReplaceProgress(Boolean.FALSE, connectingMessage);
        ssoManager.loginWithCredentials(userId, password, new LoginCallback() {
            @Override
            public void onNetworkError(ConnectivityNetworkInfo networkInfo) {
                // The callback can arrive after the fragment is detached, and then getActivity()
                // is null; the early return keeps the error helpers from getting a null context.
                if (getActivity() == null)
                    return;
                dismissDialog();
                AppUtils.showErrorMessage(getActivity(), sourceCode, networkInfo.message);
            }

            @Override
            public void onApiError(ApiError apiError) {
                if (getActivity() == null)
                    return;
                dismissDialog();

                // Codes 405 and 406 show their message and then open sign-up; every other code
                // only shows the message that AppUtils maps from the code.
                if (apiError.code == 405 || apiError.code == 406) {
                    AppUtils.showErrorMessage(getActivity(), sourceCode, apiError.code);
                    openSignUp();
                } else {
                    AppUtils.showErrorMessage(getActivity(), sourceCode, apiError.code);
                }
            }

            @Override
            public void onSuccess(LoginUser loginUser) {
                if (getActivity() == null)
                    return;
                dismissDialog();
                // The login type is written before the session is saved, so the stored type is
                // already in place when onLoginSuccess closes the screen.
                preferences.edit().putString("key_sso_login_type", "Email").apply();
                saveLoginSession(loginUser);
                showAlert("UserStatus", "Login", "EmailID");
                trackEvent("login.email");
                onLoginSuccess();
                // sendPendingIntent runs after onLoginSuccess has started closing the screen, so
                // the intent it sends is acted on after the login has finished.
                sendPendingIntent();
            }
        });
    }

    private void loginWithFacebook() {
        // No progress dialog is shown in this flow, so, unlike the email and phone callbacks, none
        // of these handlers calls dismissDialog.
        ssoManager.loginWithSso(new LoginCallback() {

            @Override
            public void onNetworkError(ConnectivityNetworkInfo networkInfo) {
                if (getActivity() == null)
                    return;
                AppUtils.showErrorMessage(getActivity(), sourceCode, networkInfo.message);
            }

            @Override
            public void onApiError(ApiError apiError) {
                if (getActivity() == null)
                    return;
                AppUtils.showErrorMessage(getActivity(), sourceCode, apiError.code);
            }

            @Override
            public void onSuccess(LoginUser loginUser) {
                if (getActivity() == null)
                    return;
                preferences.edit().putString("key_sso_login_type", "Facebook").apply();
                saveLoginSession(loginUser);
                showAlert("UserStatus", "Login", "FB");
                trackEvent("login.social.facebook");
                onLoginSuccess();
                sendPendingIntent();
            }
        });


    }

    private void loginWithGoogle() {
        // The Google button goes through loginWithFirebase. As in the Facebook flow, no progress
        // dialog is shown, and the success steps differ only in the stored type and the tracked
        // labels.
        ssoManager.loginWithFirebase(new LoginCallback() {

            @Override
            public void onNetworkError(ConnectivityNetworkInfo networkInfo) {
                if (getActivity() == null)
                    return;
                AppUtils.showErrorMessage(getActivity(), sourceCode, networkInfo.message);
            }

            @Override
            public void onApiError(ApiError apiError) {
                if (getActivity() == null)
                    return;
                AppUtils.showErrorMessage(getActivity(), sourceCode, apiError.code);
            }

            @Override
            public void onSuccess(LoginUser loginUser) {
                if (getActivity() == null)
                    return;
                preferences.edit().putString("key_sso_login_type", "Google").apply();
                saveLoginSession(loginUser);
                showAlert("UserStatus", "Login", "G+");
                trackEvent("login.social.google+");
                onLoginSuccess();
                sendPendingIntent();
            }
        });
    }

    private void loginWithPhone() {
        // Shows the OTP-sending text instead of the login text, and it records the contact number
        // with AnalyticsTracker before the request is made.
        SpannableString connectingMessage = TextStyles.createStyledText(getActivity(),
                MasterFeedManager.getFeedState(getActivity()).getSsoSendingOtp(), sourceCode);
        showOrReplaceProgress(Boolean.FALSE, connectingMessage);
        AnalyticsTracker.trackContact(getActivity(), userId, true);
        // userId is sent as the mobile number and password as the second argument; the error and
        // success handling matches loginWithEmail, including the 405/406 route to sign-up.
        ssoManager.loginWithMobile(userId, password, new LoginCallback() {
            @Override
            public void onNetworkError(ConnectivityNetworkInfo networkInfo) {
                if (getActivity() == null)
                    return;
                dismissDialog();
                AppUtils.showErrorMessage(getActivity(), sourceCode, networkInfo.message);
            }

            @Override
            public void onApiError(ApiError apiError) {
                if (getActivity() == null)
                    return;
                dismissDialog();

                if (apiError.code == 405 || apiError.code == 406) {
                    AppUtils.showErrorMessage(getActivity(), sourceCode, apiError.code);
                    openSignUp();
                } else {
                    AppUtils.showErrorMessage(getActivity(), sourceCode, apiError.code);
                }
            }

            @Override
            public void onSuccess(LoginUser loginUser) {
                if (getActivity() == null)
                    return;
                dismissDialog();
                preferences.edit().putString("key_sso_login_type", "PhoneNumber").apply();
                saveLoginSession(loginUser);
                showAlert("UserStatus", "Login", "PhoneNumber");
                trackEvent("login.mobilenumber");
                onLoginSuccess();
                sendPendingIntent();
            }
        });
    }

    private void loginWithTrueCaller() {
        ssoManager.loginWithTrueCaller(new LoginCallback() {

            @Override
            public void onNetworkError(ConnectivityNetworkInfo networkInfo) {
                if (getActivity() == null)
                    return;

                AppUtils.showErrorMessage(getActivity(), sourceCode, networkInfo.message);
            }

            @Override
            public void onApiError(ApiError error) {
                // A null error is ignored here, so no message is shown for it.
                if (getActivity() == null || error == null)
                    return;

                // A code of 0 with an empty message shows the feed's not-logged-in text as a short
                // toast; any other error goes through the usual code-based message.
                if (error.code == 0 && TextUtils.isEmpty(error.message)) {
                    AppUtils.showShortToast(sourceCode, getActivity(),
                            MasterFeedManager.getFeedState(getActivity()).getSsoTrueCallerNotLoggedIn());
                } else {
                    AppUtils.showErrorMessage(getActivity(), sourceCode, error.code);
                }
            }

            @Override
            public void onSuccess(LoginUser loginUser) {
                if (getActivity() == null)
                    return;

                // Unlike the other flows, this path runs onLoginSuccess only after a 500 ms delay.
                preferences.edit().putString("key_sso_login_type", "TrueCaller").apply();
                saveLoginSession(loginUser);
                showAlert("UserStatus", "Login", "TrueCaller");
                trackEvent("login.social.truecaller");
                // Completes the login after a short delay
                getHandler().postDelayed(() -> completeLogin(), 500);

            }

            // onLoginSuccess runs here, then the pending intent is sent. If the activity is gone by
            // the time the delayed call fires, onLoginSuccess does nothing.
            private void completeLogin() {
                onLoginSuccess();
                sendPendingIntent();
            }
        });
    }

    /**
     * Validation copies the inputs into the fields first. Email is tested before mobile number, so
     * input that passes both checks goes to loginWithEmail. Input that passes neither is rejected
     * by validateInput, which sets an error on the field.
     */
    private void submitLogin() {
        if (!validateInput()) {
            return;
        }
        if (ContentUtils.isValidEmail(userId)) {
            loginWithEmail();
        } else if (ContentUtils.isValidMobileNumber(userId)) {
            loginWithPhone();
        }
    }

    private void saveLoginSession(LoginUser loginUser) {
        if (getActivity() == null)
            return;
        // Marks the SSO id as not yet synced for the DMP opt-out manager, so the newly signed-in
        // id is picked up by a later sync.
        DmpOptOutManager.getInstance(getActivity()).setSsoIdSynced(false);
        // The logged-in user is handed to the SsoManager singleton for the activity before
        // analytics gets the same user data.
        SsoManager.getInstance(getActivity()).onUserDetailReceived(loginUser);
        AnalyticsTracker.trackUserData(getActivity(), loginUser, true);
    }

    /**
     * Availability is checked at runtime through SsoLoginHelper. GONE removes the row from the
     * layout, so the remaining options close up instead of leaving a gap.
     */
    private void updateTrueCallerVisibility() {
        if (getActivity() == null || getViewHolder() == null)
            return;
        boolean isTrueCallerVisible = SsoLoginHelper.isTrueCallerAvailable(getActivity());
        getViewHolder().truecallerLayout.setVisibility(
                isTrueCallerVisible ? View.VISIBLE : View.GONE);
    }

    private boolean validateInput() {
        if (getViewHolder() != null) {
            final LoginViewHolder holder = getViewHolder();
            userId = holder.userIdInput.getText().toString();
            password = holder.passwordInput.getText().toString();

            if (!ContentUtils.isValidEmail(userId) && !ContentUtils.isValidMobileNumber(userId)) {
                holder.userIdInput.requestFocus();
                holder.userIdLayout.setError(MasterFeedManager.getFeedState(getActivity()).getSsoInvalidIdError());
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Shows a success toast, sets up SeldeLixManager, then leaves the screen, all only while an
     * activity is attached.
     */
    private void onLoginSuccess() {
        if (getActivity() != null) {
            AppUtils.showShortToast(sourceCode, getActivity(),
                    MasterFeedManager.getFeedState(getActivity()).getSsoLoginSuccess());
            // SeldeLix is set up again only after a successful login.
            SeldeLixManager.setup(getActivity());
            // When opened from settings, the exit goes through ActivityStateManager.handleExit;
            // otherwise closeActivity(false) is used.
            if (fromSettings) {
                ActivityStateManager.getInstance(getActivity()).handleExit(getActivity());
            } else {
                closeActivity(false);
            }
        }
    }

    private void onSignUpReturned() {
        // Checking isFinishing stops closeActivity(true) from running on an activity that is
        // already closing, for example after a back press during the half-second delay.
        if (getActivity() != null && !getActivity().isFinishing()) {
            closeActivity(true);
        }
    }

    //    **********************Overriden Methods

    @Override
    protected void bindViewHolder(ViewHolder holder, Bundle savedInstanceState) {
        // The base class binds first; only after that is the shared holder cast to this fragment's
        // holder type.
        super.bindViewHolder(holder, savedInstanceState);
        final LoginViewHolder loginViewHolder = (LoginViewHolder) holder;
        // Casting null gives null, so this check also covers a missing holder passed from the base
        // class.
        if (loginViewHolder == null)
            return;
        // Any title from getScreenTitle wins; when it is empty, the login title from the feed is
        // shown.
        if (TextUtils.isEmpty(getScreenTitle())) {
            AppUtils.showFragmentMessage(this,
                    MasterFeedManager.getFeedState(getActivity()).getSsoLoginTitle(), sourceCode);
        } else {
            AppUtils.showFragmentMessage(this, getScreenTitle(), sourceCode);
        }

        // Visibility is decided again each time the view is ready, since availability is checked
        // at runtime through SsoLoginHelper.
        updateTrueCallerVisibility();
    }

    @Override
    protected ViewHolder createViewHolder(View convertView) {
        return new LoginViewHolder(convertView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sso_login;
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first. Views are then matched by identity against the holder's
        // fields, so only views given this fragment as listener reach a branch. The login button
        // has a listener only while both inputs are non-empty.
        super.onClick(v);
        LoginViewHolder holder = getViewHolder();
        if (v == holder.facebookLayout) {
            loginWithFacebook();
        } else if (v == holder.googleLayout) {
            loginWithGoogle();
        } else if (v == holder.truecallerLayout) {
            loginWithTrueCaller();
        } else if (v == holder.loginButton) {
            submitLogin();
        } else if (v == holder.signUpText) {
            openSignUp();
        } else if (v == holder.forgotPasswordText) {
            openForgotPassword();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            // getBoolean gives false when the key is missing, so a login not started from settings
            // closes with closeActivity(false).
            fromSettings = args.getBoolean("sso_login_from_settings");
        }
    }

    @Override
    public LoginViewHolder getViewHolder() {
        return (LoginViewHolder) super.getViewHolder();
    }

    @Override
    public String getScreenName() {
        return "Login";
    }

    //     ********************************Inner Classes**********************************
    private class LoginViewHolder extends ViewHolder {

        /**
         * Each provider has a clickable container, which receives the click, and a text view
         * inside it that holds the label; onClick compares against the containers.
         */
        private final View facebookLayout;
        private final LanguageFontTextView facebookText;
        private final View googleLayout;
        private final LanguageFontTextView googleText;
        private final View truecallerLayout;
        private final LanguageFontTextView truecallerText;
        private final LanguageTextInputLayout userIdLayout;
        private final LanguageFontEditText userIdInput;
        private final LanguageTextInputLayout passwordLayout;
        private final LanguageFontEditText passwordInput;
        private final LanguageFontTextView loginButton;
        private final LanguageFontTextView newUserText;
        private final LanguageFontTextView signUpText;
        private final LanguageFontTextView forgotPasswordText;
        private final LanguageFontTextView optionText;
        private final LanguageFontTextView termsText;

        /**
         * Views are looked up first because the setup calls below use them: listeners, then text
         * watchers, then language, then localized texts.
         */
        LoginViewHolder(View v) {
            super(v);


            facebookText = (LanguageFontTextView) v.findViewById(R.id.login_facebook);
            googleText = (LanguageFontTextView) v.findViewById(R.id.login_gplus);
            truecallerText = (LanguageFontTextView) v.findViewById(R.id.login_truecaller);
            userIdLayout = (LanguageTextInputLayout) v.findViewById(R.id.til_userId);
            userIdInput = (LanguageFontEditText) v.findViewById(R.id.ed_userId);
            passwordLayout = (LanguageTextInputLayout) v.findViewById(R.id.til_password);
            passwordInput = (LanguageFontEditText) v.findViewById(R.id.ed_password);
            loginButton = (LanguageFontTextView) v.findViewById(R.id.tv_login);
            newUserText = (LanguageFontTextView) v.findViewById(R.id.tv_newuser);
            signUpText = (LanguageFontTextView) v.findViewById(R.id.tv_signup);
            forgotPasswordText = (LanguageFontTextView) v.findViewById(R.id.tv_forgotpassword);
            optionText = (LanguageFontTextView) v.findViewById(R.id.option);
            termsText = (LanguageFontTextView) v.findViewById(R.id.tv_terms_conditions);
            facebookLayout = v.findViewById(R.id.ll_facebook);
            googleLayout = v.findViewById(R.id.ll_google);
            truecallerLayout = v.findViewById(R.id.ll_truecaller);

            // The login button is left out here; its listener is added and removed only by
            // updateLoginButton as the inputs change.
            setClickListeners();
            addTextWatchers();
            applyLanguage();
            bindTexts();
        }

        private void updateLoginButton() {
            String userId = userIdInput.getText().toString();
            String password = passwordInput.getText().toString();
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(password)) {
                loginButton.setEnabled(true);
                loginButton.setOnClickListener(SsoLoginFragment.this);
                loginButton.setBackgroundResource(getContinueButtonBackground());
            } else {
                loginButton.setEnabled(false);
                // The listener is removed as well as the button being disabled, so onClick cannot
                // reach submitLogin while either field is empty.
                loginButton.setOnClickListener(null);
                loginButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sso_continue_button_bg));
            }
        }

        private void setClickListeners() {
            facebookLayout.setOnClickListener(SsoLoginFragment.this);
            googleLayout.setOnClickListener(SsoLoginFragment.this);
            truecallerLayout.setOnClickListener(SsoLoginFragment.this);
            signUpText.setOnClickListener(SsoLoginFragment.this);
            forgotPasswordText.setOnClickListener(SsoLoginFragment.this);
        }

        private void addTextWatchers() {
            userIdInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // A validation error is cleared as soon as the user edits the field;
                    // setErrorEnabled(false) also hides the space the error takes up.
                    if (userIdLayout.getError() != null
                            && !TextUtils.isEmpty(userIdLayout.getError().toString())) {
                        userIdLayout.setError(null);
                        userIdLayout.setErrorEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Editing either field updates the login button, since it needs both fields to
                    // be non-empty.
                    updateLoginButton();
                }
            });

            passwordInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Same clearing as for the user id, applied to the password layout, which
                    // validateInput itself never marks.
                    if (passwordLayout.getError() != null
                            && !TextUtils.isEmpty(passwordLayout.getError().toString())) {
                        passwordLayout.setError(null);
                        passwordLayout.setErrorEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateLoginButton();
                }
            });
        }

        /**
         * The terms text is not given a language here. Its text is set through SsoLoginHelper in
         * bindTexts.
         */
        private void applyLanguage() {
            facebookText.setLanguage(sourceCode);
            googleText.setLanguage(sourceCode);
            truecallerText.setLanguage(sourceCode);
            userIdLayout.setLanguage(sourceCode);
            userIdInput.setLanguage(sourceCode);
            passwordLayout.setLanguage(sourceCode);
            passwordInput.setLanguage(sourceCode);
            loginButton.setLanguage(sourceCode);
            newUserText.setLanguage(sourceCode);
            signUpText.setLanguage(sourceCode);
            forgotPasswordText.setLanguage(sourceCode);
            optionText.setLanguage(sourceCode);
        }

        private void bindTexts() {
            // The localized strings are fetched once from the feed state and used for every label,
            // so all labels come from the same feed.
            LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(getActivity());
            facebookText.setText(localizedStrings.getSsoSignInFacebook());
            googleText.setText(localizedStrings.getSsoSignInWithGoogle());
            userIdLayout.setHint(localizedStrings.getSsoUserIdHint());
            truecallerText.setText(localizedStrings.getSsoSignInWithTrueCaller());
            passwordLayout.setHint(localizedStrings.getSsoPasswordHint());
            // The button label comes from getSsoLoginViaEmail even though submitLogin also accepts
            // a mobile number.
            loginButton.setText(localizedStrings.getSsoLoginViaEmail());
            newUserText.setText(localizedStrings.getSsoNewUser());
            signUpText.setText(localizedStrings.getSsoSignUp());
            forgotPasswordText.setText(localizedStrings.getSsoForgotPassword());
            optionText.setText(localizedStrings.getSsoLoginOption());

            // The terms text, left out of applyLanguage, gets its text and setup from
            // SsoLoginHelper, called with null as the first argument.
            SsoLoginHelper.setTermsText(null, termsText, getActivity());
        }
    }
}
