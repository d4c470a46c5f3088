/*
 * Shows the data-consent dialog, saves the user's answer in shared preferences, and opens the
 * Terms of Use and Privacy Policy pages in a WebView dialog. showEulaDialog builds the dialog from
 * the master feed. applyLinks turns the terms and privacy phrases inside the consent text into
 * clickable spans, and clicking a span calls showWebDialog. The yes button goes through
 * acceptEula, while the no and cross buttons both go through declineEula. Each of these saves the
 * answer, notifies the callback, logs an analytics event and dismisses the dialog.
 * TermsWebViewClient switches the progress bar and retry button as a page loads or fails.
 */
package com.ixvevel.np.shared.adcontrol

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.ixvevel.np.core.base.TaskExecutor
import com.ixvevel.np.data.model.config.LanguageInfo
import com.ixvevel.np.nplogger.AppLogger
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.binding.DialogueUserConsentBinding
import com.ixvevel.np.shared.dialogs.PermissionDialogs
import com.ixvevel.np.shared.seldeLix.SeldeLixManager
import com.ixvevel.np.shared.ui.PrefsHelper
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView
import com.ixvevel.np.shared.utils.AnalyticsTracker
import com.ixvevel.np.shared.utils.AppUtils

/**
 * Utility helpers for Terms of Use and Privacy Policy dialogs.
 */
object TermsDialogHelper {

    /**
     * Each phrase is found with AppUtils.indexOfSafe and gets a link only when the result is 0 or
     * more, so a phrase missing from the text stays plain. The link span ends where
     * AppUtils.indexAfter reports.
     */
    private fun applyLinks(textView: LanguageFontTextView, context: Context, appList: LanguageInfo) {
        val builder = SpannableStringBuilder(appList.eulaConditionText)

        val eulaTerms = appList.eulaConditionTerms.toString()
        val eulaTermsIndex = AppUtils.indexOfSafe(builder.toString(), eulaTerms)
        if (eulaTermsIndex >= 0) {
            builder.setSpan(
                TermsLinkSpan(context),
                eulaTermsIndex,
                AppUtils.indexAfter(builder.toString(), eulaTerms),
                0
            )
        }

        val eulaPrivacy = appList.eulaConditionPrivacy.toString()
        val eulaPrivacyIndex = AppUtils.indexOfSafe(builder.toString(), eulaPrivacy)
        if (eulaPrivacyIndex >= 0) {
            builder.setSpan(
                PrivacyLinkSpan(context),
                eulaPrivacyIndex,
                AppUtils.indexAfter(builder.toString(), eulaPrivacy),
                0
            )
        }

        // Taps on the ClickableSpans reach their onClick only with LinkMovementMethod set.
        textView.movementMethod = LinkMovementMethod.getInstance()

        // The phrases are searched again to add the blue colour, and here each span ends at start
        // plus phrase length. For example, a 12-character phrase found at index 30 is coloured
        // from 30 to 42.
        val termsEnd = AppUtils.indexOfSafe(builder.toString(), eulaTerms)
        val privacyEnd = AppUtils.indexOfSafe(builder.toString(), eulaPrivacy)
        val blueColor = Color.parseColor("#1f81db")

        if (termsEnd != -1) {
            builder.setSpan(ForegroundColorSpan(blueColor), termsEnd, termsEnd + eulaTerms.length, 0)
        }
        if (privacyEnd != -1) {
            builder.setSpan(ForegroundColorSpan(blueColor), privacyEnd, privacyEnd + eulaPrivacy.length, 0)
        }

        // A transparent highlight stops a tapped link from drawing a selection tint.
        textView.highlightColor = Color.TRANSPARENT
        textView.setText(builder, TextView.BufferType.SPANNABLE)
    }

