/*
 * Sorts Programa items by dia, then horario, then titulo.
 */
package br.com.bratevan.xxcabas.ui

import br.com.bratevan.xxcabas.bean.Programa

import java.util.Comparator

internal object ProgramaOrdemComparator : Comparator<Programa> {

    override fun compare(lhs: Programa, rhs: Programa): Int {
        // A null dia, or a null horario or titulo reached on a tie, throws NullPointerException.
        var i = lhs.dia!!.compareTo(rhs.dia!!)
        if (i == 0) {
            i = lhs.horario!!.compareTo(rhs.horario!!)
        }

        if (i == 0) {
            i = lhs.titulo!!.compareTo(rhs.titulo!!)
        }

        return i
    }
}
