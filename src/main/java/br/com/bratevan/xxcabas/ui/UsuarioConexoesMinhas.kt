/*
 * Shows a list of users in one of three modes chosen by tab index: 0 loads entries from
 * DBAdapter.listarTodosVisitantesFavoritados, 1 shows a shuffled list from
 * ClasseApoio.montarArrayRandomVisitantes, and 2 copies MeuSingleton's listaUsuarios and sorts it
 * alphabetically. onCreateView builds the adapter once, then tabConexoesClicada runs the matching
 * loader; each loader refills listausuarios and calls atualizaAdapter, which hands the list to the
 * adapter and registers the delegate again. Row taps and the adapter's callbacks open
 * UsuarioConexoesDetalhes on the back stack. Saving a contact passes through a runtime permission
 * check that uses request code 42.
 */
package br.com.bratevan.xxcabas.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Usuario
import br.com.bratevan.xxcabas.interfaces.AlertDialogSimples
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.interfaces.FecharTeclado
import br.com.bratevan.xxcabas.interfaces.VerificaColor
import br.com.bratevan.xxcabas.model.DBAdapter
import br.com.bratevan.xxcabas.model.MeuSingleton
import br.com.bratevan.xxcabas.model.UsuariosAdapter

import com.google.firebase.analytics.FirebaseAnalytics

import java.util.Random

class UsuarioConexoesMinhas : Fragment() {

