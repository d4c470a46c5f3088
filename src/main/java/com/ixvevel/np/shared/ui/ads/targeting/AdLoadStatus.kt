/*
 * Names four states for an ad load: undefined, sent, success and fail.
 */
package com.ixvevel.np.shared.ui.ads.targeting

enum class AdLoadStatus {
    UNDEFINED, SENT, SUCCESS, FAIL
}
