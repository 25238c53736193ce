/*
 * Asks the user to confirm before sending the question typed into a LineEditText. On click it
 * shows an alert with Discard and Yes buttons. Only Yes starts
 * Perguntas_Fragment.TarefaBdPerguntas on the thread pool, passing the fragment's programa, the
 * field text and false.
 */
package br.com.bratevan.xxcabas.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.AsyncTask
import android.view.View

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.model.LineEditText

internal class EnviarPerguntaClickListener(private val fragment: Perguntas_Fragment, private val etPergunta: LineEditText) : View.OnClickListener {

    override fun onClick(v: View) {
        val alertDialog = AlertDialog.Builder(fragment.mcontext)
        alertDialog.setMessage(fragment.mcontext.resources.getString(R.string.Desejaenviarsuaperguntaagora))
        alertDialog.setTitle(fragment.mcontext.resources.getString(R.string.Alerta))
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert)
        alertDialog.setNeutralButton(fragment.mcontext.resources.getString(R.string.Descartar)) { dialog, _ -> dialog.cancel() }
        // The field text is read when Yes is tapped, not when the dialog opens, and programa!!
        // throws if the fragment has none set.
        alertDialog.setPositiveButton(fragment.mcontext.resources.getString(R.string.Sim)) { _: DialogInterface?, _: Int ->
            Perguntas_Fragment.TarefaBdPerguntas(fragment, fragment.programa!!, etPergunta.text.toString(), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
        alertDialog.create()
        alertDialog.show()
    }

}
