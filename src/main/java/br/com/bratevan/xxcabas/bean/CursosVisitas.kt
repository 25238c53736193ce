/*
 * Parcelable holder for a course or visit entry with seven nullable string fields. Instances are
 * flattened by writeToParcel and rebuilt by CREATOR through the parcel constructor, which calls
 * readFromParcel.
 */
package br.com.bratevan.xxcabas.bean

import android.os.Parcel
import android.os.Parcelable

class CursosVisitas: Parcelable {
    var tela: String? = null
    var titulo: String? = null
    var data: String? = null
    var local: String? = null
    var conteudo: String? = null
    var logo_visita: String? = null
    var botao_inscricao: String? = null

    constructor()

    constructor(parcel: Parcel) {
        readFromParcel(parcel)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tela)
        parcel.writeString(titulo)
        parcel.writeString(data)
        parcel.writeString(local)
        parcel.writeString(conteudo)
        parcel.writeString(logo_visita)
        parcel.writeString(botao_inscricao)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents() = 0

    /**
     * Reads in the same order writeToParcel wrote, so a new field must go at the same position in
     * both methods. Null strings come back as null.
     */
    private fun readFromParcel(parcel: Parcel) {
        tela                = parcel.readString()
        titulo              = parcel.readString()
        data                = parcel.readString()
        local               = parcel.readString()
        conteudo            = parcel.readString()
        logo_visita         = parcel.readString()
        botao_inscricao     = parcel.readString()
    }

    companion object CREATOR: Parcelable.Creator<CursosVisitas> {
        override fun createFromParcel(parcel: Parcel) = CursosVisitas(parcel)

        override fun newArray(size: Int) = arrayOfNulls<CursosVisitas>(size)
    }
}
