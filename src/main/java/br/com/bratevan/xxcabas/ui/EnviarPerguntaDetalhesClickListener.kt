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
    val et: LineEditText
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

            if (!conexaoInternet.isOnline(fragment.mcontext!!)) {
                val viewLayoutMaster: View = fragment.rootView.findViewById(R.id.layoutmaster)
                ConexaoInternet().mostrarAvisoSemInternet(fragment.mcontext!!, viewLayoutMaster as RelativeLayout)
            } else {
                val programa = fragment.programa
                val tarefaEnvioPergunta = ProgramaDetalhes_Fragment.TarefaBdPerguntas(
                    fragment,
                    programa!!,
                    et.text.toString()
                )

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
