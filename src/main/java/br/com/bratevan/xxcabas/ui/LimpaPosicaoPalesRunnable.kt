package br.com.bratevan.xxcabas.ui

import br.com.bratevan.xxcabas.model.MeuSingleton

/**
 * Runnable para limpar a posicao da opcao de menu clicada para comparar na model
 */
internal object LimpaPosicaoPalesRunnable : Runnable {

    override fun run() {
        MeuSingleton.instance.posicaoPalesSelecionado = null
    }
}
