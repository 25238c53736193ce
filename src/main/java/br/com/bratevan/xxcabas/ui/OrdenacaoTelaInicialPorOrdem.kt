/*
 * Sorts CustomInicio entries ascending by ordem converted with toInt(), so ordem 3 comes before
 * ordem 5.
 */
package br.com.bratevan.xxcabas.ui

import br.com.bratevan.xxcabas.bean.CustomInicio

internal object OrdenacaoTelaInicialPorOrdem : Comparator<CustomInicio> {

    override fun compare(inicio1: CustomInicio, inicio2: CustomInicio): Int {
        return inicio1.ordem.toInt() - inicio2.ordem.toInt()
    }
}
