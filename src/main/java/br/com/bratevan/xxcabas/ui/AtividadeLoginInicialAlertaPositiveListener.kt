/*
 * Positive button of the login alert: it sets the shared deLoginParaGcmFrag flag, which the
 * end-of-registration handler reads to add push_de_login.
 */
package br.com.bratevan.xxcabas.ui

import android.content.DialogInterface
import br.com.bratevan.xxcabas.model.MeuSingleton

/**Método usado no Alerta sendo representado pelo botão Positivo
 *
 */
internal object AtividadeLoginInicialAlertaPositiveListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        MeuSingleton.instance.deLoginParaGcmFrag = true
        dialog.cancel()
    }
}
