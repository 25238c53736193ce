/*
 * Shows the event programme one day at a time in a list, with arrows to step between days, a
 * search box, a filter screen and a like button on each item. onResume copies the full programme
 * from MeuSingleton, picks the day, and montarArrayTabela builds the day's table, which
 * criarAdapter binds to ProgramaAdapter. MeuSingleton carries state across screen changes: the
 * requested day, the selected position, the filtered or searched list and a copy of the day table.
 * Two AsyncTasks post to a server: one refreshes all like counts, writing them into the JSON
 * stored by DBAdapter and into the visible list, and the other sends one like or unlike and
 * updates that item's counter. Filter choices arrive through the DelegateFiltroAplicado callback
 * and are kept on the fragment, so they survive view recreation.
 */
package br.com.bratevan.xxcabas.ui

import android.app.SearchManager
import android.content.Context
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.SearchView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Programa
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.interfaces.DelegateAtividadePrincipal
import br.com.bratevan.xxcabas.interfaces.DelegateFiltroAplicado
import br.com.bratevan.xxcabas.interfaces.FormatarConstantesIdioma
import br.com.bratevan.xxcabas.model.ConexaoInternet
import br.com.bratevan.xxcabas.model.ConexaoServidor
import br.com.bratevan.xxcabas.model.ControladorViewBanner
import br.com.bratevan.xxcabas.model.DBAdapter
import br.com.bratevan.xxcabas.model.MeuSingleton
import br.com.bratevan.xxcabas.model.ProgramaAdapter

import com.google.firebase.analytics.FirebaseAnalytics

import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TimeZone

import org.json.JSONArray

class Prg_Fragment : Fragment(), SearchView.OnQueryTextListener, AdapterView.OnItemClickListener, View.OnClickListener, DelegateAtividadePrincipal, DelegateFiltroAplicado {
    /**
     * Activity and room filter selections; they are passed to the adapter on every search and to
     * the filter screen when it opens.
     */
    private var listAtividadesSelec: ArrayList<String>? = null
    private var listSalasSelec: ArrayList<String>? = null
    /**
     * True while either selection list is non-empty. onCreateView resets the lists only when this
     * is false, so an active filter survives returning to the fragment.
     */
    private var filtroAtivo = false

