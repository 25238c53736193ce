/*
 * Parcelable record for an exhibitor, holding fourteen nullable strings. writeToParcel flattens
 * them in declaration order. CREATOR.createFromParcel hands the parcel to the secondary
 * constructor, whose readFromParcel restores them in that same order.
 */
package br.com.bratevan.xxcabas.bean

import android.os.Parcel
import android.os.Parcelable

class Expositor: Parcelable {
    var empresa: String? = null
    var estande: String? = null
    var nomeContato: String? = null
    var telefoneContato: String? = null
    var siteContato: String? = null
    var emailContato: String? = null
    var perfil: String? = null
    var produtos: String? = null
    var logotipo: String? = null
    var centro: String? = null
    var coordenadas: String? = null
    var callout: String? = null
    var localizacao: String? = null
    var id: String? = null

    /**
     * The no-arg constructor leaves every field null for callers that fill properties by hand.
     */
    constructor()

    constructor(parcel: Parcel) {
        readFromParcel(parcel)
    }

    /**
     * Writes all fourteen strings with no count or tags, so the reader relies on position alone.
     * Skipping one here shifts every later value: if centro were left out, coordenadas would be
     * read into centro.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(empresa)
        parcel.writeString(estande)
        parcel.writeString(nomeContato)
        parcel.writeString(telefoneContato)
        parcel.writeString(siteContato)
        parcel.writeString(emailContato)
        parcel.writeString(perfil)
        parcel.writeString(produtos)
        parcel.writeString(logotipo)
        parcel.writeString(centro)
        parcel.writeString(coordenadas)
        parcel.writeString(callout)
        parcel.writeString(localizacao)
        parcel.writeString(id)
    }

    override fun describeContents() = 0

    /**
     * Must mirror writeToParcel one for one. Reordering any line silently swaps fields rather than
     * failing.
     */
    private fun readFromParcel(parcel: Parcel) {
        empresa          = parcel.readString()
        estande          = parcel.readString()
        nomeContato      = parcel.readString()
        telefoneContato  = parcel.readString()
        siteContato      = parcel.readString()
        emailContato     = parcel.readString()
        perfil           = parcel.readString()
        produtos         = parcel.readString()
        logotipo         = parcel.readString()
        centro           = parcel.readString()
        coordenadas      = parcel.readString()
        callout          = parcel.readString()
        localizacao      = parcel.readString()
        id               = parcel.readString()
    }

    companion object CREATOR: Parcelable.Creator<Expositor> {
        override fun createFromParcel(parcel: Parcel) = Expositor(parcel)

        override fun newArray(size: Int) = arrayOfNulls<Expositor>(size)
    }
}
