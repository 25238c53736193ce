/*
 * Orders Noticia items newest first by parsing data in the "yyyy-MM-dd HH:mm:ss" form. A new
 * formatter is built on every comparison.
 */
package br.com.bratevan.xxcabas.ui

import br.com.bratevan.xxcabas.bean.Noticia

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal object OrdenacaoNoticiaPorData : Comparator<Noticia> {

    override fun compare(e1: Noticia, e2: Noticia): Int {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        var date1: Date? = null
        var date2: Date? = null

        try {
            date1 = sdf.parse(e1.data)
            date2 = sdf.parse(e2.data)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // A later date returns a negative value, so it sorts first; equal dates return 0. If
        // parsing failed above, a date is still null and the !! throws here.
        return date2!!.compareTo(date1!!)
    }
}
