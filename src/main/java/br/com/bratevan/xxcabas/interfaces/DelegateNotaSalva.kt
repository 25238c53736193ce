/*
 * Callback that is invoked when the save-note button is clicked.
 */
package br.com.bratevan.xxcabas.interfaces

interface DelegateNotaSalva {

    fun clicouBotaoSalvarNota();
}
