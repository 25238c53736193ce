/*
 * Shows a user's connections in three tabs (mine, suggested, all), each backed by its own
 * UsuarioConexoesMinhas page inside a ViewPager, with a search box in the options menu that
 * filters the page currently selected. The refresh menu item starts TarefaBdVisitantes, which
 * posts to the server, turns the reply into a user list, stores it in the local database and in
 * MeuSingleton, and then reloads the "all" page. tabPosicao, boolPesquisaAtiva, pesquisando and
 * textoBarraPesquisa carry state between the tab listener, menu preparation and the search
 * callbacks, and MeuSingleton.clicouTabConexoes mirrors the selected tab index as a string.
 * onCreateView must run before any refresh or search, because it creates objectMapper and
 * adapterTabs.
 */
package br.com.bratevan.xxcabas.ui

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.SearchManager
import android.content.Context
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.SearchView
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Usuario
import br.com.bratevan.xxcabas.interfaces.AlertDialogSimples
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.interfaces.FecharTeclado
import br.com.bratevan.xxcabas.interfaces.VerificaColor
import br.com.bratevan.xxcabas.interfaces.VerificaDrawable
import br.com.bratevan.xxcabas.model.ConexaoInternet
import br.com.bratevan.xxcabas.model.ConexaoServidor
import br.com.bratevan.xxcabas.model.DBAdapter
import br.com.bratevan.xxcabas.model.MeuSingleton

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.firebase.analytics.FirebaseAnalytics

import dmax.dialog.SpotsDialog

import java.lang.ref.WeakReference

class UsuarioConexoes : Fragment(), android.support.v7.widget.SearchView.OnQueryTextListener {

    /**
     * Created in onCreateView with unknown JSON properties ignored; TarefaBdVisitantes reaches it
     * through its fragment reference to serialize the refreshed list.
     */
    private var objectMapper: ObjectMapper? = null
    internal lateinit var rootView: View
    private var mcontext: Context? = null
    /**
     * Built in onCreateView and used with !! everywhere, so no tab, search or refresh code may run
     * before onCreateView.
     */
    internal var adapterTabs: TabsAdapter? = null

    /**
     * A nested, non-inner class that reaches the context and fragment only through weak
     * references, so the task object does not keep them reachable while it runs.
     */
    class TarefaBdVisitantes(context: Context, fragment: Fragment) : AsyncTask<Void, Void, String>() {
        private var mDialog: AlertDialog? = null
        private val activityReference: WeakReference<AtividadePrincipal>
        private val contextRef: WeakReference<Context>
        private val fragmentN: WeakReference<Fragment>

        init {
            // The cast requires the passed context to be an AtividadePrincipal; any other Context
            // throws ClassCastException here.
            activityReference = WeakReference(context as AtividadePrincipal)
            contextRef = WeakReference(context)
            fragmentN = WeakReference(fragment)
        }

        override fun onPreExecute() {
            super.onPreExecute()
            // The loading dialog is shown only while the context is still reachable, and it cannot
            // be dismissed by the user, so it stays until onPostExecute closes it.
            val context = contextRef.get()
            if (context != null) {
                val activity = fragmentN.get()!!.activity
                val titulo = context.resources.getString(R.string.Atualizandodados___)
                mDialog = SpotsDialog(activity, titulo, R.style.CustomSpotsDialog)
                mDialog!!.setCanceledOnTouchOutside(false)
                mDialog!!.setCancelable(false)
                mDialog!!.show()
            }
        }

        /**
         * Sends a fixed set of parameters, with idrequerido always "0", and hands the raw server
         * reply string to onPostExecute.
         */
        override fun doInBackground(vararg params: Void): String {
            val nameValuePairs = LinkedHashMap<String, String>()
            nameValuePairs["tabela"] = "xxcabas_visitantes"
            nameValuePairs["tabela_relacao"] = "xxcabas_rel_vis_inter"
            nameValuePairs["tabela_interesses"] = "xxcabas_interesses"
            nameValuePairs["condicao"] = "buscaUsuarios"
            nameValuePairs["idrequerido"] = "0"
            return ConexaoServidor.executaHttpPostParametros("https://www.appservidor.example/app/config/visitantes2018.php", nameValuePairs, contextRef.get()!!)
        }

