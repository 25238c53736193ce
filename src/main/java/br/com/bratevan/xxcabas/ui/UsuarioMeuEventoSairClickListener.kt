/*
 * Logs the user out after confirmation by setting logado to false in the UsuarioInfo preferences
 * and restarting at the login screen.
 */
package br.com.bratevan.xxcabas.ui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.View
import br.com.bratevan.xxcabas.R

internal class UsuarioMeuEventoSairClickListener(private val evento: UsuarioMeuEvento) : View.OnClickListener {

    override fun onClick(v: View?) {
        val builder = AlertDialog.Builder(evento.mcontext)
        builder.setMessage(evento.resources.getString(R.string.Desejarealmentesair))
        builder.setTitle(evento.resources.getString(R.string.Alerta))
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        builder.setPositiveButton(evento.resources.getString(R.string.Sim)) { dialog, which ->
            val sp = evento.mcontext!!.getSharedPreferences("UsuarioInfo", Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putBoolean("logado", false)
            // apply updates the preferences in memory at once and writes them to disk in the
            // background.
            editor.apply()
            val intent = Intent(evento.mcontext!!, AtividadeLoginInicial::class.java)
            // CLEAR_TASK with NEW_TASK drops every activity of the current task, so Back from the
            // login screen does not return to the app.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            evento.startActivity(intent)
        }
        builder.setNegativeButton(evento.resources.getString(R.string.Cancelar)) { dialog, which -> dialog.cancel() }
        builder.create()
        builder.show()
    }
}
