/*
 * Provides static helpers for SSO login. One-tap and Truecaller logins wrap a caller's listener
 * with shared handling for success and failure. Terms and privacy labels are turned into clickable
 * links that open a WebView dialog. An EU consent flow also lives here: checkConsentAndProceed
 * shows a consent dialog when an EU user has accepted neither terms nor data sharing. The answer
 * is sent through updateUserDetail under a progress dialog, and on failure a retry dialog either
 * resends the same answer or closes the task with finishAffinity. Static fields hold the current
 * terms dialog and one progress dialog tied to its owner activity.
 */
package com.ixvevel.np.shared.forgotpassword;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.login.nativesso.callback.SsoUserListener;
import com.login.nativesso.model.SsoError;
import com.login.nativesso.model.LoginUser;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.GdprConsentManager;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.consent.ConsentDialog;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.AppUtils2;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.ssomodule.SsoManager;
import com.calvebex.tracking.appsflyer.AppsFlyerTracker;
import com.truecaller.android.sdk.TrueSDK;

import identity.sdk.client.listener.SsoException;

public class SsoLoginHelper {

    /**
     * Assigned by showWebPage and cleared by dismissTermsDialog. A new page replaces the reference
     * without dismissing the earlier dialog.
     */
    private static Dialog termsDialog;
    /**
     * Reused across calls while its owner activity is the activity passed to toggleProgress.
     */
    private static ProgressDialog progressDialog;

    /**
     * After a 200 ms delay on a Handler for the calling thread's looper, shows progress and sends
     * the terms and share flags as "1"/"0". The third flag is "0" inside the EU and "1" elsewhere.
     * Both failure callbacks hide progress and offer a retry with the same answers, while success
     * only hides progress.
     */
    private static void loginWithConsent(final boolean termsAccepted, final boolean shareData, final Activity activity) {

        new Handler().postDelayed(() -> {
            toggleProgress(true, activity);
            SsoManager.getInstance(activity).updateUserDetail(termsAccepted ? "1" : "0", shareData ? "1" : "0", AppUtils.isInEuropeanUnion(activity) ? "0" : "1", new SsoUserListener() {
                @Override
                public void onException(SsoException exception) {
                    toggleProgress(false, activity);
                    showRetryDialog(termsAccepted, shareData, activity);
                }

                @Override
                public void onError(SsoError error) {
                    toggleProgress(false, activity);
                    showRetryDialog(termsAccepted, shareData, activity);
                }

                @Override
                public void onUserLoaded(LoginUser user) {
                    toggleProgress(false, activity);
                }
            });
        }, 200);
    }

    // EU user who has accepted neither the terms nor data sharing yet
    private static boolean isConsentPending(Activity activity) {
        LoginUser user = SsoManager.getInstance(activity).getUser();
        boolean isCurrentEU = AppUtils.isInEuropeanUnion(activity);
        // Pending only when the region is the EU, a user exists, and neither getTermsAccepted() nor
        // getShareDataAllowed() is "1".
        // If either one is "1", no dialog is shown.
        return isCurrentEU && user != null && !"1".equals(user.getTermsAccepted()) && !"1".equals(user.getShareDataAllowed());
    }

    /**
     * The reference is set to null even when it was already null, so repeated calls do nothing.
     */
    private static void dismissTermsDialog() {
        if (termsDialog != null) {
            termsDialog.dismiss();
        }
        termsDialog = null;
    }

