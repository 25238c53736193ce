/*
 * Holds one voting record's fields as nullable strings and makes it Parcelable so it can be passed
 * between Android components. writeToParcel writes the strings in a fixed sequence, and the Parcel
 * constructor, reached through CREATOR.createFromParcel, reads them back in that same sequence
 * through readFromParcel.
 */
package br.com.bratevan.xxcabas.bean

import android.os.Parcel
import android.os.Parcelable

class Votacao() : Parcelable {
    var id: String? = null
    var id_votacao: String? = null
    var codigo: String? = null
    var titulo: String? = null
    var autor: String? = null
    var painel: String? = null
    var sessao: String? = null
    var avaliacao: String? = null
    var mostrar_resultados: String? = null
    var ativo: String? = null
    var javotou: String? = null



    /**
     * Parcel strings carry no field names, so each write here is matched only by position to a
     * read in readFromParcel; adding, removing or reordering a field means changing both methods
     * the same way.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeString(titulo)
        parcel.writeString(avaliacao)
        parcel.writeString(id)
        parcel.writeString(id_votacao)
        parcel.writeString(titulo)
        parcel.writeString(mostrar_resultados)
        parcel.writeString(ativo)
        parcel.writeString(codigo)
        parcel.writeString(sessao)
        parcel.writeString(painel)
        parcel.writeString(autor)
        parcel.writeString(javotou)
    }

    //a ordem aqui é a mesma do writeToParcel
    private fun readFromParcel(parcel:Parcel) {

        titulo = parcel.readString()
        avaliacao = parcel.readString()

        id = parcel.readString()

        id_votacao = parcel.readString()

        titulo = parcel.readString()

        mostrar_resultados = parcel.readString()

        ativo = parcel.readString()

        codigo = parcel.readString()

        sessao = parcel.readString()

        painel = parcel.readString()
        autor = parcel.readString()

        javotou = parcel.readString()


    }

    /**
     * Starts from the empty primary constructor, so every field begins null, then fills them from
     * the parcel.
     */
    constructor(parcel: Parcel) : this() {
        readFromParcel(parcel)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Votacao> {
        override fun createFromParcel(parcel: Parcel): Votacao {
            return Votacao(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<Votacao?> {
            return arrayOfNulls(size)
        }
    }



}