        override fun onPostExecute(resultadoServidor: String?) {
            super.onPostExecute(resultadoServidor)
            if (resultadoServidor != null) {
                // Two exact reply strings mark failures: "erro" and the no-internet text. Each
                // closes the dialog, shows a warning and returns early; any other non-null reply
                // is treated as user JSON.
                when (resultadoServidor) {
                    "erro" -> {
                        if (mDialog != null) {
                            mDialog!!.dismiss()
                            mDialog = null
                        }
                        val activity = fragmentN.get()!!.activity
                        val titulo = contextRef.get()!!.resources.getString(R.string.Aviso)
                        val mensagem = contextRef.get()!!.resources.getString(R.string.Falhanaconexãocomoservidor_Tentenovamente_)
                        AlertDialogSimples(activity, titulo, mensagem)
                        return
                    }
                    "Você não está conectado à internet" -> {
                        if (mDialog != null) {
                            mDialog!!.dismiss()
                            mDialog = null
                        }
                        val activity = fragmentN.get()!!.activity
                        val titulo = contextRef.get()!!.resources.getString(R.string.Semacessoàinternet)
                        val mensagem = contextRef.get()!!.resources.getString(R.string.Verifiquesuaconexãocomainternet_)
                        AlertDialogSimples(activity, titulo, mensagem)
                        return
                    }
                }
            }

            // Desserializar a String JSON em um objeto, no caso um ArrayList
            val classeApoio = ClasseApoio(contextRef.get())
            // Parses the reply into Usuario objects before anything is stored or shown.
            val usuarios: ArrayList<Usuario> = classeApoio.listarUsuarios(resultadoServidor!!, true)

            try {
                // Conversao da ArrayList em String JSON para guardar no BD local
                val json = (fragmentN.get() as UsuarioConexoes).objectMapper!!.writeValueAsString(usuarios)
                val dbMeuPerfil = DBAdapter(contextRef.get()!!)
                dbMeuPerfil.manipularJson(arrayOf(dbMeuPerfil.buscarJson("Usuarios")[0], json, "Usuarios"))

                val classeApoioAlfabeto = ClasseApoio(contextRef.get()!!)
                // Runs after the JSON was written, so any reordering done here is not part of the
                // stored JSON.
                classeApoioAlfabeto.colocarEmOrdemAlfabeticaUsuarios(usuarios)

                val classeApoioFundoTvs = ClasseApoio(contextRef.get())
                val arrCoresTvIniciais = classeApoioFundoTvs.listarCoresTvIniciaisNome()

                // Label colours cycle through the first three entries: users 0, 1, 2 and 3 get
                // colours 0, 1, 2 and 0. The colour list therefore needs at least three entries.
                for (i in usuarios.indices) {
                    usuarios[i].corLabel = arrCoresTvIniciais[i % 3]
                }

                // Published to the singleton before the page reload below.
                MeuSingleton.instance.listaUsuarios = usuarios

                val adapter = (fragmentN.get() as UsuarioConexoes).adapterTabs
                // posicao 2 = Todas
                val fragMinhasVisualizarListView = adapter!!.getItem(2) as UsuarioConexoesMinhas
                fragMinhasVisualizarListView.tabConexoesClicada(2)
                (fragmentN.get() as UsuarioConexoes).boolPesquisaAtiva = fragMinhasVisualizarListView.listausuarios != null && fragMinhasVisualizarListView.listausuarios!!.size > 0

                // The dialog is closed only after the page has been reloaded.
                if (mDialog != null) {
                    mDialog!!.dismiss()
                    mDialog = null
                }
            } catch (e: JsonProcessingException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Index of the selected tab, set in onTabSelected; search filters this page and menu item 10
     * shows only when it is 2.
     */
    internal var tabPosicao: Int = 0
    private var aP: AtividadePrincipal? = null
    private var searchView: android.support.v7.widget.SearchView? = null
    private var closeSearchButton: ImageView? = null
    /**
     * True only while the selected page has a non-empty user list; it decides whether menu item 0
     * stays visible.
     */
    internal var boolPesquisaAtiva = false

    /**
     * Null until the first query change, then true; it becomes false only when the close button
     * clears non-empty text.
     */
    private var pesquisando: Boolean? = null
    /**
     * The last query typed; onResume and onPrepareOptionsMenu put it back into the search view
     * when it is not empty.
     */
    private var textoBarraPesquisa: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.usuario_conexoes_fragment, container, false)

        mcontext = activity!!

        objectMapper = ObjectMapper()
        objectMapper!!.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

        // Needed so that onPrepareOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true)
        // Reseta a contagem da tab de conexões
        MeuSingleton.instance.contagemTabConexoes = 0

        // The host activity must be an AtividadePrincipal with a drawer toggle; the drawer
        // indicator is turned off while this screen shows.
        aP = activity as AtividadePrincipal?
        aP!!.mDrawerToggle!!.isDrawerIndicatorEnabled = false
        aP!!.setTitle(mcontext!!.resources.getString(R.string.Conexões))

        // Pages are nested fragments, so they use the child fragment manager.
        adapterTabs = TabsAdapter(childFragmentManager)

        // Insertion order fixes the tab indices that the listener, the search and the refresh task
        // rely on: 0 mine, 1 suggested, 2 all.
        adapterTabs!!.add(UsuarioConexoesMinhas(), mcontext!!.resources.getString(R.string.MINHASCONEXÕES))
        adapterTabs!!.add(UsuarioConexoesMinhas(), mcontext!!.resources.getString(R.string.SUGERIDAS))
        adapterTabs!!.add(UsuarioConexoesMinhas(), mcontext!!.resources.getString(R.string.TODAS))

        rootView.findViewById<ViewPager>(R.id.viewpagermeuperfildados).adapter = adapterTabs
        val viewPager = rootView.findViewById<ViewPager>(R.id.viewpagermeuperfildados)
        // With only three pages, a limit of 3 keeps every page's view alive, which
        // onQueryTextChange needs when it reads frag.view!!.
        viewPager.offscreenPageLimit = 3

        rootView.findViewById<TabLayout>(R.id.tablayout).setupWithViewPager(rootView.findViewById<ViewPager>(R.id.viewpagermeuperfildados))

        // Runs after setupWithViewPager, which creates the tabs whose custom views are replaced
        // here.
        for (i in 0 until rootView.findViewById<TabLayout>(R.id.tablayout).tabCount) {
            rootView.findViewById<TabLayout>(R.id.tablayout).getTabAt(i)!!.customView = adapterTabs!!.getTabView(i)
        }


        rootView.findViewById<TabLayout>(R.id.tablayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // An open search is cleared through the close button before the new page is
                // loaded.
                if (pesquisando == true) {
                    closeSearchButton!!.performClick()
                }
                tabPosicao = tab!!.position

                adapterTabs!!.setOnSelectView(rootView.findViewById<TabLayout>(R.id.tablayout), tab.position)

                val fragCadaTab: Fragment? = adapterTabs!!.getItem(tab.position)

                MeuSingleton.instance.clicouTabConexoes = tab.position.toString()

                // The suggested tab (1) always turns the search item off; tabs 0 and 2 turn it on
                // only when their list is non-empty.
                when (tab.position) {
                    0 -> {
                        // Na posição zero é a tab **minhas**
                        (fragCadaTab as UsuarioConexoesMinhas).tabConexoesClicada(0)
                        MeuSingleton.instance.clicouTabConexoes = "0"

                        boolPesquisaAtiva = fragCadaTab.listausuarios != null && fragCadaTab.listausuarios!!.size > 0
                    }
                    1 -> {
                        (fragCadaTab as UsuarioConexoesMinhas).tabConexoesClicada(1)
                        MeuSingleton.instance.clicouTabConexoes = "1"
                        boolPesquisaAtiva = false
                    }
                    2 -> {
                        (fragCadaTab as UsuarioConexoesMinhas).tabConexoesClicada(2)
                        MeuSingleton.instance.clicouTabConexoes = "2"
                        boolPesquisaAtiva = fragCadaTab.listausuarios != null && fragCadaTab.listausuarios!!.size > 0
                    }
                }
                // Makes the menu be prepared again, so onPrepareOptionsMenu applies the new
                // boolPesquisaAtiva and tabPosicao.
                activity!!.invalidateOptionsMenu()

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                adapterTabs!!.setUnSelectView(rootView.findViewById<TabLayout>(R.id.tablayout), tab!!.position)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                adapterTabs!!.setOnSelectView(rootView.findViewById<TabLayout>(R.id.tablayout), tab!!.position)
            }
        })
        // Requires the fragment to have arguments. The start tab comes from "tabconexões" and
        // defaults to 0. For index 0, which setupWithViewPager already selected, TabLayout reports
        // a reselection, so only the styling in onTabReselected runs.
        MeuSingleton.instance.clicouTabConexoes = arguments!!.getInt("tabconexões", 0).toString()
        rootView.findViewById<TabLayout>(R.id.tablayout).getTabAt(arguments!!.getInt("tabconexões", 0))!!.select()

