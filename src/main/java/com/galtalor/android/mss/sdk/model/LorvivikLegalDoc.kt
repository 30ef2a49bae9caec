/*
 * Represents a legal document with its signed state and translated content, made Parcelable so it
 * can pass between Android components. writeToParcel and the parcel constructor must handle the
 * fields in the same order: id, type, version, the two flags as bytes, then the content.
 */
package com.galtalor.android.mss.sdk.model

import android.os.Parcel
import android.os.Parcelable

class LorvivikLegalDoc() : Parcelable {
    var id: String? = null
    var type: String = ""
    var version: String? = null
    var signed: Boolean = false
    private var signature_required: Boolean = false
    var translation: LorvivikLegalDocContent = LorvivikLegalDocContent()

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        // A null type read back becomes empty, keeping the field non-null.
        type = parcel.readString() ?: ""
        version = parcel.readString()
        // Booleans travel as one byte, 1 for true and 0 for false; any non-zero byte reads back as
        // true.
        signed = parcel.readByte() != 0.toByte()
        signature_required = parcel.readByte() != 0.toByte()
        // Missing content is replaced with a fresh, empty LorvivikLegalDocContent.
        translation = parcel.readParcelable(LorvivikLegalDocContent::class.java.classLoader) ?: LorvivikLegalDocContent()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(type)
        parcel.writeString(version)
        parcel.writeByte(if (signed) 1 else 0)
        parcel.writeByte(if (signature_required) 1 else 0)
        parcel.writeParcelable(translation, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android runtime finds it when rebuilding instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<LorvivikLegalDoc> {
        override fun createFromParcel(parcel: Parcel): LorvivikLegalDoc {
            return LorvivikLegalDoc(parcel)
        }

        override fun newArray(size: Int): Array<LorvivikLegalDoc?> {
            return arrayOfNulls(size)
        }
    }
}
