package br.com.bratevan.xxcabas.ui

import br.com.bratevan.xxcabas.bean.Programa

internal object TabelaVerMaisFragmentAbrirPopupNaPosicaoClosure3 : Comparator<Programa> {

    override fun compare(c1: Programa, c2: Programa): Int {
        var diff = c1.dia!!.compareTo(c2.dia!!)
        if (diff == 0) {
            diff = c1.horario!!.compareTo(c2.horario!!)
        }
        if (diff == 0) {
            diff = c1.titulo!!.compareTo(c2.titulo!!)
        }
        return diff
    }
}
