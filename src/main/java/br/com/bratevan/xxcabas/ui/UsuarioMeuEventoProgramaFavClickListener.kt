/*
 * Opens program details for a favorite row. The view's tag is the row's index into
 * listaTabelaPrgFav; that program goes under prg, and the details fragment replaces
 * frame_container with a back-stack entry.
 */
package br.com.bratevan.xxcabas.ui

import android.os.Bundle
import android.view.View
import br.com.bratevan.xxcabas.R

internal class UsuarioMeuEventoProgramaFavClickListener(private val tarefa: UsuarioMeuEvento.TarefaSQLitePrograma) : View.OnClickListener {

    override fun onClick(v: View) {
        val data = Bundle()
        data.putParcelable("prg", tarefa.evento.listaTabelaPrgFav!![v.tag as Int])
        val fragment = ProgramaDetalhes_Fragment()
        fragment.arguments = data
        val transaction = tarefa.evento.activity!!.supportFragmentManager.beginTransaction()
        transaction.replace(R.id.frame_container, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }
}
