/*
 * Opens the connection details for the tapped favorite visitor. The user at the tapped position
 * goes into the arguments under user, with tabposição set to 0, and ClasseApoio moves to
 * UsuarioConexoesDetalhes.
 */
package br.com.bratevan.xxcabas.ui

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import br.com.bratevan.xxcabas.bean.Usuario
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import java.util.ArrayList

internal class UsuarioMeuEventoConexaoItemClickListener(private val tarefa: UsuarioMeuEvento.TarefaSQLiteUsuario
                                    ,
private val listaVisitantesFav : ArrayList<Usuario>) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val data = Bundle()
        data.putParcelable("user", listaVisitantesFav[position])
        data.putInt("tabposição", 0)
        ClasseApoio(tarefa.evento.mcontext!!).irFragment(UsuarioConexoesDetalhes(), data)
    }
}