        val vto = rootView.viewTreeObserver
        // Runs after every layout pass and is never removed, so the stored tab height follows the
        // latest layout.
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                MeuSingleton.instance.tabLayoutHeightBarraPesquisa = rootView.findViewById<TabLayout>(R.id.tablayout).height
                MeuSingleton.instance.linearLayoutHeightBarraPesquisa = 0
            }
        })
        vto.addOnGlobalLayoutListener(UsuarioConexoesRestauraAbaListener(this))

        return rootView
    }

    /**
     * An inner class so it can use the fragment's mcontext; titles and fragments are parallel
     * lists kept aligned by add.
     */
    inner class TabsAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        private val listFragments = ArrayList<Fragment>()
        private val listFragmentsTitle = ArrayList<String>()

        fun add(frag: Fragment, title: String) {
            listFragments.add(frag)
            listFragmentsTitle.add(title)
        }

        /**
         * Returns the instance added at that position, so callers in this file reach the same page
         * object every time.
         */
        override fun getItem(position: Int): Fragment? {
            return listFragments[position]
        }

        override fun getCount(): Int {
            return listFragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return listFragmentsTitle[position]
        }

        /**
         * Each tab label starts in the dimmed colour at 12sp; setOnSelectView and setUnSelectView
         * later switch it.
         */
        fun getTabView(position: Int): View {
            val tab = LayoutInflater.from(mcontext!!).inflate(R.layout.textview_tablayout, null) as TextView
            tab.text = listFragmentsTitle[position]
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            val verificaColor = VerificaColor()
            tab.setTextColor(verificaColor.getColor(mcontext!!, R.color.amareloSquash60porcento))
            return tab
        }

        @SuppressLint("CutPasteId")
        fun setOnSelectView(tabLayout: TabLayout, position: Int) {
            // Expects the tab's custom view to contain a TextView with id tab, as built by
            // getTabView.
            val tab = tabLayout.getTabAt(position)!!.customView!!.findViewById<TextView>(R.id.tab)
            val verificaColor = VerificaColor()
            tab.setTextColor(verificaColor.getColor(mcontext!!, R.color.amareloSquash))
            val verificaDrawable = VerificaDrawable()
            tab.background = verificaDrawable.getDrawable(mcontext!!, R.drawable.bordasquash_fundocorbarra)
        }

        fun setUnSelectView(tabLayout: TabLayout, position: Int) {
            // Undoes setOnSelectView: dimmed text and the plain bar colour as background.
            val tab = tabLayout.getTabAt(position)!!.customView!!.findViewById<TextView>(R.id.tab)
            val verificaColor = VerificaColor()
            tab.setTextColor(verificaColor.getColor(mcontext!!, R.color.amareloSquash60porcento))
            tab.setBackgroundColor(VerificaColor().getColor(mcontext!!, R.color.corBarra))
        }
    }

    override fun onResume() {
        super.onResume()

        // Captura o evento
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(mcontext!!)
        mFirebaseAnalytics.setCurrentScreen(
                activity as AtividadePrincipal,
                mcontext!!.resources.getString(R.string.Conexões),
                "atividadeprincipal")

        // Re-submits the saved query so the current page is filtered again. searchView exists by
        // then, since the text is only set through callbacks of a prepared menu.
        if (textoBarraPesquisa != null && textoBarraPesquisa != "") {
            searchView!!.setQuery(textoBarraPesquisa, true)
            searchView!!.clearFocus()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {

            R.id.menu_atualizar -> {

                val conexaoInternet = ConexaoInternet()
                val isOnline = conexaoInternet.isOnline(mcontext!!)

                // When offline the refresh does nothing and shows no message.
                if (isOnline) {
                    // Atualiza o ListView de Usuarios
                    TarefaBdVisitantes(mcontext!!, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)

        for (i in 0 until menu!!.size()) {
            // Every item is hidden except index 0 when boolPesquisaAtiva is true and index 10 when
            // the all tab is selected. For example, on the suggested tab all items are hidden.
            if (!(i == 0 && boolPesquisaAtiva) && !(i == 10 && tabPosicao == 2)) {
                val menuItem = menu.getItem(i)
                menuItem.isVisible = false
            } else {
                menu.getItem(i)
            }
        }

        val searchManager = activity!!.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchItemMenu = menu.findItem(R.id.menu_pesquisa)
        // The search view is set up again on every menu preparation, and this fragment becomes its
        // query listener.
        searchView = searchItemMenu.actionView as android.support.v7.widget.SearchView
        searchView!!.setOnQueryTextListener(this)
        searchView!!.setSearchableInfo(searchManager.getSearchableInfo(activity!!.componentName))

        val eTSearchView = searchView!!.findViewById<EditText>(R.id.search_src_text)
        eTSearchView.setTextColor(Color.WHITE)

        // A saved query keeps the box expanded and shows its text again.
        if (textoBarraPesquisa != null && textoBarraPesquisa != "") {
            searchView!!.setIconifiedByDefault(false)
            eTSearchView.setText(textoBarraPesquisa)
        }

        // Listener do botão de fechar a busca
        closeSearchButton = searchView!!.findViewById(R.id.search_close_btn)

        // Non-empty text is cleared, the item collapsed and the search state reset; the view is
        // collapsed in every case.
        closeSearchButton!!.setOnClickListener {
            val query = eTSearchView.text
            if (query.length > 0) {
                searchView!!.setQuery("", false)
                searchItemMenu.collapseActionView()
                textoBarraPesquisa = ""
                pesquisando = false
            }
            searchView!!.onActionViewCollapsed()
        }
    }

    override fun onQueryTextSubmit(s: String): Boolean {
        // Returning false leaves submit handling to SearchView's default behaviour.
        return false
    }

    override fun onQueryTextChange(s: String): Boolean {
        // Filters only the selected page's adapter; the second argument is true only on the mine
        // tab.
        val frag: Fragment? = adapterTabs!!.getItem(tabPosicao)
        MeuSingleton.instance.searchView = searchView!!
        pesquisando = true
        val pesquisar = if (TextUtils.isEmpty(s)) {
            (frag as UsuarioConexoesMinhas).adapter!!.pesquisar("", tabPosicao == 0, false, searchView!!)
        } else {
            (frag as UsuarioConexoesMinhas).adapter!!.pesquisar(s, tabPosicao == 0, false, searchView!!)
        }
        textoBarraPesquisa = s

        // When pesquisar returns false the "no results" text shows and the list is removed from
        // layout; otherwise the text is hidden but keeps its space.
        val tvSemResultados = frag!!.view!!.findViewById<TextView>(R.id.tvSemResultados)
        tvSemResultados.visibility = if (!pesquisar) View.VISIBLE else View.INVISIBLE

        val listViewTabela = frag.view!!.findViewById<ListView>(R.id.listViewTabela)
        listViewTabela.visibility = if (!pesquisar) View.GONE else View.VISIBLE

        return true
    }

    fun clicouBotaoVoltar(): Boolean {
        // The close button is clicked only when the query is exactly empty and a search has
        // started; textoBarraPesquisa is set to "" only after pesquisando was set, so the !! has a
        // value.
        if (textoBarraPesquisa != null && textoBarraPesquisa == "") {
            if (pesquisando!!) {
                closeSearchButton!!.performClick()
            }
        }
        FecharTeclado(activity as FragmentActivity)
        MeuSingleton.instance.clicouTabConexoes = null
        // Always reports the back press as handled after closing the keyboard and clearing the
        // saved tab index.
        return true
    }
}// Obrigatorio fragment ter o construtor vazio
