/*
 * Sorts Pergunta items by their data timestamp, newest first.
 */
package br.com.bratevan.xxcabas.ui

import br.com.bratevan.xxcabas.bean.Pergunta

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Comparator
import java.util.Date
import java.util.Locale

internal object DataPerguntaComparator : Comparator<Pergunta> {
    override fun compare(lhs: Pergunta, rhs: Pergunta): Int {
        var data1: Date? = null
        var data2: Date? = null
        // A new formatter is built on each call because SimpleDateFormat keeps parse state and
        // must not be shared across threads.
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        try {
            // If this parse throws, rhs is never parsed, so both dates stay null and the result is
            // 0.
            data1 = formatter.parse(lhs.data)
            data2 = formatter.parse(rhs.data)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // mais recentes primeiro; datas inválidas contam como iguais
        return data2?.compareTo(data1) ?: 0
    }
}
