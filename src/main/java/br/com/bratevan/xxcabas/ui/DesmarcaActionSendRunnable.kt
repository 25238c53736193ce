package br.com.bratevan.xxcabas.ui

import br.com.bratevan.xxcabas.model.MeuSingleton

/**Runnable que desmarca o chamado do ActionSend
 */
internal object DesmarcaActionSendRunnable : Runnable{

    override fun run(){
        MeuSingleton.instance.chamouActionSend = false
    }

}
