/*
 * Hosts either a notification-permission request or an in-app campaign in a transparent activity,
 * and onCreate picks which one. An "action" extra of "noti_permission" starts the permission flow,
 * and the outcome is reported to the listener. Otherwise the companion's campaignType selects a
 * popup, an HTML campaign or a default CampaignShowTask. The companion fields must be set before
 * the activity starts, because onCreate reads them directly. finish resets visible and clears
 * listener and permissionStore, so they have to be set again before each later launch.
 */
package com.selsara

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import callbacks.CampaignCallback
import callbacks.NotificationPermissionListener
import com.seldelix.entity.campaign.SubCampaign
import html.HtmlCampaignRenderer
import logging.Logger
import preferences.PermissionStore

class ProxyInappActivity : AppCompatActivity() {

    private var rootView: View? = null

    /**
     * Holds one set of values per process, so a new activity instance uses whatever was set last.
     * isVisible reads the shared visible flag that the show paths set and dismiss and finish
     * clear.
     */
    companion object {
        fun isVisible(): Boolean = visible
        private var displayMode: Int = 0
        private var typeface: Typeface? = null
        private var visible = false
        private var listener: NotificationPermissionListener? = null
        fun setListener(mListener: NotificationPermissionListener?) {
            listener = mListener
        }

        private var permissionStore: PermissionStore? = null
        fun setPermissionStore(mPermissionStore: PermissionStore?) {
            permissionStore = mPermissionStore
        }

        private var campaignType: String = ""
        private var campaign: SubCampaign? = null
        /**
         * Only the check in onRequestPermissionsResult relies on this value; results with any
         * other code are ignored and do not finish the activity.
         */
        private var permissionRequestCode : Int = 114 // It can be anything!
    }

    /**
     * Does nothing when no campaign is set, so no view is added and rootView stays as it was.
     */
    private fun showHtmlCampaign() {
        if (campaign == null) return
        val layoutInflater: LayoutInflater = this.layoutInflater
        val view: View = layoutInflater.inflate(R.layout.grx_custom_html_inapp, findViewById(android.R.id.content), false)
        // Inflating with attachToRoot false returns the campaign layout itself, so rootView is
        // that layout alone, added to parentLL below.
        this.rootView = view?: return
        val layoutParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(-1, -1)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        val parentLL = findViewById<RelativeLayout>(com.selsara.R.id.parentLL)
        parentLL.addView(view, layoutParams)

        // A htmlView of "full", in any letter case, uses the full interstitial WebView and its
        // close button and hides the half pair. Any other value, including null, uses the half
        // pair instead.
        val viewType = campaign?.properties?.htmlView
        if(viewType != null && viewType.equals("full", true)){
            val halfInterstitialView = view.findViewById<WebView>(com.selsara.R.id.half_interstitial)
            halfInterstitialView.visibility = View.GONE

            val closeHalfInterstitial = view.findViewById<ImageView>(com.selsara.R.id.close_half_interstitial)
            closeHalfInterstitial.visibility = View.GONE

            HtmlCampaignRenderer(null,null)
                .render(view, view.findViewById<WebView>(com.selsara.R.id.full_Interstitial), view.findViewById<ImageView>(com.selsara.R.id.close_full_interstitial), campaign!!, this)
        }
        else{
            val fullInterstitialView = view.findViewById<WebView>(com.selsara.R.id.full_Interstitial)
            fullInterstitialView.visibility = View.GONE

            val closeFullInterstitial = view.findViewById<ImageView>(com.selsara.R.id.close_full_interstitial)
            closeFullInterstitial.visibility = View.GONE

            HtmlCampaignRenderer(null,null)
                .render(view, view.findViewById<WebView>(com.selsara.R.id.half_interstitial), view.findViewById<ImageView>(com.selsara.R.id.close_half_interstitial), campaign!!, this)
        }


    }

    // Blocked when no rationale is to be shown although the store says one was shown before
    private fun isNotificationBlocked(shouldShowRequestPermissionRationale: Boolean): Boolean {
        // permissionStore must be set, or the !! throws. Traced cases: stored false with rationale
        // true records the flag and returns false; stored false with rationale false returns
        // false; stored true with rationale true returns false; only stored true with rationale
        // false returns true.
        val isFirstTime: Boolean = permissionStore?.wasRationaleShown()!!
        if (!isFirstTime && shouldShowRequestPermissionRationale) {
            permissionStore?.setRationaleShown(true)
        }
        if (shouldShowRequestPermissionRationale || !isFirstTime) {
            return false
        }
        return true
    }

