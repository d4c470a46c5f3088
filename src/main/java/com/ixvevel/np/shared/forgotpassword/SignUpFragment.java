/*
 * Runs the sign-up screen for single sign-on. The user enters a name, a user id that is an email
 * or a mobile number, a password with its confirmation, and ticks a terms box and a data-sharing
 * box. The view holder's text watchers and checkbox listeners re-evaluate the continue view on
 * each change. A click on it runs submit, which validates the fields and then calls
 * ssoManager.registerUser with the id in either the email slot or the mobile slot. The fragment is
 * its own RegistrationInfo callback: a failure dismisses the progress dialog and shows the message
 * for the error code, while success opens OTP verification for the same id and then finishes this
 * activity.
 */
package com.ixvevel.np.shared.forgotpassword;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;

import com.login.nativesso.callback.RegistrationInfo;
import com.login.nativesso.model.SsoError;
import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.widget.LanguageFontCheckBox;
import com.ixvevel.np.shared.ui.widget.LanguageFontEditText;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.ui.widget.LanguageTextInputLayout;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.TextStyles;

import app.article.parser.ContentUtils;
import identity.sdk.client.listener.SsoException;

public class SignUpFragment extends BaseSsoFragment implements RegistrationInfo {
    /**
     * name, userId and password are copied from the inputs by validateInputs on each submit, and
     * the signUpWith* methods read these copies rather than the views.
     */
    private String name;
    private String userId;
    private String password;
    /**
     * Set to "EmailId" or "MobileNumber" by the sign-up path that ran, just before registerUser,
     * and read back in onSuccess for the analytics alert.
     */
    private String loginSource;

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Every check runs even after one fails, so each bad field gets its own error. Each failing
     * check also calls requestFocus, so focus ends on the last failure in check order: user id,
     * name, password, confirm. With no view holder it returns true at once and leaves name, userId
     * and password as they were.
     */
    private boolean validateInputs() {
        BaseFragment.ViewHolder holder = getViewHolder();
        if (holder == null) {
            return true;
        }
        boolean valid = true;
        SignUpViewHolder vh = (SignUpViewHolder) getViewHolder();
        name = vh.edName.getText().toString();
        userId = vh.edUserId.getText().toString();
        password =  vh.edPassword.getText().toString();
        String confirmPwd = vh.edConfirmPassword.getText().toString();

        LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(getActivity());

        if ((!ContentUtils.isValidEmail(userId)) && (!ContentUtils.isValidMobileNumber(userId))) {
            vh.edUserId.requestFocus();
            vh.tilUserId.setError(localizedStrings.getSsoInvalidIdError());
            valid = false;
        }

        if (!ContentUtils.hasText(name)) {
            vh.edName.requestFocus();
            vh.tilName.setError(localizedStrings.getSsoInvalidUserName());
            valid = false;
        }

        // A non-empty result from getPasswordStrengthMessage is the text to display. An empty
        // result means the password is accepted.
        String errorMsg = AppUtils.getPasswordStrengthMessage(localizedStrings, password);
        if (!TextUtils.isEmpty(errorMsg)) {
            vh.edPassword.requestFocus();
            vh.tilPassword.setError(errorMsg);
            valid = false;
        }

        // The confirm field shows the same strength error as the password field
        if (!TextUtils.isEmpty(errorMsg)) {
            vh.edConfirmPassword.requestFocus();
            vh.tilConfirmPassword.setError(errorMsg);
            valid = false;
        }

        // This runs after the strength checks, so a password that is both weak and mismatched
        // leaves the mismatch text on the confirm field, replacing the strength text set just
        // above.
        if (!password.equals(confirmPwd)) {
            vh.edConfirmPassword.requestFocus();
            vh.tilConfirmPassword.setError(localizedStrings.getSsoPasswordMismatch());
            valid = false;
        }

        return valid;
    }

