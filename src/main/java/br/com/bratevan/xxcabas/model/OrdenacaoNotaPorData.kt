/*
 * Orders notes newest first. It joins each note's data and hora with a space, parses the result as
 * "dd/MM/yyyy HH:mm:ss" in the default locale, and compares in reverse.
 */
package br.com.bratevan.xxcabas.model

import br.com.bratevan.xxcabas.bean.Nota

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Comparator
import java.util.Date
import java.util.Locale

object OrdenacaoNotaPorData : Comparator<Nota> {

    override fun compare(nota: Nota, nota2: Nota): Int {
        val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm:ss",
                Locale.getDefault())
        var date1: Date? = null
        var date2: Date? = null
        try {
            date1 = sdf.parse(nota.data + " " + nota.hora)
            date2 = sdf.parse(nota2.data + " " + nota2.hora)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // The reversed comparison gives descending order. If the second note's date fails to
        // parse, the pair counts as equal.
        return date2?.compareTo(date1!!) ?: 0
    }

}
