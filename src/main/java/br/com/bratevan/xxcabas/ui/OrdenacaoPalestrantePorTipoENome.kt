/*
 * Orders programs by tipopales ignoring case, then by nome ignoring case when the types are equal;
 * a null in either throws.
 */
package br.com.bratevan.xxcabas.ui

import br.com.bratevan.xxcabas.bean.Programa

import java.util.Comparator

object OrdenacaoPalestrantePorTipoENome: Comparator<Programa> {
    override fun compare(p1: Programa, p2:Programa): Int {
        var i = p1.tipopales!!.compareTo(p2.tipopales!!, ignoreCase = true)
        if (i == 0) {
            i = p1.nome!!.compareTo(p2.nome!!, ignoreCase = true)
        }
        return i
    }
}