    private fun openNotificationSettings(context: Context) {
        try {
            val intent: Intent = Intent()
            // Both branches use the same action. API 26 and later pass the package in the platform
            // extra, and older versions pass it in app_package together with app_uid.
            if (Build.VERSION.SDK_INT >= 26) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS")
                intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName())
            } else {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS")
                intent.putExtra("app_package", context.getPackageName())
                intent.putExtra("app_uid", context.getApplicationInfo().uid)
            }
            // If startActivity throws, the exception is printed and onSettingsOpened is skipped,
            // because that call comes after startActivity.
            context.startActivity(intent)
            listener?.onSettingsOpened()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun showCampaign(campaign: SubCampaign, displayMode: Int, typeface: Typeface?, callback: CampaignCallback?) {
        CampaignShowTask(this, campaign, displayMode, typeface, callback, null).start()
        visible = true
    }

    /**
     * rootView is only assigned by showHtmlCampaign, so for other campaign types it may be null
     * here.
     */
    fun dismiss() {
        val parentLL = findViewById<RelativeLayout>(com.selsara.R.id.parentLL)
        parentLL.removeView(rootView)
        visible = false
        finish()
    }

    /**
     * Clearing permissionStore means a later permission flow that runs without setting it again
     * fails at the !! in isNotificationBlocked.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
        visible = false
        listener = null
        permissionStore = null
    }

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        Logger.debug("Seldelix", "Inapp Proxy activity started")
        setContentView(R.layout.grx_inapp_transparent_activity)
        overridePendingTransition(0, 0)

        // The action is compared case-insensitively, and a missing extra falls through to the
        // campaign branches.
        val shouldRequestNotificationPermission = intent.getStringExtra("action")
        if (shouldRequestNotificationPermission != null && shouldRequestNotificationPermission.equals("noti_permission", true)) {
            // Below API 33 the activity finishes without calling any listener method.
            if (Build.VERSION.SDK_INT >= 33) {
                if (checkSelfPermission(
                        Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    listener?.onPermissionAlreadyGranted()
                    finish()
                } else {
                    if (isNotificationBlocked(shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS))) {
                        listener?.onPermissionBlocked()
                        // Settings open only when the permission is blocked and the caller passed
                        // redirect_to_settings as true; the extra defaults to false.
                        val requestedSetting: Boolean = intent.getBooleanExtra("redirect_to_settings", false)
                        if (requestedSetting) {
                            openNotificationSettings(this)
                        }
                        finish()
                    } else {
                        listener?.onPermissionRequested()
                        // The activity stays open until onRequestPermissionsResult finishes it.
                        requestPermissions(
                            arrayOf(Manifest.permission.POST_NOTIFICATIONS as String),
                            permissionRequestCode
                        )
                    }
                }
            } else {
                finish()
            }
        }
        else if (campaignType.equals("Popup", true)) {
            PopupCampaign(this, campaign, displayMode, typeface, null, null).start()
            val relativeLayout = findViewById<RelativeLayout>(com.selsara.R.id.parentLL)
            relativeLayout.setBackgroundColor(Color.parseColor("#90000000"))
            visible = true
        }
        else if(campaignType.equals("HTML", true)){
            visible = true
            showHtmlCampaign()
        }
        else {
            // Requires campaign to be set whenever campaignType is neither Popup nor HTML, because
            // the !! throws otherwise. showCampaign sets visible.
            showCampaign(campaign!!,displayMode, typeface, null)
            val relativeLayout = findViewById<RelativeLayout>(com.selsara.R.id.parentLL)
            relativeLayout.setBackgroundColor(Color.parseColor("#90000000"))
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            // An empty grantResults, as returned when the request is interrupted, is treated as
            // denied.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                listener?.onPermissionGranted()
                Logger.debug("NotificationPermission", "onRequestPermissionsResult: Permission Granted")
            } else {
                listener?.onPermissionDenied()
                Logger.debug("NotificationPermission", "onRequestPermissionsResult: Permission Denied")
            }
            finish()
        }
    }
}
