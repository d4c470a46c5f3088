package com.ixvevel.np.shared.ui.consent;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import com.ixvevel.np.data.model.ConsentConfig;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.binding.DialogEuPermissionBinding;
import com.ixvevel.np.shared.links.PrivacyLinkMovementMethod;
import com.ixvevel.np.shared.prefs.PrefsHelper;
import com.ixvevel.np.shared.ui.widget.LanguageFontCheckBox;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Dialog showing the privacy policy with accept and decline buttons.
 */
public class PolicyDialog extends DialogFragment implements View.OnClickListener {

    private ConsentConfig policyData;
    private PolicyListener listener;
    private DialogEuPermissionBinding binding;

    /**
     * Null or empty content becomes "" so Html.fromHtml never gets null; links go through
     * PrivacyLinkMovementMethod.
     */
    private void bindText(LanguageFontTextView targetView, String content) {
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        targetView.setMovementMethod(new PrivacyLinkMovementMethod());
        targetView.setText(Html.fromHtml(content));
    }

    private void bindCheckBox(LanguageFontCheckBox mAdCheckBox, String msg) {
        // The box is hidden when there is no message; the listener is attached either way.
        mAdCheckBox.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);

        if (!TextUtils.isEmpty(msg)) {
            mAdCheckBox.setText(msg);
        }

        mAdCheckBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                saveCheckState(buttonView, isChecked));
    }

    private void saveCheckState(CompoundButton buttonView, boolean isChecked) {
        // Every toggle is saved at once, so the stored value holds even if the user then declines.
        PrefsHelper.putBoolean(getActivity(), "key_euro_is_ads_prefs_selected", isChecked);
    }

    public void setPolicyData(ConsentConfig policyData) {
        this.policyData = policyData;
    }

    public void setListener(PolicyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The shown text is read before the callback so the listener gets what was displayed.
        String policyText = binding.tvEuPermission.getText().toString();
        if (id == R.id.tv_positive) {
            // With no listener neither button does anything, not even dismiss.
            if (listener == null) return;

            listener.onResult(policyText, true);
            // The listener may have removed the fragment; stop before touching getActivity() when
            // detached.
            if (!isAdded()) return;
            // Recording the policy's update time marks this version as seen. policyData must be
            // non-null here, though onCreateView tolerates null.
            PrefsHelper.putLong(getActivity(), "keyPolicyShowedTimeStamp", policyData.getLastPolicyUpdate());
            dismiss();
        } else if (id == R.id.tv_negative) {
            if (listener == null) return;

            listener.onResult(policyText, false);
            if (!isAdded()) return;
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        binding = DialogEuPermissionBinding.inflate(getActivity().getLayoutInflater());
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

        binding.tvPositive.setOnClickListener(this);
        binding.tvNegative.setOnClickListener(this);

        PublicationId langSettings = PublicationId.fromContext(getActivity());
        binding.tvEuPermission.setLanguage(langSettings.languageId);
        binding.adPreferenceCheckbox.setLanguage(langSettings.languageId);
        binding.tvPositive.setLanguage(langSettings.languageId);
        binding.tvNegative.setLanguage(langSettings.languageId);

        ConsentConfig data = policyData;
        // Without setPolicyData the dialog shows only layout defaults.
        if (data != null) {
            bindText(binding.tvEuPermission, data.getConsentMessage());
            bindCheckBox(binding.adPreferenceCheckbox, data.getAdPreferenceCheck());
            binding.tvPositive.setText(data.getEuDialogPositive());
            binding.tvNegative.setText(data.getEuDialogNegative());
        }

        return binding.getRoot();
    }

    public interface PolicyListener {
        void onResult(String privacyPolicy, boolean isAccepted);
    }
}
