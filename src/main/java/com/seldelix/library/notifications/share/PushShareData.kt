/*
 * Share details carried in a share button's broadcast intent, made Parcelable by hand.
 */
package com.seldelix.library.notifications.share

import android.os.Parcel
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PushShareData(
    val shareUrl: String,
    val shareMessage: String,
    val notificationId: Int
) : Parcelable {

    // Written out here, as the build runs no Parcelize code generator.
    override fun describeContents() = 0

    /**
     * The write order must match the read order in CREATOR: URL, then message, then id.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(shareUrl)
        parcel.writeString(shareMessage)
        parcel.writeInt(notificationId)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PushShareData> {
            override fun createFromParcel(parcel: Parcel) =
                PushShareData(parcel.readString() ?: "", parcel.readString() ?: "", parcel.readInt())

            override fun newArray(size: Int) = arrayOfNulls<PushShareData>(size)
        }
    }
}
