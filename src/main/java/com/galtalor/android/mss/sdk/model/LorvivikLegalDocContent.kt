/*
 * Carries one legal document entry as four nullable strings and flattens it into an Android
 * Parcel; CREATOR rebuilds it through the Parcel constructor.
 */
package com.galtalor.android.mss.sdk.model

import android.os.Parcel
import android.os.Parcelable

class LorvivikLegalDocContent() : Parcelable {

    var id: String? = null
    var language: String? = null
    var summary : String? =  null
    var url : String? = null

    /**
     * Reads id, language, summary and url in the order writeToParcel writes them; the parcel
     * stores no names, so reordering either side puts values in the wrong fields.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        language = parcel.readString()
        summary = parcel.readString()
        url = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(language)
        parcel.writeString(summary)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LorvivikLegalDocContent> {
        override fun createFromParcel(parcel: Parcel): LorvivikLegalDocContent {
            return LorvivikLegalDocContent(parcel)
        }

        override fun newArray(size: Int): Array<LorvivikLegalDocContent?> {
            return arrayOfNulls(size)
        }
    }

}
