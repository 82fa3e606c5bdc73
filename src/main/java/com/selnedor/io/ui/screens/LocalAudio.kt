/*
 * Holds one audio item and makes it Parcelable by hand: writeToParcel writes id, name, uri and
 * artist in that order, and Creator, exposed as CREATOR, reads them back in the same order.
 */
package com.selnedor.io.ui.screens

import android.os.Parcel
import android.os.Parcelable

data class LocalAudio(
    val id: Long,
    val name: String,
    val uri: String,
    val artist: String?
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeString(uri)
        dest.writeString(artist)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<LocalAudio> {
        override fun createFromParcel(parcel: Parcel): LocalAudio {
            // The reads must mirror the write order; name and uri are asserted non-null, while
            // artist may come back null.
            return LocalAudio(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<LocalAudio?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LocalAudio> = Creator()
    }
}