    private lateinit var mcontext:Context
    private var listView: ListView? = null
    private var tvSemResultados: TextView? = null
    private var searchView: SearchView? = null
    private var btEsq: ImageButton? = null
    private var btDir: ImageButton? = null
    private var tvDia: TextView? = null
    /**
     * Selected day as a day-of-month string, kept two digits after arrow clicks ("09", not "9").
     * setarEstadoBotoesEsqDir compares it as text with listaDias entries, and montarArrayTabela
     * compares it as a number.
     */
    private var strDia: String? = null
    private var adapter: ProgramaAdapter? = null
    private var aP: AtividadePrincipal? = null
    /**
     * Whole programme copied from MeuSingleton on each resume; listaProgTabela below holds only
     * the rows shown for strDia.
     */
    private var listProgramacao: ArrayList<Programa>? = null
    private var listaProgTabela: ArrayList<Programa>? = null
    private var listaDias: ArrayList<String>? = null
    private var categoriaItemMenu: MenuItem? = null
    private var closeSearchButton: ImageView? = null
    /**
     * Last search text. An empty string means the search was closed, and onStop and
     * clicouBotaoVoltar use that to collapse the search view.
     */
    private var textoBarraPesquisa: String? = null
    private var pesquisando = false
    private lateinit var rootView: View
    /**
     * Only wires views and listeners here; data loading happens in onResume, which runs after
     * every return to this fragment.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.programa_fragment, container, false)
        mcontext = activity!!.applicationContext
        setHasOptionsMenu(true)
        val layoutBannerRootView = rootView.findViewById<RelativeLayout>(R.id.viewbanner)
        // The banner controller is built again in avisoAtualizacaoAcabou, so the banner redraws
        // after an update finishes.
        ControladorViewBanner(layoutBannerRootView, mcontext, activity!!.supportFragmentManager)
        if (!filtroAtivo) {
            listAtividadesSelec = ArrayList()
            listSalasSelec = ArrayList()
        }
        listView = rootView.findViewById(R.id.listView)
        listView!!.onItemClickListener = this
        listView!!.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(absListView: AbsListView, scrollState: Int) { //quando está rolando a tela esconde o teclado
                val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(searchView!!.windowToken, 0)
            }

            override fun onScroll(absListView: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {}
        })
        btEsq = rootView.findViewById(R.id.btnEsq)
        btDir = rootView.findViewById(R.id.btnDir)
        btEsq!!.setOnClickListener(this)
        btDir!!.setOnClickListener(this)
        tvDia = rootView.findViewById(R.id.tvDia)
        tvSemResultados = rootView.findViewById(R.id.tvSemResultados)
        // Kept so onResume can reach the drawer toggle and title of the hosting
        // AtividadePrincipal; the cast throws if another activity hosts this fragment.
        aP = activity as AtividadePrincipal?
        return rootView
    }

    /**
     * Builds a fresh ProgramaAdapter over listaProgTabela and installs callbacks for like clicks
     * and adapter-side filtering. It is called again whenever the table is replaced wholesale.
     */
    private fun criarAdapter() {
        //preencher Listview
        adapter = ProgramaAdapter(mcontext, listaProgTabela!!, false, false, false)
        listView!!.adapter = adapter
        adapter!!.setListener(object : ProgramaAdapter.ProgramaAdapterDelegate {
            override fun clicouBotaoCurtidas(imageButton: ImageButton, idatividade: String, layoutCurtida: ConstraintLayout) {
                // Online: sends the like or unlike in the background; the button's selected state
                // decides which, so a selected heart sends "descurtir". Offline: the adapter
                // re-enables the like button and a no-connection notice is shown.
                val conexaoOk = ConexaoInternet().isOnline(mcontext)
                if (conexaoOk) {
                    val infoUsuario = mcontext.getSharedPreferences("UsuarioInfo", Context.MODE_PRIVATE)
                    val adicionaisCurtir = AdicionaisCurtir()
                    adicionaisCurtir.condicao = if (imageButton.isSelected) "descurtir" else "curtir"
                    adicionaisCurtir.idatividade = idatividade
                    adicionaisCurtir.idusuario = infoUsuario.getString("idLogin", "")
                    TarefaManipularBdCurtir(mcontext, layoutCurtida, this@Prg_Fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, adicionaisCurtir)
                } else {
                    adapter!!.liberarBotaoCurtir()
                    ConexaoInternet().mostrarAvisoSemInternet(mcontext, rootView.findViewById<RelativeLayout>(R.id.layoutmaster))
                }
            }

            // When the adapter reports a filtered list, the fragment adopts it as its table,
            // rebuilds the adapter and reloads like counts; offline it only re-enables the button
            // and shows the notice.
            override fun filtrou(lista: ArrayList<Programa>) {
                val conexaoOk = ConexaoInternet().isOnline(mcontext)
                if (conexaoOk) {
                    this@Prg_Fragment.listaProgTabela = lista
                    criarAdapter()
                    TarefaBdAtualizarCurtidasProg(this@Prg_Fragment, mcontext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                } else {
                    adapter!!.liberarBotaoCurtir()
                    ConexaoInternet().mostrarAvisoSemInternet(mcontext, rootView.findViewById<RelativeLayout>(R.id.layoutmaster))
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The drawer indicator comes from the "MenuIconeAtivo" argument; a missing arguments
        // bundle throws here.
        aP!!.mDrawerToggle!!.isDrawerIndicatorEnabled = arguments!!.getBoolean("MenuIconeAtivo")
        aP!!.setTitle(mcontext.resources.getString(R.string.Programação))
        val firebaseAnalytics = FirebaseAnalytics.getInstance(mcontext)
        firebaseAnalytics.setCurrentScreen(activity as AtividadePrincipal, mcontext.resources.getString(R.string.Programação), "atividadeprincipal")
        // Works on a copy so local changes do not alter the singleton's full list; an empty or
        // null source gives an empty list, which hides the day controls below.
        if (MeuSingleton.instance.listProgramacaoTotal != null && MeuSingleton.instance.listProgramacaoTotal.size > 0) listProgramacao = ArrayList(MeuSingleton.instance.listProgramacaoTotal) else {
            listProgramacao = ArrayList<Programa>()
        }
        if (listProgramacao != null && listProgramacao!!.size > 0) {
            // Distinct days in order of first appearance; the arrows and the default day assume
            // the programme is sorted by day, so index 0 is the first day and the last index the
            // last day.
            listaDias = ArrayList()
            for (p in listProgramacao!!) {
                if (!listaDias!!.contains(p.dia)) listaDias!!.add(p.dia!!)
            }
            val c = Calendar.getInstance(TimeZone.getDefault())
            val dayNow = c[Calendar.DAY_OF_MONTH]
            // Calendar.MONTH is zero-based; adding 1 and subtracting 1 leaves that value
            // unchanged.
            val mesAtual = c[Calendar.MONTH] + 1 - 1
            // dia de hoje se estiver dentro do período do evento, senão o primeiro dia
            if (mesAtual >= 10 && mesAtual <= 10) {
                // Today is picked only when the current month equals 10 and the day is after the
                // first event day and not past the last. Example: days "14".."17" and today 15
                // give strDia "15", while today 10 or 20 falls back to "14".
                if (Integer.valueOf(dayNow) > Integer.valueOf(listaDias!!.get(0)) || mesAtual != 10) {
                    if (Integer.valueOf(dayNow) <= Integer.valueOf(listaDias!![listaDias!!.size - 1])) {
                        for (l in listaDias!!) {
                            if (dayNow == l.toInt()) {
                                strDia = l
                            }
                        }
                    } else strDia = listaDias!![0]
                } else strDia = listaDias!![0]
            } else strDia = listaDias!![0]

            //setar primeira data ao chegar no programa fragmente
            if (MeuSingleton.instance.strDiaSolicitado != null) {
                // A day left by the details or filter screen takes priority and is consumed, so it
                // applies to only one return.
                strDia = MeuSingleton.instance.strDiaSolicitado
                MeuSingleton.instance.strDiaSolicitado = null
            }
            setarEstadoBotoesEsqDir()
            // With a filter active, the table is the filtered list from the singleton instead of a
            // rebuild, which would show the whole day.
            if (!filtroAtivo) montarArrayTabela(listProgramacao!!) else {
                listaProgTabela = MeuSingleton.instance.listProgsFiltradosOuBuscados
            }
        } else {
            tvDia!!.visibility = View.INVISIBLE
            btDir!!.visibility = View.INVISIBLE
            btEsq!!.visibility = View.INVISIBLE
        }
        if (textoBarraPesquisa != null && textoBarraPesquisa != "") {
            // Replaying the saved query makes the adapter search again; the searched list in the
            // singleton then becomes the table.
            searchView!!.setQuery(textoBarraPesquisa, true)
            searchView!!.clearFocus()
            listaProgTabela = MeuSingleton.instance.listProgsFiltradosOuBuscados
        }
        // The month index passed to mesPorExtenso is 11 by default and, when mesPorExtenso(-1)
        // returns non-empty text, 0 for days below 10 and 11 otherwise.
        var mes = 11
        if (FormatarConstantesIdioma(mcontext).mesPorExtenso(-1) != "") {
            mes = if (strDia!!.toInt() < 10) {
                0
            } else {
                11
            }
        }
        val mesFinal = mes
        Handler().postDelayed({
            // Label order depends on locale: Portuguese shows "day/month", others "month day". It
            // is set 100 ms later through a Handler on the main thread.
            tvDia!!.text = if (!Locale.getDefault().language.contains("pt")) FormatarConstantesIdioma(mcontext).mesPorExtenso(mesFinal) + " " + strDia.toString() else "" + strDia.toString() + "/" + FormatarConstantesIdioma(mcontext).mesPorExtenso(mesFinal)
        }, 100)
        if (listaProgTabela != null && listaProgTabela!!.size > 0) {
            criarAdapter()
            if (MeuSingleton.instance.posicaoProgramaSelecionado != null) {
                // Restores the item opened before leaving, scrolled so it sits two rows below the
                // top; the stored position is then cleared.
                listView!!.setSelection(MeuSingleton.instance.posicaoProgramaSelecionado!!.toInt() - 2)
                MeuSingleton.instance.posicaoProgramaSelecionado = null
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Collapses the search view on stop only when the search text is empty while a search is
        // still marked as in progress.
        if (textoBarraPesquisa != null && textoBarraPesquisa == "") if (pesquisando) closeSearchButton!!.performClick()
    }

    /**
     * Called with the chosen activities and rooms. Two empty lists turn the filter off, and either
     * way the adapter filters the current table.
     */
    override fun clicouAplicarFiltro(listaAtivFiltro: ArrayList<String>, listaSalaFiltro: ArrayList<String>) {
        listAtividadesSelec = listaAtivFiltro
        listSalasSelec = listaSalaFiltro
        filtroAtivo = listaAtivFiltro.size != 0 || listaSalaFiltro.size != 0
        adapter!!.filtrarCategoria(listaAtivFiltro, listaSalaFiltro)
    }

    override fun onClick(view: View) {
        // Days wrap as strings: right from "30" goes to "01" and left from "01" goes to "30";
        // otherwise the number moves by one and is padded, e.g. "09" right gives "10" and "10"
        // left gives "09".
        if (strDia == "30" && view === btDir) strDia = "01" else if (strDia == "01" && view === btEsq) strDia = "30" else {
            val dia = if (view === btDir) strDia!!.toInt() + 1 else strDia!!.toInt() - 1
            strDia = dia.toString()
            //ALTERAÇÃO DO DIA, OU FICAM DUAS CASAS OU UMA SOMENTE
            if (strDia!!.toInt() < 10) strDia = "0$strDia"
        }
        // Rebuilds the day table and pushes it into the existing adapter instead of creating a new
        // one; montarArrayTabela also starts a like refresh when no filter is active.
        montarArrayTabela(listProgramacao!!)
        adapter!!.atualizaAdapter(listaProgTabela!!)
        var mes = 11
        if (FormatarConstantesIdioma(mcontext).mesPorExtenso(-1) != "") {
            // Here the month index switches at day 10 inclusive (<= 10), while onResume switches
            // below 10.
            mes = if (strDia!!.toInt() <= 10) 0 else 11
        }
        tvDia!!.text = if (!Locale.getDefault().language.contains("pt")) FormatarConstantesIdioma(mcontext).mesPorExtenso(mes) + " " + strDia.toString() else "" + strDia.toString() + "/" + FormatarConstantesIdioma(mcontext).mesPorExtenso(mes)
        setarEstadoBotoesEsqDir()
        // Re-applies the stored filter so the new day's table shows only the selected activities
        // and rooms.
        if (filtroAtivo) clicouAplicarFiltro(listAtividadesSelec!!, listSalasSelec!!)
    }

    /**
     * Hides the left arrow on the first listed day, the right arrow on the last and both when
     * there is only one day. The comparison is textual, so strDia must match the listaDias format
     * exactly.
     */
    private fun setarEstadoBotoesEsqDir() {
        if (listaDias!!.size == 1) {
            btEsq!!.visibility = View.GONE
            btDir!!.visibility = View.GONE
        } else {
            if (strDia == listaDias!![listaDias!!.size - 1]) {
                btDir!!.visibility = View.GONE
                btEsq!!.visibility = View.VISIBLE
            } else if (strDia == listaDias!![0]) {
                btEsq!!.visibility = View.GONE
                btDir!!.visibility = View.VISIBLE
            } else {
                btDir!!.visibility = View.VISIBLE
                btEsq!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The table is re-read from the singleton's searched or filtered list when one exists, so
     * position indexes the same list the adapter is showing.
     */
    override fun onItemClick(adapterView: AdapterView<*>?, view: View, position: Int, id: Long) {
        if (textoBarraPesquisa != null && textoBarraPesquisa != "") {
            searchView!!.setQuery(textoBarraPesquisa, true)
            searchView!!.clearFocus()
            listaProgTabela = MeuSingleton.instance.listProgsFiltradosOuBuscados
        } else if (MeuSingleton.instance.listProgsFiltradosOuBuscados != null) listaProgTabela = MeuSingleton.instance.listProgsFiltradosOuBuscados
        val programa = listaProgTabela!![position]
        // Opens details when the item has a room, or has no room but has an activity type; items
        // with neither are not opened. The position is still recorded for restoring the scroll.
        if (programa.sala!! == "" && programa.tipoatividade!! != "") clicouItemPrograma(programa) else if (programa.sala!! != "") clicouItemPrograma(programa)
        MeuSingleton.instance.posicaoProgramaSelecionado = position.toString()
    }

    private fun clicouItemPrograma(prgSelecionado: Programa) {
        // Saves the current day so onResume returns to it, and clears the singleton's listaFrags
        // before showing details.
        MeuSingleton.instance.strDiaSolicitado = strDia
        MeuSingleton.instance.listaFrags = null
        val bundle = Bundle()
        bundle.putParcelable("prg", prgSelecionado)
        val fragProgDetalhes = ProgramaDetalhes_Fragment()
        fragProgDetalhes.arguments = bundle
        // Added to the back stack, so Back returns here and onResume rebuilds the list.
        activity!!.supportFragmentManager.beginTransaction().replace(R.id.frame_container, fragProgDetalhes).addToBackStack(null).commit()
    }

    override fun onPrepareOptionsMenu(menu: Menu) { //Menu inicial - Principal
        super.onPrepareOptionsMenu(menu) //chamar método original do Fragmente
        // Leaves only the first two menu items visible.
        for (i in 0 until menu.size()) if (!(i == 0 || i == 1)) menu.getItem(i).isVisible = false
        categoriaItemMenu = menu.findItem(R.id.menu_filtro)
        if (filtroAtivo) categoriaItemMenu!!.setIcon(R.drawable.ic_bt_filtro_on)
        val manager = activity!!.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchItem = menu.findItem(R.id.menu_pesquisa)
        // searchView is assigned only here, and the scroll listener and onResume dereference it,
        // so they rely on the menu having been prepared.
        searchView = searchItem.actionView as SearchView
        if (searchView != null) {
            searchView!!.setOnQueryTextListener(this)
        }
        searchView!!.setSearchableInfo(manager.getSearchableInfo(activity!!.componentName))
        val txtSearch = searchView!!.findViewById<EditText>(R.id.search_src_text)
        txtSearch.setTextColor(Color.WHITE)
        // Re-expands the search field with the saved text when the menu is rebuilt during an
        // active search.
        if (textoBarraPesquisa != null && textoBarraPesquisa != "") {
            searchView!!.setIconifiedByDefault(false)
            txtSearch.setText(textoBarraPesquisa)
        }
        closeSearchButton = searchView!!.findViewById(R.id.search_close_btn)
        closeSearchButton!!.setOnClickListener(object : View.OnClickListener {
            // Closing the search clears and collapses the field, marks the search text empty and
            // no longer in progress, and drops the singleton's searched list so item clicks use
            // the day table again.
            override fun onClick(view: View) {
                searchView!!.setQuery("", false)
                searchView!!.onActionViewCollapsed() // Collapse the action view
                searchItem.collapseActionView() // Collapse the search widget
                setHasOptionsMenu(true)
                textoBarraPesquisa = ""
                pesquisando = false
                MeuSingleton.instance.listProgsFiltradosOuBuscados = null
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The filter item saves the day and opens ProgramaFiltroFragment with the current
        // selections under the tag "filtroprograma"; other items go to the default handling.
        if (item!!.itemId == R.id.menu_filtro) {
            MeuSingleton.instance.strDiaSolicitado = strDia
            val bundle = Bundle()
            bundle.putStringArrayList("atividade", listAtividadesSelec)
            bundle.putStringArrayList("sala", listSalasSelec)
            val progFiltroFragment = ProgramaFiltroFragment()
            progFiltroFragment.arguments = bundle
            activity!!.supportFragmentManager.beginTransaction().replace(
                    R.id.frame_container, progFiltroFragment, "filtroprograma").addToBackStack("filtroprograma").commit()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onQueryTextSubmit(s: String): Boolean {
        // Returning false leaves submit handling to the SearchView's default, i.e. the searchable
        // configuration set in onPrepareOptionsMenu.
        return false
    }

    /**
     * Searches on every keystroke through the adapter, together with the active filter lists;
     * pesquisar returns whether anything matched, which toggles the no-results text. Before an
     * adapter exists, achou stays false and the text is shown.
     */
    override fun onQueryTextChange(s: String): Boolean {
        pesquisando = true
        var achou = false
        if (adapter != null) achou = if (TextUtils.isEmpty(s)) adapter!!.pesquisar("", listAtividadesSelec!!, listSalasSelec!!) else adapter!!.pesquisar(s, listAtividadesSelec!!, listSalasSelec!!)
        textoBarraPesquisa = s
        if (!achou) tvSemResultados!!.visibility = View.VISIBLE else tvSemResultados!!.visibility = View.INVISIBLE
        return true
    }

    /**
     * Keeps rows of the selected day that either have no subtitle or whose subtitle equals the
     * title, taking each id once. Example: for strDia "15", rows (id 1, subtitle "A", title "A")
     * and (id 1, no subtitle) yield one row with id 1, and a row whose subtitle differs from its
     * title is skipped.
     */
    private fun montarArrayTabela(listPrg: List<Programa>) {
        val listaIds = ArrayList<String>()
        listaProgTabela = ArrayList()
        for (prg in listPrg) {
            if (strDia!!.toInt() == prg.dia!!.toInt()) {
                if (prg.subtitulo!!.isNotEmpty() && prg.subtitulo == prg.titulo!! && !listaIds.contains(prg.id)) {
                    listaIds.add(prg.id!!)
                    listaProgTabela!!.add(prg)
                } else {
                    if (prg.subtitulo!!.isEmpty() && !listaIds.contains(prg.id!!)) {
                        listaIds.add(prg.id!!)
                        listaProgTabela!!.add(prg)
                    }
                }
            }
        }
        // A copy goes to the singleton so TarefaManipularBdCurtir can update like counts there by
        // id.
        MeuSingleton.instance.listProgramacaoTabela = ArrayList(listaProgTabela!!)
        // With a filter active the refresh is skipped; onClick then re-applies the filter on the
        // new table.
        if (!filtroAtivo) TarefaBdAtualizarCurtidasProg(this, mcontext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    override fun avisoAtualizacaoAcabou() {
        val layoutBannerRootView = rootView.findViewById<RelativeLayout>(R.id.viewbanner)
        ControladorViewBanner(layoutBannerRootView, mcontext, activity!!.supportFragmentManager)
    }

    /**
     * Back handling: collapses an empty, still-open search, then always returns true.
     */
    fun clicouBotaoVoltar(): Boolean {
        if (textoBarraPesquisa != null && textoBarraPesquisa == "") {
            if (pesquisando) closeSearchButton!!.performClick()
        }
        return true
    }

    /**
     * Arguments for one like request: activity id, user id and the condition "curtir" or
     * "descurtir".
     */
    class AdicionaisCurtir {
        var idatividade: String? = null
        var idusuario: String? = null
        var condicao: String? = null
    }

    /**
     * Fetches like counts for all programmes, then rewrites the stored programme JSON and the
     * visible rows. Weak references let the fragment and context be collected while the request
     * runs.
     */
    class TarefaBdAtualizarCurtidasProg(fragment: Prg_Fragment, context: Context) : AsyncTask<Void?, Void, String?>() {
        private val contextRef: WeakReference<Context> = WeakReference(context)
        private val fragmentRef: WeakReference<Prg_Fragment> = WeakReference(fragment)
        private lateinit var an:RotateAnimation

        /**
         * Shows the progress overlay, hides the list and spins the progress image every 2 s until
         * onPostExecute cancels it.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            if (contextRef.get() != null) {
                fragmentRef.get()!!.rootView.findViewById<RelativeLayout>(R.id.layoutProgressBar).visibility = View.VISIBLE
                fragmentRef.get()!!.rootView.findViewById<ListView>(R.id.listView).visibility = View.GONE
                an = RotateAnimation(0.0f, 360.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f)
                an.fillAfter = true
                an.interpolator = LinearInterpolator()
                an.repeatCount = Animation.INFINITE
                an.duration = 2000
                fragmentRef.get()!!.rootView.findViewById<ProgressBar>(R.id.circularProgressbar).animation = an
            }
        }

        /**
         * Posts the table names with condition "buscar"; the response is parsed as a JSON array of
         * objects with "id" and "curtidas".
         */
        override fun doInBackground(vararg voids: Void?): String {
            val parametros_post: LinkedHashMap<String, String> = LinkedHashMap()
            parametros_post["tabelaprograma"] = "xxcabas_programa"
            parametros_post["tabelarelvisprog"] = "xxcabas_rel_vis_prog"
            parametros_post["tabelavisitantes"] = "xxcabas_visitantes"
            parametros_post["condicao"] = "buscar"
            return ConexaoServidor.executaHttpPostParametros("http://www.eventapp.example/app/config/curtirPrograma.php?", parametros_post, contextRef.get()!!)
        }

        override fun onPostExecute(resultado: String?) {
            super.onPostExecute(resultado)
            val context: Context? = contextRef.get()
            if (context != null) {
                if (resultado != null && resultado.isNotEmpty()) {
                    try {
                        val db = DBAdapter(context)
                        // buscarJson returns the stored row as an array: index 1 holds the
                        // programme JSON and index 0 is passed back unchanged when saving.
                        val jsonDBProg = db.buscarJson("Programacao")!!
                        val jsonDBProgIds = jsonDBProg[1]
                        val jsonDBfinal = JSONArray()
                        val jsonArrayProg = JSONArray(resultado)
                        val jsonArrayDB: JSONArray = JSONArray(jsonDBProgIds)
                        // For each server entry, stored objects with the same id get its
                        // "curtidas" and go into the new array. Stored objects with no matching
                        // server id are left out of what is saved, and server order sets the saved
                        // order.
                        for (i in 0 until jsonArrayProg.length()) {
                            val jsonObjectProgIds = jsonArrayProg.getJSONObject(i)
                            for (j in 0 until jsonArrayDB.length()) {
                                val jsonObjectDB = jsonArrayDB.getJSONObject(j)
                                if (jsonObjectDB.getString("id") == jsonObjectProgIds.getString("id")) {
                                    jsonObjectDB.put("curtidas", jsonObjectProgIds.getString("curtidas"))
                                    jsonDBfinal.put(jsonObjectDB)
                                }
                            }
                        }
                        db.manipularJson(arrayOf(jsonDBProg[0], jsonDBfinal.toString(), "Programacao"))
                        for (i in 0 until jsonArrayProg.length()) {
                            val jsonObjects = jsonArrayProg.getJSONObject(i)
                            // Updates the Programa objects shown in place, so notifyDataSetChanged
                            // redraws the new counts without rebuilding the adapter.
                            for (p in fragmentRef.get()!!.listaProgTabela!!) {
                                if (p.id == jsonObjects.getString("id")) {
                                    p.curtidas = jsonObjects.getString("curtidas")
                                }
                            }
                        }
                        fragmentRef.get()!!.adapter!!.notifyDataSetChanged()
                        fragmentRef.get()!!.rootView.findViewById<RelativeLayout>(R.id.layoutProgressBar).visibility = View.GONE
                        an.cancel()
                        fragmentRef.get()!!.rootView.findViewById<ListView>(R.id.listView).visibility = View.VISIBLE
                    } catch (e: Exception) {
                        fragmentRef.get()!!.rootView.findViewById<RelativeLayout>(R.id.layoutProgressBar).visibility = View.GONE
                        an.cancel()
                        fragmentRef.get()!!.rootView.findViewById<ListView>(R.id.listView).visibility = View.VISIBLE
                    }
                } else {
                    fragmentRef.get()!!.rootView.findViewById<RelativeLayout>(R.id.layoutProgressBar).visibility = View.GONE
                    an.cancel()
                    fragmentRef.get()!!.rootView.findViewById<ListView>(R.id.listView).visibility = View.VISIBLE
                }
            }
        }

    }

    /**
     * Sends one like or unlike for the item whose like layout was tapped, then updates that
     * layout's heart and counter and the cached lists. The constructor finds the counter and heart
     * among the layout's children.
     */
    class TarefaManipularBdCurtir(context: Context, layoutCurtida: ConstraintLayout, fragment: Prg_Fragment) : AsyncTask<AdicionaisCurtir, Void?, String?>() {
        private lateinit var buttonCoracao: ImageButton
        private lateinit var tvCurtida: TextView
        private lateinit var adicionaisCurtir:AdicionaisCurtir
        private val contextRef: WeakReference<Context>
        private val layoutcurtidaRef: WeakReference<ConstraintLayout>
        private val fragmentRef: WeakReference<Prg_Fragment> = WeakReference(fragment)
        /**
         * Posts the condition, programme id and visitor id; the !! on each means all three must be
         * set before execute.
         */
        override fun doInBackground(vararg adicionaisCurtirs: AdicionaisCurtir): String? {
            adicionaisCurtir = adicionaisCurtirs[0]
            val parametros_post: LinkedHashMap<String, String> = LinkedHashMap()
            parametros_post["tabelaprograma"] = "xxcabas_programa"
            parametros_post["tabelarelvisprog"] = "xxcabas_rel_vis_prog"
            parametros_post["tabelavisitantes"] = "xxcabas_visitantes"
            parametros_post["condicao"] = adicionaisCurtir.condicao!!
            parametros_post["idprograma"] = adicionaisCurtir.idatividade!!
            parametros_post["idvisitante"] = adicionaisCurtir.idusuario!!
            return ConexaoServidor.executaHttpPostParametros("http://www.eventapp.example/app/config/curtirPrograma.php?", parametros_post, contextRef.get()!!)
        }

        override fun onPostExecute(resultado: String?) {
            super.onPostExecute(resultado)
            // Success is any response containing "sucesso"; what remains after removing that word
            // is the new count, e.g. "sucesso1234" gives "1234", shown as "1.2k".
            if (resultado!!.contains("sucesso")) {
                val db = DBAdapter(contextRef.get()!!)
                // The heart's state comes from the local database, not from the condition that was
                // sent.
                buttonCoracao.isSelected = db.clicouAtividadeCurtida(adicionaisCurtir.idatividade!!)
                val nCurtidas = resultado.replace("sucesso", "")
                val nCurtidasTexto = if (nCurtidas.length > 3) fragmentRef.get()!!.arredondarNumero4Digitos(nCurtidas) else nCurtidas
                tvCurtida.text = nCurtidasTexto
                tvCurtida.setTextColor(if (buttonCoracao.isSelected) Color.parseColor("#f15243") else Color.parseColor("#9b9b9b"))

                //atualizar lista e mapa
                for (p in fragmentRef.get()!!.listaProgTabela!!) {
                    val index: Int = fragmentRef.get()!!.listaProgTabela!!.indexOf(p)
                    if (p.id == layoutcurtidaRef.get()!!.tag) {
                        p.curtidas = nCurtidas
                        fragmentRef.get()!!.listaProgTabela!![index] = p
                    }
                }
                // Also updates the singleton's day table, which the searched and filtered lists
                // are built from.
                for (p in MeuSingleton.instance.listProgramacaoTabela!!) {
                    val index: Int = MeuSingleton.instance.listProgramacaoTabela!!.indexOf(p)
                    if (p.id == layoutcurtidaRef.get()!!.tag) {
                        p.curtidas = nCurtidas
                        MeuSingleton.instance.listProgramacaoTabela!![index] = p
                    }
                }

                fragmentRef.get()!!.adapter!!.liberarBotaoCurtir()
            } else {
                // The like button is re-enabled on failure too, so another tap is possible.
                fragmentRef.get()!!.adapter!!.liberarBotaoCurtir()
            }
        }

        init {
            contextRef = WeakReference(context)
            layoutcurtidaRef = WeakReference(layoutCurtida)
            val classeApoio = ClasseApoio(contextRef.get()!!)
            // If the layout holds several TextViews or ImageButtons, the last one found is used; a
            // layout with neither leaves the lateinit fields unset, and onPostExecute would then
            // throw.
            for (view: View in classeApoio.getAllChildren(layoutcurtidaRef.get()!!)) {
                if (view is TextView) tvCurtida = view
                if (view is ImageButton) buttonCoracao = view
            }
        }
    }

    /**
     * Formats a count as thousands with one decimal from the first two characters, e.g. "1234"
     * becomes "1.2k"; the input needs at least two characters.
     */
    fun arredondarNumero4Digitos(numero: String): String {
        return "" + numero[0] + "." + numero[1] + "k"
    }

}
