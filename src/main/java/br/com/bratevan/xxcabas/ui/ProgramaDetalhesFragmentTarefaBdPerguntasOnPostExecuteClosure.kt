package br.com.bratevan.xxcabas.ui

import br.com.bratevan.xxcabas.bean.Pergunta

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Comparator
import java.util.Date
import java.util.Locale

object ProgramaDetalhesFragmentTarefaBdPerguntasOnPostExecuteClosure : Comparator<Pergunta> {
    override fun compare(pergunta1: Pergunta, pergunta2: Pergunta): Int {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        var dataA: Date? = null
        var dataB: Date? = null
        try {
            dataA = sdf.parse(pergunta1.data)
            dataB = sdf.parse(pergunta2.data)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // mais recentes primeiro; datas inválidas contam como iguais
        return dataB?.compareTo(dataA) ?: 0
    }
}
