package com.ixvevel.np.shared.adcontrol

import android.content.Context
import com.login.nativesso.model.LoginUser
import com.ixvevel.np.nplogger.AppLogger
import com.ixvevel.ssomodule.SsoManager

/**
 * Adds DMP data sending to the base user-detail handling. Any failure in either step is logged and
 * not rethrown.
 */
class UserDetailSsoClient(context: Context) : SsoManager(context) {
    override fun onUserDetailReceived(userDetailDTO: LoginUser) {
        try {
            super.onUserDetailReceived(userDetailDTO)
            DmpOptOutManager.getInstance(context).sendUserDmpData(userDetailDTO)
        } catch (e: Exception) {
            AppLogger.printException(e)
        }
    }
}
