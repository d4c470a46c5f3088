package com.ixvevel.np.shared.ui.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.adcontrol.ThemeUtils;
import com.ixvevel.np.shared.links.PrivacyLinkMovementMethod;
import com.ixvevel.np.shared.prefs.PrefsHelper;
import com.ixvevel.np.shared.snackbar.SnackBarPresenter;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Snackbar telling the user that the privacy policy has changed.
 */
public class PolicyUpdateSnackbar extends SnackBarPresenter implements View.OnClickListener {

    private String policyMessage;
    private String policyTitle;
    private PublicationId languageSettings;

    @Override
    public int getLayoutId() {
        return R.layout.policy_update_layout;
    }

    @Override
    public void onShown(Context context) {
        // No specific action needed
    }

    @Override
    public void onTimedOut(Context context) {
        // No specific action needed
    }

    @Override
    public int getDuration() {
        // Shown for 1800 ms, 1.8 seconds.
        return 1800;
    }

    @Override
    public void bindViews(View view) {
        LanguageFontTextView txtTitle = view.findViewById(R.id.txtTitle);
        LanguageFontTextView txtMsg = view.findViewById(R.id.txtMsg);
        RelativeLayout topLayout = view.findViewById(R.id.policyTopLayout);
        ImageView cross = view.findViewById(R.id.imgCross);

        bindText(txtMsg, policyMessage);
        bindText(txtTitle, policyTitle);
        cross.setOnClickListener(this);
        applyTheme(topLayout, txtTitle, txtMsg);
    }

    private void applyTheme(RelativeLayout topLayout,
                           LanguageFontTextView txtTitle,
                           LanguageFontTextView txtMsg) {
        int theme = ThemeUtils.getThemeMode(topLayout.getContext());
        // Theme mode 1 gets a white background with black text; every other mode gets #333333 with
        // white text.
        if (theme == 1) {
            topLayout.setBackgroundColor(Color.WHITE);
            txtTitle.setTextColor(Color.BLACK);
            txtMsg.setTextColor(Color.BLACK);
        } else {
            topLayout.setBackgroundColor(Color.parseColor("#333333"));
            txtTitle.setTextColor(Color.WHITE);
            txtMsg.setTextColor(Color.WHITE);
        }
    }

    /**
     * Empty or null text becomes "". languageSettings must already be set by prepare.
     */
    private void bindText(LanguageFontTextView view, String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = "";
        }

        view.setLanguage(languageSettings.languageId);
        view.setMovementMethod(new PrivacyLinkMovementMethod());
        view.setText(Html.fromHtml(msg));
    }

    @Override
    protected void prepare(Context context) {
        SharedPreferences preference = PrefsHelper.getPreferences(context);
        languageSettings = PublicationId.fromContext(context);
        // Missing keys fall back to "", so the snackbar can show blank text.
        policyMessage = preference.getString("keyPolicyUpdateMsg", "");
        policyTitle = preference.getString("keyPolicyUpdateTitle", "");
    }

    @Override
    public void display(Context context, View view) {
        super.display(context, view);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
