/*
 * Lists the states an app update can be in, from checking through installed.
 */
package com.ixvevel.np.shared.appupdate

enum class AppUpdateStatus {
    Undefined,
    Checking,
    Flexible,
    Immediate,
    Downloading,
    Downloaded,
    Installing,
    Installed
}
