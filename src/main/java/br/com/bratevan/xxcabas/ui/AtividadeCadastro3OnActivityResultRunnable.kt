/*
 * When run, clears the shared chamouActionSend flag on MeuSingleton; it is a single stateless
 * Runnable instance.
 */
package br.com.bratevan.xxcabas.ui

import br.com.bratevan.xxcabas.model.MeuSingleton

/**Runnable que desmarca o chamado do ActionSend
 */
internal object AtividadeCadastro3OnActivityResultRunnable : Runnable {

    override fun run() {
        MeuSingleton.instance.chamouActionSend = false
    }
}