    private var datasource: DBAdapter? = null
    /**
     * Null until the adapter reports a search through pesquisando; once set, row taps and
     * atualizarLista use it instead of listausuarios.
     */
    private var listausuariosPesquisa: java.util.ArrayList<Usuario>? = null
    var listausuarios : java.util.ArrayList<Usuario>? = null
    var adapter: UsuariosAdapter? = null
    var usuarioSelecionado : Usuario? = null
    private var rootView: View? = null
    private var mcontext: Context? = null
    private var tabfoiclicada = false
    var tabPosicao : String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.tabela_fragment, container, false)
        mcontext = activity
        val layHeader = rootView!!.findViewById<View>(R.id.layoutTabelaGenerica) as RelativeLayout
        layHeader.setBackgroundColor(VerificaColor().getColor(mcontext, R.color.branco))

        rootView!!.findViewById<ListView>(R.id.listViewTabela).dividerHeight = 0

        datasource = DBAdapter(mcontext!!)

        //Montar lista usuarios
        if (listausuarios == null) {
            // The adapter is built only when no list exists yet, so an instance whose view is
            // recreated keeps its adapter; atualizaAdapter later passes it whichever list is
            // current.
            listausuarios = ArrayList()
            adapter = UsuariosAdapter(activity!!, listausuarios!!, MeuSingleton.instance.contagemTabConexoes, false)
        }
        rootView!!.findViewById<ListView>(R.id.listViewTabela).adapter = adapter

        // The tab index is stored in the singleton as text, and "0" is used when it is null. toInt
        // throws on non-numeric text.
        tabPosicao = MeuSingleton.instance.clicouTabConexoes ?: "0"
        tabConexoesClicada(tabPosicao!!.toInt())
        atualizaAdapter()
        // The count is read by the adapter only when the adapter is first constructed, but it goes
        // up on every view creation.
        MeuSingleton.instance.contagemTabConexoes = MeuSingleton.instance.contagemTabConexoes + 1
        rootView!!.findViewById<ListView>(R.id.listViewTabela).isFocusable = true
        rootView!!.findViewById<ListView>(R.id.listViewTabela).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                // Position i is looked up in the search list when one exists, otherwise in the
                // full list. After a search result is opened, the keyboard is closed and the
                // adapter search is reset with an empty query.
                verPerfilVisitante(if (listausuariosPesquisa != null) listausuariosPesquisa!!.get(i) else listausuarios!!.get(i), tabPosicao!!.toInt())
                if (listausuariosPesquisa != null) {
                    FecharTeclado(activity!!)
                    adapter!!.pesquisar("", false, true, MeuSingleton.instance.searchView)
                }}}

        return rootView
    }

    fun tabConexoesClicada(tab: Int) {
        // Before onCreateView, rootView is null and the call does nothing. An index outside 0 to 2
        // runs no loader but is still recorded.
        if (rootView!=null) {
            when (tab) {
                0 -> clicou0()
                1 -> clicou1()
                2 -> clicou2()}
            tabPosicao = tab.toString()
        }}

    fun verPerfilVisitante(usuario: Usuario, tabPosicao: Int) {
        val args = Bundle()
        args.putParcelable("user", usuario)
        args.putInt("tabposição", tabPosicao)
        val newFragment = UsuarioConexoesDetalhes()
        newFragment.arguments = args
        // add is used instead of replace, so this fragment stays underneath; the back stack entry
        // lets Back return to it.
        val transaction = (context as FragmentActivity).supportFragmentManager.beginTransaction()
        transaction.add(R.id.frame_container, newFragment, "tabs")
        transaction.addToBackStack("tabs")
        transaction.commit()}

    fun adapterUsuariosListener() {
        adapter!!.setListener(object : UsuariosAdapter.UsuarioAdapterDelegate {
            override fun onVerPerfilClick(usuario: Usuario, tabPosicao: Int) {
                verPerfilVisitante(usuario, tabPosicao)}

            override fun pesquisando(lista: java.util.ArrayList<Usuario>?) {
                // The list is copied so later changes to the adapter's list do not reach it. A
                // null list becomes an empty one, which still counts as an active search.
                listausuariosPesquisa = if (lista!=null) ArrayList(lista) else ArrayList()}

            override fun onListUsuariosFav(isEmpty: Boolean) {
                rootView!!.findViewById<LinearLayout>(R.id.layoutAvisoSemConexoesFav).visibility = if (isEmpty) LinearLayout.VISIBLE else LinearLayout.GONE}

            override fun atualizarLista(lista: java.util.ArrayList<Usuario>) {
                // Results are written into whichever list is active, search or full.
                if (listausuariosPesquisa !=null)        listausuariosPesquisa  = lista
                else                listausuarios = lista}

            override fun onSaveContactClick(usuario: Usuario) {
                usuarioSelecionado = usuario
                val permissions = arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
                // Below API 23 permissions are granted at install time, so the contact is saved
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissions(42, *permissions)
                } else {
                    ClasseApoio(context).salvarContato(usuarioSelecionado!!)}}
        })}

    fun clicou0() {
        // If the context, tab or activity is missing, nothing runs.
        if (mcontext!=null && tabPosicao!=null && activity!=null) {
            chamarGA("Lista Conexões")
            // clear plus addAll keeps the same list object the adapter was built with.
            listausuarios!!.clear()
            listausuarios!!.addAll(datasource!!.listarTodosVisitantesFavoritados())
            atualizaAdapter()
            rootView!!.findViewById<LinearLayout>(R.id.layoutAvisoSemConexoesFav).visibility = if (listausuarios!!.isEmpty()) LinearLayout.VISIBLE else LinearLayout.GONE}
    }

    fun clicou1() {
        if (mcontext!=null && tabPosicao!=null && activity!=null) {
            chamarGA("Lista Conexões Sugeridas")
            listausuarios!!.clear()
            rootView!!.findViewById<LinearLayout>(R.id.layoutAvisoSemConexoesFav).visibility = LinearLayout.GONE
            val listaGerada: ArrayList<Usuario> = ClasseApoio(mcontext).montarArrayRandomVisitantes(10, false)
            val listaSugestao = ArrayList<Usuario>()
            val numerosGerado = java.util.ArrayList<Int>()
            // This builds a permutation: for each slot, random indices are drawn until an unused
            // one appears. For example, with size 3, draws 2, 2 (retry), 0, 1 give the order [2,
            // 0, 1]. An empty list skips the loop.
            for (i in 0 until listaGerada.size) {
                var nRandom: Int
                do {
                    nRandom = Random().nextInt(listaGerada.size)
                }while (numerosGerado.contains(nRandom))
                listaSugestao.add(listaGerada[nRandom])
                numerosGerado.add(nRandom)}
            // Unlike tabs 0 and 2, this replaces the list object instead of refilling it.
            listausuarios = ArrayList(listaSugestao)
            atualizaAdapter()}
    }

    fun clicou2() {
        if (mcontext!=null && tabPosicao!=null && activity!=null) {
            chamarGA("Lista Usuarios")
            rootView!!.findViewById<LinearLayout>(R.id.layoutAvisoSemConexoesFav).visibility = LinearLayout.GONE
            listausuarios!!.clear()
            // Elements are copied first, so the sort reorders only this fragment's list.
            listausuarios!!.addAll(MeuSingleton.instance.listaUsuarios)
            ClasseApoio(
                context
            ).colocarEmOrdemAlfabeticaUsuarios(listausuarios!!)
            atualizaAdapter()}
    }

    fun chamarGA(nomeEvento : String) {
        // Throws ClassCastException if the host activity is not AtividadePrincipal.
        FirebaseAnalytics.getInstance(mcontext!!).setCurrentScreen(activity as AtividadePrincipal, nomeEvento, "atividadeprincipal")
    }

    fun atualizaAdapter() {
        // The tab index comes from the singleton, not from tabPosicao.
        adapter!!.atualizar(listausuarios!!, MeuSingleton.instance.clicouTabConexoes.toInt())
        adapterUsuariosListener()}

    //Classes de Permissao de Acesso aos Cantatos
    private fun checkPermissions(callbackId: Int, vararg permissionsId: String) {
        // Every permission must be granted; once one check fails, the flag stays false.
        var permissions = true
        for (p in permissionsId) {
            permissions = permissions && (ContextCompat.checkSelfPermission(activity!!, p) == PackageManager.PERMISSION_GRANTED)}
        // When anything is missing, both permissions are requested together, and the answer
        // arrives in onRequestPermissionsResult under the same callbackId.
        if (!permissions && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) requestPermissions(permissionsId, callbackId)
        else                                                                ClasseApoio(context).salvarContato(usuarioSelecionado!!)
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Other request codes are ignored. Only the first result, READ_CONTACTS in the order
        // requested, decides the outcome; an empty result array, as after a cancelled dialog,
        // shows the alert.
        if (requestCode == 42) if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ClasseApoio(context).salvarContato(usuarioSelecionado!!)
        }else AlertDialogSimples(activity, mcontext!!.resources.getString(R.string.Alerta), mcontext!!.resources.getString(R.string.O_aplicativo_não_tem_permissão_de_acesso_aos_contatos_))
    }
}
