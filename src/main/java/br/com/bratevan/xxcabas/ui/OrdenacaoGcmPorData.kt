package br.com.bratevan.xxcabas.ui

import br.com.bratevan.xxcabas.bean.Gcm

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Comparator
import java.util.Date
import java.util.Locale

/**
 * Faz a comparação de datas e horas de Gcm. As datas chegam no seguinte formato:
 * 01/10/2016 20:05
 */
object OrdenacaoGcmPorData : Comparator<Gcm> {
    override fun compare(obj1: Gcm, obj2: Gcm): Int {
        var dateObj1: Date? = null
        var dateObj2: Date? = null

        // Formato recebido: 01/10/2016 20:05
        val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
        try {
            dateObj1 = simpleDateFormat.parse(obj1.data)
            dateObj2 = simpleDateFormat.parse(obj2.data)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // Ordem decrescente: a data mais recente vem primeiro
        return dateObj2!!.compareTo(dateObj1!!)
    }
}