    /**
     * Guards against a detached fragment and against finishing an activity that is already
     * finishing, because the delayed post can arrive after either of these has happened.
     */
    private void closeActivity() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    /**
     * Passes the edition, the id as the OTP recipient and verification type 0 to the
     * "sso_otp_verification" screen through the base class's pending intent. This activity is
     * closed 500 ms later on the fragment's handler rather than at once.
     */
    private void proceedToOtpVerification() {
        Bundle args = BundleBuilder.putEdition(new Bundle(), publicationId);
        args.putString("sso_otp_recipient", userId);
        args.putInt("sso_verification_type", 0);
        // The source key is written only when getLoginSource() returns a non-empty value. The
        // local loginSource field is not used here.
        if (!TextUtils.isEmpty(getLoginSource())) {
            args.putString("sso_login_from_source", getLoginSource());
        }
        FragmentContentActivity.startWithPendingIntent(getActivity(), args, "sso_otp_verification", 0,getPendingIntent());
        getHandler().postDelayed(this::closeActivity, 500);

    }

    /**
     * The id type is tested again because validation only ensures that one of the two formats
     * matched. The email test runs first, so an id valid as both goes down the email path. An id
     * matching neither sends nothing.
     */
    private void submit() {
        if (!validateInputs()) {
            return;
        }
        if (ContentUtils.isValidEmail(userId)) {
            signUpWithEmail();
        } else if (ContentUtils.isValidMobileNumber(userId)) {
            signUpWithMobile();
        }
    }

    /**
     * Shows a styled progress message first. registerUser then gets the id in the fourth (email)
     * argument with the mobile argument null. The checkboxes become "1"/"0", and the last flag is
     * true only outside the European Union.
     */
    private void signUpWithEmail() {
        SignUpViewHolder vh = (SignUpViewHolder) getViewHolder();
        SpannableString msg = TextStyles.createStyledText(getContext(), MasterFeedManager.getFeedState(getActivity()).getSsoSignUpViaMail(), sourceCode);
        loginSource = "EmailId";
        showOrReplaceProgress(false, msg);
        ssoManager.registerUser(name, null, null, userId, password, this, vh.termsCheckBox.isChecked()? "1" : "0", vh.shareDataCheckBox.isChecked() ? "1" : "0", !AppUtils.isInEuropeanUnion(getContext()));
    }

    /**
     * Same call as signUpWithEmail, except that the id goes into the third (mobile) argument and
     * the email argument is null.
     */
    private void signUpWithMobile() {
        SignUpViewHolder vh = (SignUpViewHolder) getViewHolder();
        SpannableString msg = TextStyles.createStyledText(getContext(), MasterFeedManager.getFeedState(getActivity()).getSsoSignUpViaMobile(), sourceCode);
        loginSource = "MobileNumber";
        showOrReplaceProgress(false, msg);
        ssoManager.registerUser(name, null, userId, null, password, this, vh.termsCheckBox.isChecked()? "1" : "0", vh.shareDataCheckBox.isChecked() ? "1" : "0", !AppUtils.isInEuropeanUnion(getContext()));
    }

    /**
     * Returns early when the fragment has no activity. Otherwise it hides progress and shows the
     * localized message for the exception code.
     */
    @Override
    public void onException(SsoException exception) {
        if (getActivity() == null) {
            return;
        }
        dismissDialog();
        AppUtils.showErrorMessage(getActivity(), sourceCode, exception.getCode());
    }


    /**
     * Same handling as onException, but the code is read from the SsoError's code field.
     */
    @Override
    public void onError(SsoError error) {
        if (getActivity() == null) {
            return;
        }
        dismissDialog();
        AppUtils.showErrorMessage(getActivity(), sourceCode, error.code);
    }

    /**
     * Records a UserStatus/Registration alert with the path's login source, hides progress, and
     * then hands off to OTP verification.
     */
    @Override
    public void onSuccess() {
        if (getActivity() == null) {
            return;
        }
        showAlert("UserStatus","Registration", loginSource);
        dismissDialog();
        proceedToOtpVerification();
    }



    @Override
    protected BaseFragment.ViewHolder createViewHolder(View root) {
        return new SignUpViewHolder(root);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sso_signup;
    }

