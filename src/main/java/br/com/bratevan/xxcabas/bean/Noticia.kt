/*
 * Holds six nullable strings and an integer image height, and implements Parcelable so an instance
 * can be written into a Parcel and rebuilt through CREATOR. writeToParcel and readFromParcel must
 * visit the fields in the same order, since a Parcel stores values by position and not by name.
 */
package br.com.bratevan.xxcabas.bean

import android.os.Parcel
import android.os.Parcelable

class Noticia : Parcelable {
    var id: String? = null
    var titulo: String? = null
    var imagem: String? = null
    var texto: String? = null
    var alturaImagem = 0
    var data: String? = null
    var curtidas: String? = null

    constructor(parcel: Parcel) {
        readFromParcel(parcel)
    }

    constructor()

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The order here (id, imagem, titulo, texto, curtidas, data, alturaImagem) differs from
        // declaration order, and readFromParcel mirrors it exactly.
        parcel.writeString(id)
        parcel.writeString(imagem)
        parcel.writeString(titulo)
        parcel.writeString(texto)
        parcel.writeString(curtidas)
        parcel.writeString(data)
        parcel.writeInt(alturaImagem)

    }

    private fun readFromParcel(parcel: Parcel) {

        id = parcel.readString()
        imagem = parcel.readString()
        titulo = parcel.readString()
        texto = parcel.readString()
        curtidas = parcel.readString()
        data = parcel.readString()
        alturaImagem = parcel.readInt()

    }

    companion object CREATOR : Parcelable.Creator<Noticia> {
        override fun createFromParcel(parcel: Parcel): Noticia {
            return Noticia(parcel)
        }

        override fun newArray(size: Int): Array<Noticia?> {
            return arrayOfNulls(size)
        }
    }


}
