/*
 * Orders programs by horario and breaks ties by titulo, using each field's own compareTo; a null
 * in either throws.
 */
package br.com.bratevan.xxcabas.ui

import br.com.bratevan.xxcabas.bean.Programa

import java.util.Comparator

object OrdenacaoProgramaPorHorarioETitulo: Comparator<Programa> {
    override fun compare(p1: Programa, p2:Programa): Int {
        var i = p1.horario!!.compareTo(p2.horario!!)

        if (i == 0) {
            i = p1.titulo!!.compareTo(p2.titulo!!)
        }

        return i
    }
}