    /**
     * After the base binding, shows the localized sign-up title as the fragment message.
     */
    @Override
    protected void bindViewHolder(BaseFragment.ViewHolder vh, Bundle savedInstanceState) {
        super.bindViewHolder(vh, savedInstanceState);
        AppUtils.showFragmentMessage(this, MasterFeedManager.getFeedState(getActivity()).getSsoSignUpTitle(), sourceCode);
    }

    /**
     * The base class handles the click first. Only the continue view triggers submit.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        SignUpViewHolder vh = (SignUpViewHolder) getViewHolder();
        if(v == vh.acceptContinueView){
            submit();
        }
    }

    @Override
    public String getScreenName() {
        return "SignUp";
    }

    /**
     * Holds the sign-up views and does all of their setup in its constructor, using the outer
     * fragment's publicationId and sourceCode.
     */
    private class SignUpViewHolder extends BaseFragment.ViewHolder {
        private final LanguageTextInputLayout tilName;
        private final LanguageFontEditText edName;
        private final LanguageTextInputLayout tilUserId;
        private final LanguageFontEditText edUserId;
        private final LanguageTextInputLayout tilPassword;
        private final LanguageFontEditText edPassword;
        private final LanguageTextInputLayout tilConfirmPassword;
        private final LanguageFontEditText edConfirmPassword;
        private final LanguageFontTextView acceptContinueView;

        private final LanguageFontCheckBox termsCheckBox;
        private final LanguageFontCheckBox shareDataCheckBox;

        /**
         * The order of calls matters. Listeners are attached before populateTexts, so when
         * populateTexts pre-checks both boxes outside the EU, the checkbox listeners fire and
         * compute the continue state.
         */
        public SignUpViewHolder(View root) {
            super(root);
            tilName = root.findViewById(R.id.til_name);
            edName = root.findViewById(R.id.ed_name);
            tilUserId = root.findViewById(R.id.til_userId);
            edUserId = root.findViewById(R.id.ed_userId);
            tilPassword = root.findViewById(R.id.til_password);
            edPassword = root.findViewById(R.id.ed_password);
            tilConfirmPassword = root.findViewById(R.id.til_confirm_password);
            edConfirmPassword = root.findViewById(R.id.ed_confirm_password);
            acceptContinueView = root.findViewById(R.id.tv_accept_continue);
            termsCheckBox = root.findViewById(R.id.cbTerms);
            shareDataCheckBox = root.findViewById(R.id.cbShareData);

            // The checkboxes take the publication's languageId, while the fields in applyLanguage
            // take sourceCode.
            termsCheckBox.setLanguage(publicationId.languageId);
            shareDataCheckBox.setLanguage(publicationId.languageId);

            setClickListeners();
            addTextWatchers();
            applyLanguage();
            populateTexts(root.getContext());
        }

        // Continue is enabled only when every field is filled and both boxes are checked
        private void updateContinueButtonState(){
            String name = edName.getText().toString();
            String userId = edUserId.getText().toString();
            String password =  edPassword.getText().toString();
            String confirmPwd = edConfirmPassword.getText().toString();

            // For example, with every field filled and terms ticked but sharing unticked, the view
            // is disabled, loses its click listener and gets the default continue background.
            if(TextUtils.isEmpty(name) ||
                    TextUtils.isEmpty(userId) ||
                    TextUtils.isEmpty(password) ||
                    TextUtils.isEmpty(confirmPwd) ||
                    !termsCheckBox.isChecked() ||
                    !shareDataCheckBox.isChecked()){
                acceptContinueView.setEnabled(false);
                // Removing the listener as well as disabling the view means a tap cannot reach
                // onClick, and so cannot reach submit.
                acceptContinueView.setOnClickListener(null);
                acceptContinueView.setBackgroundDrawable(getResources().getDrawable(R.drawable.sso_continue_button_bg));
            }else{
                acceptContinueView.setEnabled(true);
                acceptContinueView.setOnClickListener(SignUpFragment.this);
                // The enabled background comes from the base class's getContinueButtonBackground.
                acceptContinueView.setBackgroundResource(getContinueButtonBackground());
            }
        }
        private void onTermsCheckedChanged(CompoundButton button, boolean isChecked){
            updateContinueButtonState();
        }