    /**
     * The answer is saved before the callback runs, so a callback that reads isEulaAccepted
     * already sees true. The toast text comes from the master feed state.
     */
    private fun acceptEula(context: Context, dialog: AlertDialog?, callback: PermissionDialogs.PermissionCallback?) {
        setEulaAccepted(context, true)
        callback?.onPositive()
        AnalyticsTracker.trackEventWithCategory(context, "AllowUserData", "Tap", "Yes")
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
        AppUtils.showToastText(context, MasterFeedManager.getFeedState(context).dataConsentSuccess)
    }

    /**
     * Follows the same steps as acceptEula, but saves false, calls onNegative and shows no toast.
     */
    private fun declineEula(context: Context, dialog: AlertDialog?, callback: PermissionDialogs.PermissionCallback?) {
        setEulaAccepted(context, false)
        callback?.onNegative()
        AnalyticsTracker.trackEventWithCategory(context, "AllowUserData", "Tap", "No")
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }

    /**
     * Until setEulaAccepted has run, this returns the default from R.bool.eula_default_value.
     */
    @JvmStatic
    fun isEulaAccepted(context: Context): Boolean {
        return PrefsHelper.getPrefs(context).getBoolean(
            "eulaAccepted",
            context.resources.getBoolean(R.bool.eula_default_value)
        )
    }

    @JvmStatic
    fun setEulaAccepted(context: Context, value: Boolean) {
        PrefsHelper.getPrefs(context).edit().putBoolean("eulaAccepted", value).apply()
    }

    /**
     * docUrl must be non-null, because the !! below throws otherwise. Loading starts with the
     * progress bar visible, and the retry button reloads the same URL.
     */
    private fun showWebDialog(docUrl: String?, event: String, context: Context) {
        val dialogView = View.inflate(context, R.layout.dialog_terms_and_conditions, null)
        val webView = dialogView.findViewById<WebView>(R.id.eulaWebView)!!
        val progressBar = dialogView.findViewById<View>(R.id.progressBar)!!
        val toolbar = dialogView.findViewById<Toolbar>(R.id.toolbar)!!

        toolbar.title = event
        toolbar.setBackgroundColor(Color.DKGRAY)
        toolbar.setTitleTextColor(Color.WHITE)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_dark_24dp)

        // The dialog exists before the navigation listener is set, so the back arrow can dismiss
        // it.
        val dialog = Dialog(context, R.style.DialogTheme)

        toolbar.setNavigationOnClickListener { closeDialog(dialog, it) }

        progressBar.visibility = View.VISIBLE
        val retryButton = dialogView.findViewById<View>(R.id.retry_button)!!

        webView.webViewClient = TermsWebViewClient(progressBar, retryButton)
        webView.loadUrl(docUrl!!)

        retryButton.setOnClickListener { reloadPage(progressBar, retryButton, webView, docUrl, it) }

        dialog.setContentView(dialogView)
        dialog.show()

