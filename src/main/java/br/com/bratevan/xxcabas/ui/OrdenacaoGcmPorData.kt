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
    override fun compare(gcm1: Gcm, gcm2: Gcm): Int {
        var data1: Date? = null
        var data2: Date? = null

        // Formato recebido: 01/10/2016 20:05
        val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
        try {
            data1 = simpleDateFormat.parse(gcm1.data)
            data2 = simpleDateFormat.parse(gcm2.data)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // Ordem decrescente: a data mais recente vem primeiro
        return data2!!.compareTo(data1!!)
    }
}
