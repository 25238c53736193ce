/*
 * Negative button of the login alert: it clears the shared deLoginParaGcmFrag flag, so the main
 * screen gets no push_de_login extra.
 */
package br.com.bratevan.xxcabas.ui

import android.content.DialogInterface
import br.com.bratevan.xxcabas.model.MeuSingleton

/**Método usado no Alerta sendo representado pelo botão Negativo
 *
 */
internal object AtividadeLoginInicialAlertaNegativeListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {

        MeuSingleton.instance.deLoginParaGcmFrag = false

        dialog.cancel()
    }
}
