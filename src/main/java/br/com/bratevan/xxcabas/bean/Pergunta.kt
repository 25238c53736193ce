/*
 * Holds a question entry with its author name and date, implements Parcelable so it can be written
 * into a Parcel and rebuilt through CREATOR, and compares by value. equals and hashCode both use
 * only nomeUsuario, pergunta and data, so they stay consistent for hash sets and maps.
 */
package br.com.bratevan.xxcabas.bean

import android.os.Parcel
import android.os.Parcelable

class Pergunta : Parcelable {
    var nomeUsuario: String? = null
    var fotoUsuario: String? = null
    var data: String? = null
    var pergunta: String? = null
    var id_atividade: String? = null
    var status: String? = null
    var id_visitante: String? = null

    constructor() {}


    constructor(parcel: Parcel) {
        readFromParcel(parcel)
    }

    /**
     * Two instances with the same name, text and date are equal even if status, id_atividade or
     * id_visitante differ; a null or non-Pergunta argument gives false.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is Pergunta) {
            nomeUsuario == other.nomeUsuario && pergunta == other.pergunta && data == other.data
        } else false
    }

    override fun describeContents(): Int {
        return 0
    }

    // fotoUsuario is not parceled
    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeString(nomeUsuario)
        parcel.writeString(data)
        parcel.writeString(pergunta)
        parcel.writeString(id_atividade)
        parcel.writeString(status)
        parcel.writeString(id_visitante)

    }

    private fun readFromParcel(parcel: Parcel) {
        nomeUsuario = parcel.readString()
        data = parcel.readString()
        pergunta = parcel.readString()
        id_atividade = parcel.readString()
        status = parcel.readString()
        id_visitante = parcel.readString()

    }

    /**
     * Combines the same three fields as equals with the usual multiplier of 31; a null field adds
     * 0, so an instance whose three fields are all null hashes to 0.
     */
    override fun hashCode(): Int {
        var result = nomeUsuario?.hashCode() ?: 0
        result = 31 * result + (data?.hashCode() ?: 0)
        result = 31 * result + (pergunta?.hashCode() ?: 0)
        return result
    }

    companion object CREATOR : Parcelable.Creator<Pergunta> {
        override fun createFromParcel(parcel: Parcel): Pergunta {
            return Pergunta(parcel)
        }

        override fun newArray(size: Int): Array<Pergunta?> {
            return arrayOfNulls(size)
        }
    }


}
