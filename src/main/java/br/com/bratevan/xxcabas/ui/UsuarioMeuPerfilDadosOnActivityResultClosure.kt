package br.com.bratevan.xxcabas.ui

import br.com.bratevan.xxcabas.model.MeuSingleton

internal object UsuarioMeuPerfilDadosOnActivityResultClosure : Runnable {
    override fun run() {
        MeuSingleton.instance.chamouActionSend = false
    }
}