        private void onShareDataCheckedChanged(CompoundButton button, boolean isChecked) {
           updateContinueButtonState();
        }

        private void setClickListeners(){
            // Continue stays clickable through this listener until the first text or checkbox
            // change runs updateContinueButtonState.
            acceptContinueView.setOnClickListener(SignUpFragment.this);
            termsCheckBox.setOnCheckedChangeListener((compoundButton, b) -> onTermsCheckedChanged(compoundButton, b));
            shareDataCheckBox.setOnCheckedChangeListener((compoundButton, b) -> onShareDataCheckedChanged(compoundButton, b));
        }

        /**
         * All four watchers follow one pattern. While typing, any error shown on the field's
         * layout is cleared and its error area disabled. After each change, the continue state is
         * computed again.
         */
        private void addTextWatchers(){
            edUserId.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if(tilUserId.getError()!=null && !TextUtils.isEmpty(tilUserId.getError().toString())){
                        tilUserId.setError(null);
                        tilUserId.setErrorEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                  updateContinueButtonState();
                }
            });

         edName.addTextChangedListener(new TextWatcher() {
             @Override
             public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

             }

             @Override
             public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                 if(tilName.getError()!=null && !TextUtils.isEmpty(tilName.getError().toString())){
                     tilName.setError(null);
                     tilName.setErrorEnabled(false);
                 }
             }

             @Override
             public void afterTextChanged(Editable editable) {
                 updateContinueButtonState();
             }
         });

        edPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(tilPassword.getError()!=null && !TextUtils.isEmpty(tilPassword.getError().toString())){
                    tilPassword.setError(null);
                    tilPassword.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateContinueButtonState();
            }
        });

        edConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(tilConfirmPassword.getError()!=null && !TextUtils.isEmpty(tilConfirmPassword.getError().toString())){
                    tilConfirmPassword.setError(null);
                    tilConfirmPassword.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateContinueButtonState();
            }
        });
        }

        /**
         * Applies sourceCode to every text field, layout and the continue view so that they render
         * in the publication's language.
         */
        private void applyLanguage(){
            tilName.setLanguage(sourceCode);
            edName.setLanguage(sourceCode);
            tilUserId.setLanguage(sourceCode);
            edUserId.setLanguage(sourceCode);
            tilPassword.setLanguage(sourceCode);
            edPassword.setLanguage(sourceCode);
            tilConfirmPassword.setLanguage(sourceCode);
            edConfirmPassword.setLanguage(sourceCode);
            acceptContinueView.setLanguage(sourceCode);
        }

        /**
         * Hints and button text come from the localized feed. A space is appended to the
         * data-sharing text, and the terms box gets clickable links from setTermsText, with no
         * extra TextView.
         */
        private void populateTexts(Context context) {
            LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(context);
            tilName.setHint(localizedStrings.getSsoNameHint());
            tilUserId.setHint(localizedStrings.getSsoUserIdHint());
            tilPassword.setHint(localizedStrings.getSsoPasswordHint());
            tilConfirmPassword.setHint(localizedStrings.getSsoConfirmPasswordHint());
            acceptContinueView.setText(localizedStrings.getSsoAcceptAndCreateAccount());

            String syncDataConsent = localizedStrings.getSsoSharedData() + " ";

            shareDataCheckBox.setText(syncDataConsent);
            SsoLoginHelper.setTermsText(termsCheckBox, null, context);
            // Outside the EU both consents start ticked. In the EU the user must tick both boxes
            // before continue is enabled.
            if (!AppUtils.isInEuropeanUnion(context)) {
                shareDataCheckBox.setChecked(true);
                termsCheckBox.setChecked(true);
            }
        }
    }
}
