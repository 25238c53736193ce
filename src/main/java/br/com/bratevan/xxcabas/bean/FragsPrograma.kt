/*
 * Parcelable pair of nullable position strings, written and read in the order numeroPosicaoFrag,
 * then numeroPosicaoObj.
 */
package br.com.bratevan.xxcabas.bean

import android.os.Parcel
import android.os.Parcelable

class FragsPrograma: Parcelable {
    var numeroPosicaoFrag: String? = null
    var numeroPosicaoObj: String? = null

    constructor()

    constructor(parcel: Parcel) {
        readFromParcel(parcel)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(numeroPosicaoFrag)
        parcel.writeString(numeroPosicaoObj)
    }

    /**
     * The parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order must match writeToParcel. Both fields are strings, so a swap would not fail but
     * would exchange their values.
     */
    private fun readFromParcel(parcel: Parcel) {
        numeroPosicaoFrag   = parcel.readString()
        numeroPosicaoObj    = parcel.readString()
    }

    companion object CREATOR: Parcelable.Creator<FragsPrograma> {
        override fun createFromParcel(parcel: Parcel) = FragsPrograma(parcel)

        override fun newArray(size: Int) = arrayOfNulls<FragsPrograma>(size)
    }
}