        // The analytics event name is the URL with "web/" in front.
        AnalyticsTracker.trackEvent(context, "web/$docUrl")
    }

    @JvmStatic
    private fun closeDialog(dialog: Dialog, v: View) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    @JvmStatic
    private fun reloadPage(progressBar: View, retryButton: View, webView: WebView, docUrl: String, v: View) {
        progressBar.visibility = View.VISIBLE
        retryButton.visibility = View.INVISIBLE
        webView.loadUrl(docUrl)
    }

    @JvmStatic
    fun showEulaDialog(context: Context, callback: PermissionDialogs.PermissionCallback?) {
        try {
            val publicationId = PublicationId.fromContext(context)
            val masterFeed = MasterFeedManager.FACTORY.getMasterFeed(context)

            val builder = AlertDialog.Builder(context)
            val binding = DialogueUserConsentBinding.inflate(LayoutInflater.from(context))

            // Each text view gets the default publication's language id before its text is set.
            binding.title.setLanguage(publicationId.languageId)
            binding.tvSubtitle.setLanguage(publicationId.languageId)
            binding.tvPositive.setLanguage(publicationId.languageId)
            binding.tvNegative.setLanguage(publicationId.languageId)

            binding.title.text = masterFeed.appList.eulaTitle
            binding.tvPositive.text = masterFeed.translation.imagesYes
            binding.tvNegative.text = masterFeed.translation.imagesNo
            applyLinks(binding.tvSubtitle, context, masterFeed.appList)

            builder.setView(binding.root)
            // Back presses and outside taps do not close the dialog; the button handlers close it
            // with dismiss.
            builder.setCancelable(false)
            val dialog = builder.create()
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            binding.tvPositive.setOnClickListener { onAcceptClicked(dialog, callback, it) }
            binding.tvNegative.setOnClickListener { onDeclineClicked(dialog, callback, it) }
            // The cross icon counts as a decline: it saves false and calls onNegative, just like
            // the no button.
            binding.crossIcon.setOnClickListener { onLaterClicked(dialog, callback, it) }

            dialog.show()
        } catch (e: Exception) {
            AppLogger.printException(e)
        }
    }

    @JvmStatic
    private fun onAcceptClicked(dialog: AlertDialog?, callback: PermissionDialogs.PermissionCallback?, v: View) {
        acceptEula(v.context, dialog, callback)
    }

    @JvmStatic
    private fun onDeclineClicked(dialog: AlertDialog?, callback: PermissionDialogs.PermissionCallback?, v: View) {
        declineEula(v.context, dialog, callback)
    }

    @JvmStatic
    private fun onLaterClicked(dialog: AlertDialog?, callback: PermissionDialogs.PermissionCallback?, v: View) {
        declineEula(v.context, dialog, callback)
    }

    @JvmStatic
    private fun refreshGrowth(context: Context) {
        SeldeLixManager.setup(context)
    }

    /**
     * Passes refreshGrowth to TaskExecutor.postToMain instead of running SeldeLixManager.setup
     * inside this call.
     */
    fun scheduleGrowthRefresh(context: Context) {
        TaskExecutor.from(context).postToMain { refreshGrowth(context) }
    }

    /**
     * Clickable span that opens the Terms of Use WebView dialog.
     */
    class TermsLinkSpan(private val appContext: Context) : ClickableSpan() {
        /**
         * appContext is the context given to applyLinks, and the web dialog is built with it.
         */
        override fun onClick(widget: View) {
            showWebDialog(GdprConsentManager.getTermsUrl(appContext), "Terms of Use", appContext)
        }

        /**
         * Keeps the default link drawing from super but removes the underline. The blue colour
         * comes from the separate ForegroundColorSpan.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }
    }

    /**
     * Clickable span that opens the Privacy Policy WebView dialog.
     */
    class PrivacyLinkSpan(private val appContext: Context) : ClickableSpan() {
        override fun onClick(widget: View) {
            showWebDialog(GdprConsentManager.getPrivacyPolicyUrl(appContext), "Privacy Policy", appContext)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }
    }

    /**
     * WebViewClient that hides the progress bar when loading ends and shows the retry button on error.
     */
    class TermsWebViewClient(
        private val progressBar: View,
        private val retryButton: View
    ) : WebViewClient() {

        /**
         * Set only by a main-frame error and reset at each onPageFinished, so it carries one
         * load's failure through to that load's finish callback.
         */
        private var loadFailed = false

        /**
         * This fires after an error as well, so the retry button that onReceivedError just
         * showed is kept visible in that case.
         */
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            progressBar.visibility = View.INVISIBLE
            if (!loadFailed) {
                retryButton.visibility = View.INVISIBLE
            }
            loadFailed = false
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
            // Sub-resource errors also show the retry button, but only main-frame errors keep it
            // visible after onPageFinished.
            if (request.isForMainFrame) {
                loadFailed = true
            }
            progressBar.visibility = View.INVISIBLE
            retryButton.visibility = View.VISIBLE
        }
    }
}
