/*
 * Data-permission dialog with two checkboxes, terms and share-data, whose continue button is
 * enabled only while both are checked. onCreateDialog inflates the binding, and DialogFragment
 * calls it before onCreateView, which fills in the localized texts, languages and listeners.
 * Continue passes both checkbox states to the ConsentListener given to setCallbacks, then
 * dismisses. Both key listeners consume the back key and outside taps are disabled, so for the
 * user only continue closes the dialog.
 */
package com.ixvevel.np.shared.ui.consent;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.binding.DialogEuDataPermissionBinding;
import com.ixvevel.np.shared.forgotpassword.SsoLoginHelper;
import com.ixvevel.np.shared.utils.AppUtils;

/**
 * Dialog asking the user to accept the data permission terms before continuing.
 */
public class ConsentDialog extends DialogFragment implements CompoundButton.OnCheckedChangeListener {

    private DialogEuDataPermissionBinding binding;
    /**
     * Can be null, in which case continue only dismisses.
     */
    private ConsentListener listener;
    /**
     * Set by setCallbacks; onCreateView falls back to the activity's settings when it is null,
     * e.g. after the dialog is recreated.
     */
    private PublicationId languageSettings;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateContinueButton();
    }

    /**
     * Enables the continue button only when both boxes are checked.
     */
    private void updateContinueButton() {
        // Also swaps the button background so its look follows the enabled state.
        boolean bothChecked = binding.termsAndConditionParent.cbTerms.isChecked()
                && binding.termsAndConditionParent.cbShareData.isChecked();

        if (bothChecked) {
            binding.tvAgree.setEnabled(true);
            binding.tvAgree.setBackgroundResource(R.drawable.sso_continue_button_bg_default);
        } else {
            binding.tvAgree.setEnabled(false);
            binding.tvAgree.setBackgroundResource(R.drawable.sso_continue_button_bg);
        }
    }

    /**
     * Reads both states at click time; since the button is enabled only when both boxes are
     * checked, a normal click reports true, true.
     */
    private void onContinueClicked(View v) {
        if (listener != null) {
            listener.onConsent(
                    binding.termsAndConditionParent.cbTerms.isChecked(),
                    binding.termsAndConditionParent.cbShareData.isChecked()
            );
        }
        dismiss();
    }

    /**
     * Must be called before the dialog is shown; without it, e.g. after the dialog is recreated,
     * continue only dismisses.
     */
    public void setCallbacks(PublicationId languageSettings, ConsentListener listener) {
        this.listener = listener;
        this.languageSettings = languageSettings;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Creates the binding that onCreateView and every other method use. The key lambda returns
        // true for KEYCODE_BACK, which consumes back presses.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        binding = DialogEuDataPermissionBinding.inflate(getActivity().getLayoutInflater());
        builder.setView(binding.getRoot());
        builder.setCancelable(false);
        builder.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        if (languageSettings == null) {
            languageSettings = PublicationId.fromContext(getActivity());
        }
        // The checkboxes use languageSettings, while the title and body below always use the
        // activity's settings.
        binding.termsAndConditionParent.cbTerms.setLanguage(languageSettings.languageId);
        binding.termsAndConditionParent.cbShareData.setLanguage(languageSettings.languageId);
        binding.termsAndConditionParent.cbTerms.setOnCheckedChangeListener(this);
        binding.termsAndConditionParent.cbShareData.setOnCheckedChangeListener(this);

        // Initialize button state
        updateContinueButton();

        binding.tvAgree.setOnClickListener(v -> onContinueClicked(v));

        // Apply language settings
        PublicationId mLangSettings = PublicationId.fromContext(getActivity());
        binding.title.setLanguage(mLangSettings.languageId);
        binding.content.setLanguage(mLangSettings.languageId);

        // Get localized strings
        LocalizedStrings localized = MasterFeedManager.getFeedState(getActivity());

        // Build title and content
        StringBuilder titleSb = new StringBuilder()
                .append(localized.getDataPermissionTitle())
                .append(" ")
                .append(AppUtils.getAppName(binding.title.getContext()));
        // The title is the localized permission title, a space, then the app name.
        binding.title.setText(titleSb.toString());

        StringBuilder gdprSb = new StringBuilder()
                .append(localized.getDataPermissionConsentText())
                .append(" ");
        // The share-data checkbox label is the localized consent text plus a trailing space.
        binding.termsAndConditionParent.cbShareData.setText(gdprSb.toString());

        binding.content.setText(localized.getDataPermissionMessage());
        binding.tvAgree.setText(localized.getContinueText());

        // Set up terms and conditions text
        SsoLoginHelper.setTermsText(binding.termsAndConditionParent.cbTerms, null, getActivity());

        return binding.getRoot();
    }
}
