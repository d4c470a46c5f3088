package com.seldelix.library.notifications.share

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelable so that it can travel inside the share broadcast intent.
 */
@Parcelize
data class PushShareData(
    val shareUrl: String,
    val shareMessage: String,
    val notificationId: Int
) : Parcelable
