/*
 * Parcelable interest entry with a title and an id, built empty, from values or from a parcel.
 */
package br.com.bratevan.xxcabas.bean

import android.os.Parcel
import android.os.Parcelable

class Interesses: Parcelable {
    var tituloInteresse: String? = null
    var id: String? = null

    /**
     * Takes id first but stores it second, while the parcel order is title, then id.
     */
    constructor(id: String, titulo: String) {
        tituloInteresse = titulo
        this.id = id
    }

    /**
     * Leaves both fields null.
     */
    constructor()

    constructor(parcel: Parcel) {
        readFromParcel(parcel)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tituloInteresse)
        parcel.writeString(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads the title before the id, matching writeToParcel.
     */
    private fun readFromParcel(parcel: Parcel) {
        tituloInteresse  = parcel.readString()
        id               = parcel.readString()
    }

    companion object CREATOR: Parcelable.Creator<Interesses> {
        override fun createFromParcel(parcel: Parcel) = Interesses(parcel)

        override fun newArray(size: Int) = arrayOfNulls<Interesses>(size)
    }
}
