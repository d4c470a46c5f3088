/*
 * Prepares the Nimbus ad SDK when NimbusAdHelper reports it enabled, and does nothing otherwise.
 * The debug_enabled resource chooses the test or live API key, and the SDK is initialised with the
 * publisher key and that API key. Afterwards, an App description holding the content title,
 * domain, package name and a store listing address built from the package is registered with
 * RequestDispatcher as the default for requests. Test builds make one further SDK call.
 */
package com.ixvevel.np.shared.nimbus

import android.content.Context
import com.valtator.Nimbus
import com.valtator.openrtb.request.App
import com.valtator.request.RequestDispatcher
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.ui.ads.targeting.NimbusAdHelper

class NimbusConfig {

    companion object {
        fun isEnabled(): Boolean {
            return NimbusAdHelper.enabled
        }

        @JvmStatic
        fun init(context: Context) {
            if (!isEnabled()) {
                return
            }
            // The same flag picks the API key and decides whether the extra test-only call runs at
            // the end.
            val isTest = context.resources.getBoolean(R.bool.debug_enabled)
            val resId = if (isTest) {
                R.string.nimbusApiKeyTest
            } else {
                R.string.nimbusApiKey
            }
            val packageName = context.packageName
            val appInfo = App()


            // The SDK is initialised before the app description is built and handed to the dispatcher.
            Nimbus.initialize(
                context,
                context.getString(R.string.nimbusPubKey),
                context.getString(resId)
            )


            appInfo.name = context.getString(R.string.app_content_title)

            appInfo.domain =  context.getString(R.string.iBeatDomain)


            appInfo.bundle = packageName
            // The store listing address is built from the running package name, so each flavour
            // reports its own listing.
            appInfo.storeurl = "https://play.google.com/store/apps/details?id=$packageName"

            RequestDispatcher.setDefaultApp(appInfo)
            if (isTest){
                Nimbus.a(Nimbus.a_2.a_3(2));
            }
        }
    }

}
