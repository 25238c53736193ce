/*
 * Positive-button handler for the dialog shown when the visitor database task ends: it closes the
 * dialog and starts AtividadePrincipal as the root of a new task.
 */
package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import br.com.bratevan.xxcabas.model.MeuSingleton

/**Método usado ao finalizar a tarefa
 * Fecha o alerta e abre a AtividadePrincipal
 */
internal class AtividadeCadastro3AbrePrincipalListener(private val mContext: Context) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()

        //Go to Main Activity
        val intent = Intent(mContext, AtividadePrincipal::class.java)
        // NEW_TASK lets a plain Context start the activity, and CLEAR_TASK drops the registration
        // screens from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

        //Avisa a tela principal que veio do login
        if (MeuSingleton.instance.deLoginParaGcmFrag) {
            intent.putExtra("push_de_login", "sim")
            // The flag is cleared once the extra is added, so push_de_login is sent only once.
            MeuSingleton.instance.deLoginParaGcmFrag = false
        }
        mContext.startActivity(intent)
    }
}
