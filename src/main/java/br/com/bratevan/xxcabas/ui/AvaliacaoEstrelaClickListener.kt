/*
 * Handles a tap on one rating star: it marks every star up to the chosen one and, once the user
 * says yes in a dialog that can't be cancelled, starts the fragment's rating task with that star's
 * number. Each star's tag holds its number as text, which is parsed for both the selection and the
 * score.
 */
package br.com.bratevan.xxcabas.ui

import android.app.AlertDialog
import android.os.AsyncTask
import android.view.View
import android.widget.ImageButton

import br.com.bratevan.xxcabas.R

class AvaliacaoEstrelaClickListener(
    val fragment: ProgramaDetalhes_Fragment,
    val botaoEstrela: ImageButton
) :
    View.OnClickListener {

    override fun onClick(v: View) {
        // Acts only when the tapped view has the same tag as the star this listener was built for.
        if (botaoEstrela.tag == v.tag) {
            // marcar as estrelas até a nota escolhida
            for (imageButton in fragment.listaBtStars!!) {
                // A star is selected when its number is at most the chosen one, so choosing 3
                // selects stars 1 to 3 and clears 4 and 5.
                imageButton.isSelected = Integer.parseInt(imageButton.tag.toString()) <= Integer.parseInt(botaoEstrela.tag.toString())
            }

            val builder = AlertDialog.Builder(fragment.activity)
            builder.setTitle(fragment.resources.getString(R.string.Enviaravaliação))
            builder.setMessage(fragment.getString(R.string.Desejaavaliaraatividadeagora_))
            builder.setIcon(android.R.drawable.ic_dialog_alert)
            builder.setCancelable(false)

            builder.setPositiveButton(
                fragment.mcontext!!.resources.getString(R.string.Sim)
            ) { dialog, _ ->
                dialog.cancel()
                val tarefaAvaliacaoEnvio = ProgramaDetalhes_Fragment.TarefaBdAvaliacao(
                    fragment,
                    fragment.programa!!,
                    Integer.parseInt(botaoEstrela.tag.toString())
                )
                tarefaAvaliacaoEnvio.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
            builder.setNeutralButton(
                fragment.mcontext!!.resources.getString(R.string.Descartar)
            ) { _, _ -> }

            val dialog: AlertDialog = builder.create()
            dialog.show()
        }
    }
}
