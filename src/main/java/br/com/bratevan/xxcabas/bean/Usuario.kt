/*
 * Holds fifteen nullable strings plus a list of Interesses, and implements Parcelable so a Usuario
 * can be written into a Parcel and rebuilt through CREATOR. Each constructor creates the list, and
 * readFromParcel then fills it. writeToParcel and readFromParcel share one field order, with the
 * typed list placed between infosadicionais and corLabel.
 */
package br.com.bratevan.xxcabas.bean

import android.os.Parcel
import android.os.Parcelable

class Usuario : Parcelable {

    var nome: String? = null
    var emaillogin: String? = null
    var senha: String? = null
    var tipologin: String? = null
    var id: String? = null
    var foto: String? = null
    var empresa: String? = null
    var cargo: String? = null
    var telefone: String? = null
    var site: String? = null
    var cidade: String? = null
    var pais: String? = null
    var infosadicionais: String? = null
    var corLabel: String? = null
    var idFB: String? = null
    /**
     * Non-null, so each constructor must create it before anything reads or fills it.
     */
    var listaInteresses: ArrayList<Interesses>

    constructor(parcel: Parcel) {

        // Created before readFromParcel is called because readTypedList fills an existing list
        // rather than returning a new one.
        listaInteresses = ArrayList<Interesses>()
        readFromParcel(parcel)


    }

    constructor() {

        listaInteresses = ArrayList<Interesses>()
    }

    override fun describeContents(): Int {
        return 0

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(nome)
        parcel.writeString(emaillogin)
        parcel.writeString(senha)
        // id is written before tipologin, the reverse of declaration order, and readFromParcel
        // follows the same swap.
        parcel.writeString(id)
        parcel.writeString(tipologin)
        parcel.writeString(foto)
        parcel.writeString(empresa)
        parcel.writeString(cargo)
        parcel.writeString(telefone)
        parcel.writeString(site)
        parcel.writeString(cidade)
        parcel.writeString(pais)
        parcel.writeString(infosadicionais)
        // writeTypedList records the element count and then writes each element through its own
        // writeToParcel, so an empty list writes only the count.
        parcel.writeTypedList(listaInteresses)
        parcel.writeString(corLabel)
        parcel.writeString(idFB)
    }

    private fun readFromParcel(parcel: Parcel) {
        nome = parcel.readString()
        emaillogin = parcel.readString()
        senha = parcel.readString()
        id = parcel.readString()
        tipologin = parcel.readString()
        foto = parcel.readString()
        empresa = parcel.readString()
        cargo = parcel.readString()
        telefone = parcel.readString()
        site = parcel.readString()
        cidade = parcel.readString()
        pais = parcel.readString()
        infosadicionais = parcel.readString()
        parcel.readTypedList(listaInteresses, Interesses.CREATOR)
        corLabel = parcel.readString()
        idFB = parcel.readString()
    }

    companion object CREATOR : Parcelable.Creator<Usuario> {
        override fun createFromParcel(parcel: Parcel): Usuario {
            return Usuario(parcel)
        }

        override fun newArray(size: Int): Array<Usuario?> {
            return arrayOfNulls(size)
        }
    }


}
