/*
 * Holds 25 nullable string fields and implements Parcelable so an instance can be written into a
 * Parcel and rebuilt through CREATOR. writeToParcel writes 24 of them in a fixed order, and
 * readFromParcel reads them back in that same order, so the two lists must be changed together; a
 * mismatch would shift every later value into the wrong field.
 */
package br.com.bratevan.xxcabas.bean

import android.os.Parcel
import android.os.Parcelable

class Programa: Parcelable {
    constructor() {

    }
    /**
     * Fills the fields from a Parcel; CREATOR.createFromParcel builds instances through this
     * constructor.
     */
    constructor(parcel: Parcel) {
        readFromParcel(parcel)
    }

     var dia: String? = null
      var mesAno: String? = null
      var tipoatividade: String? = null
      var sala: String? = null
    var horario: String? = null
    var filtro: String? = null
      var cor: String? = null
      var titulo: String? = null
      var subhorario: String? = null
      var subtitulo: String? = null
      var subatividade: String? = null
      var briefing: String? = null
      var pergunta: String? = null
      var nome: String? = null
      var empresa: String? = null
    var tipopales: String? =null
     var email: String? =null
      var minicv: String? =null
      var foto: String? =null
      var id: String? =null
      /**
       * Not written by writeToParcel and not read by readFromParcel, so a copy rebuilt from a
       * Parcel always has idpales null.
       */
      var idpales: String? =null
      var tituloTrab: String? =null
      var autoresTrab: String? =null
      var curtidas: String? =null
      var corLabel: String? =null


    override fun describeContents(): Int {
        return 0
    }



    /**
     * writeString accepts null and readString returns it back as null, so unset fields come
     * through the round trip as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(dia)
        parcel.writeString(mesAno)
        parcel.writeString(tipoatividade)
        parcel.writeString(sala)
        parcel.writeString(horario)
        parcel.writeString(filtro)
        parcel.writeString(cor)
        parcel.writeString(titulo)
        parcel.writeString(subhorario)
        parcel.writeString(subtitulo)
        parcel.writeString(subatividade)
        parcel.writeString(briefing)
        parcel.writeString(pergunta)
        parcel.writeString(nome)
        parcel.writeString(empresa)
        parcel.writeString(tipopales)
        parcel.writeString(email)
        parcel.writeString(minicv)
        parcel.writeString(foto)
        parcel.writeString(id)
        parcel.writeString(tituloTrab)
        parcel.writeString(autoresTrab)
        parcel.writeString(curtidas)
        parcel.writeString(corLabel)

    }
    /**
     * Must match writeToParcel position for position: for example, swapping nome and empresa here
     * would put the empresa value into nome and the nome value into empresa.
     */
    private fun readFromParcel(parcel: Parcel) {
        dia=parcel.readString()
        mesAno=parcel.readString()
        tipoatividade=parcel.readString()
        sala=parcel.readString()
        horario=parcel.readString()
        filtro=parcel.readString()
        cor=parcel.readString()
        titulo=parcel.readString()
        subhorario=parcel.readString()
        subtitulo=parcel.readString()
        subatividade=parcel.readString()
        briefing=parcel.readString()
        pergunta=parcel.readString()
        nome=parcel.readString()
        empresa=parcel.readString()
        tipopales=parcel.readString()
        email=parcel.readString()
        minicv=parcel.readString()
        foto=parcel.readString()
        id=parcel.readString()
        tituloTrab=parcel.readString()
        autoresTrab=parcel.readString()
        curtidas=parcel.readString()
        corLabel=parcel.readString()



    }
    companion object CREATOR : Parcelable.Creator<Programa> {
        override fun createFromParcel(source: Parcel): Programa {

            return Programa(source)
        }

        /**
         * Returns an array of the requested size filled with nulls, as Parcelable.Creator requires
         * for reading typed arrays.
         */
        override fun newArray(size: Int): Array<Programa?> {
            return arrayOfNulls(size)
        }
    }

}
