/*
 * Sorts MenuApp items ascending by ordemAd parsed as an integer, so "2" comes before "10". A null
 * or non-numeric value throws.
 */
package br.com.bratevan.xxcabas.ui

import br.com.bratevan.xxcabas.bean.MenuApp

internal object OrdenacaoMenuAppPorOrdem : Comparator<MenuApp> {

    override fun compare(e1: MenuApp, e2: MenuApp): Int {

        return Integer.parseInt(e1.ordemAd!!) - Integer.parseInt(e2.ordemAd!!)
    }
}
