package br.com.bratevan.xxcabas.ui

import br.com.bratevan.xxcabas.model.MeuSingleton

internal object LimpaPosicaoPalesRunnable : Runnable {

    override fun run() {
        MeuSingleton.instance.posicaoPalesSelecionado = null
    }
}
