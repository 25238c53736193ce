/*
 * Answers the user list adapter's callbacks for the my-event screen by reaching the owning
 * fragment through the task. It reloads the list, saves a contact, updates the connection counter
 * and opens a user's profile.
 */
package br.com.bratevan.xxcabas.ui

import android.Manifest
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.widget.TextView
import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Usuario
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.model.DBAdapter
import br.com.bratevan.xxcabas.model.UsuariosAdapter
import java.util.ArrayList

internal class UsuarioMeuEventoConexoesDelegate(private val tarefa: UsuarioMeuEvento.TarefaSQLiteUsuario) : UsuariosAdapter.UsuarioAdapterDelegate {
    override fun atualizarLista(lista: ArrayList<Usuario>) {
        // Starts a fresh user task on the thread pool to reload the list from the fragment.
        tarefa.evento.TarefaSQLiteUsuario().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    override fun onSaveContactClick(usuario: Usuario) {
        tarefa.evento.usuarioSelecionado = usuario
        val PERMISSIONS = arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)

        // From API 23 only checkPermissions is called, with request code 42, and
        // usuarioSelecionado is kept for later. Below 23 the contact is saved at once.
        if (Build.VERSION.SDK_INT >= 23)
            tarefa.evento.checkPermissions(42, *PERMISSIONS)
        else {
            val apoio = ClasseApoio(tarefa.evento.context)

            apoio.salvarContato(tarefa.evento.usuarioSelecionado!!)
        }
    }

    override fun pesquisando(arrayList: ArrayList<Usuario>?) {

    }

    override fun onListUsuariosFav(isEmpty: Boolean) {
        val dbAdapter = DBAdapter(tarefa.evento.mcontext!!)
        val count = dbAdapter.listarTodosVisitantesFavoritados().size
        val txtNumeroConexoes = tarefa.evento.viewusuario!!.findViewById<TextView>(R.id.tvnumeroconexoes)
        // Counts above 1000 show +999, so a count of 1000 shows 1000 and 1001 shows +999.
        if (count > 1000) {
            txtNumeroConexoes.text = "+999"
        } else {
            txtNumeroConexoes.text = "" + count
        }
        if (isEmpty)
            tarefa.evento.setViewSemConexoesMinhas()
    }

    /**
     * tabposição is set to 0 whatever tabPosicao holds.
     */
    override fun onVerPerfilClick(usuario: Usuario, tabPosicao: Int) {
        val data = Bundle()
        data.putParcelable("user", usuario)
        data.putInt("tabposição", 0)
        ClasseApoio(tarefa.evento.mcontext!!).irFragment(UsuarioConexoesDetalhes(), data)
    }
}
