package com.seldelix.gatewayimpl.preference

import android.content.Context
import com.seldelix.gatewayimpl.storage.PreferenceGatewayImpl

/**
 * The SDK's older preference file, read once by PrefsMigrator.
 */
class SharePreferenceGatewayImpl(context: Context) : PreferenceGatewayImpl(context, "seldelix_legacy_prefs")