    /**
     * A code of 0 with an empty message falls back to the generic localized toast. Any other
     * combination, such as code 0 with the message "x", goes to the coded message. Exceptions
     * raised while resolving the publication or strings are logged and swallowed.
     */
    private static void handleLoginFailure(Context context, SsoError error) {
        if (context == null || error == null) {
            return;
        }
        try {
            PublicationId publicationId = PublicationId.fromContext(context);
            if (error.getCode() == 0 && TextUtils.isEmpty(error.getMessage())) {
                LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(context);
                AppUtils.showShortToast(publicationId.languageId, context, localizedStrings.getSsoDefaultError());
            } else {
                AppUtils.showErrorMessage(context, publicationId.languageId, error.getCode());
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }

    }

    /**
     * Stores the login type under "key_sso_login_type", sends a UserStatus/Login analytics event
     * and the named AppsFlyer event, and then shows a success toast. These run in one try block,
     * so an exception skips the steps after it and is only logged.
     */
    private static void onLoginSuccess(Context context, String loggedInVia, String loggedInViaLabel, String appsFlyerEventName) {
        if (context == null) {
            return;
        }
        try {
            PublicationId publicationId = PublicationId.fromContext(context);

            PrefsHelper.getPreferences(context).edit()
                    .putString("key_sso_login_type", loggedInVia)
                    .apply();

            AnalyticsTracker.trackEventWithCategory(context,
                    "UserStatus",
                    "Login",
                    loggedInViaLabel);

            AppsFlyerTracker.getInstance(context).trackEvent(appsFlyerEventName);
            LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(context);
            AppUtils.showShortToast(publicationId.languageId, context, localizedStrings.getSsoLoginSuccess());
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * Shows the localized message for the exception's code through showErrorMessage. Only the
     * context is checked for null.
     */
    private static void showSuccessMessage(Context context, SsoException exception) {
        if (context == null) {
            return;
        }
        PublicationId publicationId = PublicationId.fromContext(context);
        AppUtils.showErrorMessage(context, publicationId.languageId, exception.getCode());
    }

    public static void setTermsText(final CheckBox checkBox, TextView textView, final Context context) {
        if (context == null) {
            return;
        }
        LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(context);
        String and = localizedStrings.getSsoTermsPrefix();
        String termsOfUse = localizedStrings.getSsoTerms();
        String comma = localizedStrings.getSsoAnd();
        String privacyPolicy = localizedStrings.getSsoPrivacyPolicy();

        try {
            final SpannableStringBuilder span = new SpannableStringBuilder(and);
            span.append(termsOfUse);
            // On click it cancels pending input events on the tapped view before opening the page,
            // and it draws without an underline.
            final ClickableSpan cSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    textView.cancelPendingInputEvents();
                    String url = GdprConsentManager.getTermsUrl(context);
                    showWebPage(url, "Terms of Use", context);
                }

                @Override
                public void updateDrawState(final TextPaint textPaint) {
                    super.updateDrawState(textPaint);
                    textPaint.setUnderlineText(false);
                }
            };
            int termsOfUseIndexStart = AppUtils.indexOfSafe(span.toString(), termsOfUse);
            span.setSpan(cSpan, termsOfUseIndexStart, span.length(), 0);

            span.append(comma);
            span.append(privacyPolicy);
            final ClickableSpan cSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    textView.cancelPendingInputEvents();
                    String url = GdprConsentManager.getPrivacyPolicyUrl(context);
                    showWebPage(url, "Privacy Policy", context);
                }

                @Override
                public void updateDrawState(final TextPaint textPaint) {
                    super.updateDrawState(textPaint);
                    textPaint.setUnderlineText(false);
                }
            };
            int privacyPolicyStartIndex = AppUtils.indexOfSafe(span.toString(), privacyPolicy);
            span.setSpan(cSpan1, privacyPolicyStartIndex, span.length(), 0);

            // Either target may be null. LinkMovementMethod is what lets taps reach the
            // ClickableSpans.
            if (checkBox != null) {
                checkBox.setMovementMethod(LinkMovementMethod.getInstance());
                checkBox.setText(span, TextView.BufferType.SPANNABLE);
            }
            if (textView != null) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setText(span, TextView.BufferType.SPANNABLE);
            }
        } catch (Exception ex) {
            AppLogger.printException(ex);
        }
    }

    /**
     * True only when the Truecaller SDK reports itself usable and the "com.truecaller" package is
     * installed. A null context or any exception gives false.
     */
    public static boolean isTrueCallerAvailable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            TrueSDK sdkInstance = TrueSDK.getInstance();
            return sdkInstance.isUsable() && AppUtils2.isPackageInstalled(context, "com.truecaller");
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        return false;

    }

    /**
     * The shared handling (a toast, or the preferences and analytics updates) runs before the
     * caller's listener is notified. The listener may be null.
     */
    public static void loginWithOneTap(final Context context, final SsoUserListener listener) {
        SsoManager.getInstance(context).loginWithFirebaseToken(new SsoUserListener() {
            @Override
            public void onException(SsoException exception) {
                showSuccessMessage(context, exception);
                if (listener != null) {
                    listener.onException(exception);
                }
            }

            @Override
            public void onError(SsoError error) {
                handleLoginFailure(context, error);
                if (listener != null) {
                    listener.onError(error);
                }
            }

            @Override
            public void onUserLoaded(LoginUser user) {
                onLoginSuccess(context, "OneTapSignIn", "OneTapSignIn", "login.social.onetapsignin");
                if (listener != null) {
                    listener.onUserLoaded(user);
                }
            }
        });

    }

    /**
     * Follows the same wrapping as loginWithOneTap, using TrueCaller labels and the truecaller
     * event name.
     */
    public static void loginWithTrueCaller(final Context context, final SsoUserListener listener) {
        SsoManager.getInstance(context).loginWithTrueCaller(new SsoUserListener() {
            @Override
            public void onException(SsoException exception) {
                showSuccessMessage(context, exception);
                if (listener != null) {
                    listener.onException(exception);
                }
            }

            @Override
            public void onError(SsoError error) {
                handleLoginFailure(context, error);
                if (listener != null) {
                    listener.onError(error);
                }
            }

            @Override
            public void onUserLoaded(LoginUser user) {
                onLoginSuccess(context, "TrueCaller", "TrueCaller", "login.social.truecaller");
                if (listener != null) {
                    listener.onUserLoaded(user);
                }
            }
        });

    }

    /**
     * Does nothing unless consent is pending. publicationId is passed only to the dialog.
     */
    public static void checkConsentAndProceed(final Activity activity, final PublicationId publicationId) {
        if (activity == null) {
            return;
        }
        if (isConsentPending(activity)) {
            showConsentDialog(activity, publicationId);
        }
    }

    /**
     * The dialog is created for the activity passed in and reused while that activity stays the
     * same. Show is skipped for a finishing activity. Errors are swallowed.
     */
    private static void toggleProgress(boolean show, Activity activity) {
        try {
            // For example, if a dialog was made for activity A and a later call passes B, a new
            // dialog is made for B and the reference to A's dialog is dropped.
            if (progressDialog == null || progressDialog.getOwnerActivity() != activity) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setOwnerActivity(activity);
                progressDialog.setTitle(activity.getResources().getString(R.string.please_wait));
            }
            // A hide request or a finishing activity leads to dismiss, so show never runs on a
            // finishing activity.
            if (show && !activity.isFinishing()) {
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Shown through the platform fragment manager under the "EU_DataPermission" tag. The dialog's
     * answer goes straight into loginWithConsent.
     */
    private static void showConsentDialog(final Activity activity, final PublicationId publicationId){
        ConsentDialog consentDialog = new ConsentDialog();
        consentDialog.setCallbacks(publicationId, (termsAccepted, shareData) -> loginWithConsent(termsAccepted, shareData, activity));
        consentDialog.show(activity.getFragmentManager(), "EU_DataPermission");
    }

    /**
     * The title is a custom black TextView holding the retry message. Retry resends the same
     * answers, including the 200 ms delay. Exit dismisses the dialog and finishes every activity
     * in the task.
     */
    private static void showRetryDialog(final boolean termsAccepted, final boolean shareData, final Activity activity){
        final AlertDialog retryDialog = new AlertDialog.Builder(activity).create();
        final TextView textView = new TextView(activity);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(16);
        textView.setPadding(20, 20, 20, 0);
        textView.setText(R.string.retry_msg);
        retryDialog.setCustomTitle(textView);
        retryDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Retry", (dialog, which) -> {
            dialog.dismiss();
            loginWithConsent(termsAccepted, shareData, activity);
        });
        retryDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Exit", (dialog, which) -> {
            try {
                retryDialog.dismiss();
                if (activity != null) {
                    activity.finishAffinity();
                }
            } catch (Exception ignored) {
            }
        });
        retryDialog.show();
    }

    /**
     * Inflates a page layout whose toolbar back arrow calls dismissTermsDialog, loads the URL,
     * shows the page in the shared termsDialog, and logs a "web/"+url analytics event.
     */
    private static void showWebPage(final String url, String title, final Context context) {

        View webViewPage = View.inflate(context, R.layout.dialog_terms_and_conditions, null);

        final WebView webView = webViewPage.findViewById(R.id.eulaWebView);
        final View progressBar = webViewPage.findViewById(R.id.progressBar);
        Toolbar toolbar = webViewPage.findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setBackgroundColor(Color.DKGRAY);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_dark_24dp);
        toolbar.setNavigationOnClickListener(v -> dismissTermsDialog());

        progressBar.setVisibility(View.VISIBLE);
        final View retryButton = webViewPage.findViewById(R.id.retry_button);
        webView.setWebViewClient(new WebViewClient() {
            // Set only by main-frame errors and reset after every finished page, so each load
            // starts clean.
            private boolean loadFailed;

            // This fires after an error as well, so the retry button is then kept visible.
            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.INVISIBLE);
                if (!loadFailed) {
                    retryButton.setVisibility(View.INVISIBLE);
                }
                loadFailed = false;
            }

            @Override
            public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
                super.onReceivedError(view, request, error);
                // An error on a subresource also shows the retry button, but because loadFailed
                // stays false, onPageFinished hides the button again. A main-frame error keeps it
                // visible.
                if (request.isForMainFrame()) {
                    loadFailed = true;
                }
                progressBar.setVisibility(View.INVISIBLE);
                retryButton.setVisibility(View.VISIBLE);
            }
        });
        webView.loadUrl(url);
        // Retry shows progress again and reloads the same URL in the same WebView and client.
        retryButton.setOnClickListener(view -> {
            progressBar.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.INVISIBLE);
            webView.loadUrl(url);
        });

        // The dialog is built after loading has started and stored in the static field so that the
        // toolbar's back action can dismiss it.
        termsDialog = new Dialog(context, R.style.DialogTheme);
        termsDialog.setContentView(webViewPage);
        termsDialog.show();
        AnalyticsTracker.trackEvent(context, "web/" + url);
    }

}
