/*
 * Asks the user to confirm sending a question. On yes, it either shows the no-internet warning
 * inside the fragment's layoutmaster or starts the fragment's question task with the text typed in
 * etPergunta.
 */
package br.com.bratevan.xxcabas.ui

import android.app.AlertDialog
import android.os.AsyncTask
import android.view.View
import android.widget.RelativeLayout

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.model.ConexaoInternet
import br.com.bratevan.xxcabas.model.LineEditText

class EnviarPerguntaDetalhesClickListener(
    val fragment: ProgramaDetalhes_Fragment,
    val etPergunta: LineEditText
) :
    View.OnClickListener {

    override fun onClick(v: View?) {

        val builder = AlertDialog.Builder(fragment.mcontext!!)
        builder.setMessage(fragment.mcontext!!.resources.getString(R.string.Desejaenviarsuaperguntaagora))
        builder.setTitle(fragment.mcontext!!.resources.getString(R.string.Alerta))
        builder.setIcon(android.R.drawable.ic_dialog_alert)

        builder.setPositiveButton(
            fragment.mcontext!!.resources.getString(R.string.Sim)
        ) { _, _ ->
            val conexaoInternet = ConexaoInternet()

            // Connectivity is checked when Yes is pressed; when offline no task is started and the
            // text stays in etPergunta.
            if (!conexaoInternet.isOnline(fragment.mcontext!!)) {
                ConexaoInternet().mostrarAvisoSemInternet(fragment.mcontext!!, fragment.rootView.findViewById<RelativeLayout>(R.id.layoutmaster))
            } else {
                val programa = fragment.programa
                val tarefaEnvioPergunta = ProgramaDetalhes_Fragment.TarefaBdPerguntas(
                    fragment,
                    programa!!,
                    etPergunta.text.toString()
                )

                // The task runs on the thread pool executor, so it is not queued behind other
                // AsyncTasks on the default serial executor.
                tarefaEnvioPergunta.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
        }
        builder.setNeutralButton(
            fragment.mcontext!!.resources.getString(R.string.Descartar)
        ) { dialog, _ -> dialog.cancel() }

        builder.create()
        builder.show()
    }
}
