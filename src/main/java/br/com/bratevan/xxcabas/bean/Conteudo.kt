/*
 * Carries one content item's eight nullable strings between Android components as a Parcelable.
 * writeToParcel and readFromParcel move the fields in the same fixed order, and the CREATOR
 * companion rebuilds instances through the parcel constructor.
 */
package br.com.bratevan.xxcabas.bean

import android.os.Parcel
import android.os.Parcelable

class Conteudo: Parcelable {
    var tela: String? = null
    var dataNoticia: String? = null
    var titulo: String? = null
    var conteudo: String? = null
    var imagemAd: String? = null
    var site: String? = null
    var tituloBotao: String? = null
    var id: String? = null

    constructor()

    constructor(parcel: Parcel) {
        readFromParcel(parcel)
    }

    /**
     * The field order here is the wire format, so readFromParcel must read the same eight strings
     * in this exact sequence or values land in the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tela)
        parcel.writeString(dataNoticia)
        parcel.writeString(titulo)
        parcel.writeString(conteudo)
        parcel.writeString(imagemAd)
        parcel.writeString(site)
        parcel.writeString(tituloBotao)
        parcel.writeString(id)
    }

    override fun describeContents() = 0

    private fun readFromParcel(parcel: Parcel) {
        tela                = parcel.readString()
        dataNoticia         = parcel.readString()
        titulo              = parcel.readString()
        conteudo            = parcel.readString()
        imagemAd            = parcel.readString()
        site                = parcel.readString()
        tituloBotao         = parcel.readString()
        id                  = parcel.readString()
    }

    /**
     * Naming the companion CREATOR gives the class the static field Android looks up to unparcel
     * it.
     */
    companion object CREATOR: Parcelable.Creator<Conteudo> {
        override fun createFromParcel(parcel: Parcel) = Conteudo(parcel)

        override fun newArray(size: Int) = arrayOfNulls<Conteudo>(size)
    }
}
