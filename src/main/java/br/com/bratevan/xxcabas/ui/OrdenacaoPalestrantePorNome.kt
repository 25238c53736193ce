/*
 * Orders programs by nome alphabetically, ignoring case; a null nome throws.
 */
package br.com.bratevan.xxcabas.ui

import br.com.bratevan.xxcabas.bean.Programa

import java.util.Comparator

object OrdenacaoPalestrantePorNome: Comparator<Programa> {
    override fun compare(p1: Programa, p2:Programa): Int {
        return p1.nome!!.compareTo(p2.nome!!, ignoreCase = true)
    }
}
