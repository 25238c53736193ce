/*
 * Lists exhibitors copied from the shared MeuSingleton lists in a ListView, with a toolbar
 * SearchView and a single-category filter dialog that both narrow the list through the
 * ExpositorAdapter. onCreateView takes the copies and wires the list and banner. onResume builds
 * the adapter and reapplies the saved scroll position, category and query. onPrepareOptionsMenu
 * wires the search field and its close button. Search calls always pass the current strCategoria,
 * so a query and a filter combine. Tapping a row stores its position in the singleton and opens
 * the details fragment, and clicouBotaoVoltar drops the active filter.
 */
package br.com.bratevan.xxcabas.ui

import android.app.AlertDialog
import android.app.SearchManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.SearchView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Expositor
import br.com.bratevan.xxcabas.interfaces.DelegateAtividadePrincipal
import br.com.bratevan.xxcabas.model.ConexaoInternet
import br.com.bratevan.xxcabas.model.ControladorViewBanner
import br.com.bratevan.xxcabas.model.ExpFiltroAdapter
import br.com.bratevan.xxcabas.model.ExpositorAdapter
import br.com.bratevan.xxcabas.model.MeuSingleton

import com.google.firebase.analytics.FirebaseAnalytics

class Exp_Fragment : Fragment(), SearchView.OnQueryTextListener, AdapterView.OnItemClickListener, DelegateAtividadePrincipal {

    /**
     * A new ArrayList built from the singleton's list, so resorting or replacing it here leaves
     * the singleton's list object as it was.
     */
    private var listExpositores: ArrayList<Expositor>? = null
    private var listCategorias: ArrayList<String>? = null
    private var strCategoria: String = "Todos"
    private var alertDialog: AlertDialog? = null
    private var searchView: SearchView? = null
    private var eTSearchView: EditText? = null
    private var adapter: ExpositorAdapter? = null
    /**
     * Index of the chosen category as a string, or null when no filter is active. It is parsed
     * back with Integer.parseInt in onResume and in the filter dialog.
     */
    private var posicaoItemFiltro: String? = null
    private var toastFiltro: Toast? = null
    private lateinit var rootView: View
    private lateinit var mcontext: Context
    private var viewbanner: RelativeLayout? = null
    /**
     * Set to true by every query text change and to false only by the close button when it clears
     * non-empty text.
     */
    private var pesquisando: Boolean? = null
    private var closeSearchButton: ImageView? = null
    /**
     * Last query text, used by onResume and onPrepareOptionsMenu to restore the search. The close
     * button sets it to "".
     */
    private var textoBarraPesquisa: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?{
        rootView = inflater.inflate(R.layout.expositor_fragment, container, false)
        setHasOptionsMenu(true)
        mcontext = activity!!.applicationContext

        viewbanner = rootView.findViewById(R.id.view_banner)
        // The banner controller is built here and rebuilt in avisoAtualizacaoAcabou.
        ControladorViewBanner(viewbanner!!, mcontext, activity!!.supportFragmentManager)

        rootView.findViewById<ListView>(R.id.listView).onItemClickListener = this

        rootView.findViewById<ListView>(R.id.listView)
                .setOnScrollListener(object : AbsListView.OnScrollListener {
                    // Any scroll state change hides the keyboard using the SearchView's window
                    // token, and that view is only assigned in onPrepareOptionsMenu.
                    override fun onScrollStateChanged(absListView: AbsListView, scrollState: Int) {
                        val inputMethodManager = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputMethodManager.hideSoftInputFromWindow(searchView!!.windowToken, 0)
                    }

                    override fun onScroll(absListView: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                    }

                })

        // When the singleton holds no exhibitors, the list stays empty and onResume skips all
        // adapter setup.
        listExpositores = if (MeuSingleton.instance.listExpositoresTotais == null || MeuSingleton.instance.listExpositoresTotais.size <= 0){
            ArrayList()
        }else{
            ArrayList(MeuSingleton.instance.listExpositoresTotais)
        }
        // This check tests the exhibitor list, not the categories. With no exhibitors the
        // categories stay empty, so onPrepareOptionsMenu hides menu item 1.
        listCategorias =  if (MeuSingleton.instance.listExpositoresTotais == null || MeuSingleton.instance.listExpositoresTotais.size <= 0){
            ArrayList()
        }else{
            ArrayList(MeuSingleton.instance.listCategorias)
        }


        (activity as AtividadePrincipal).mDrawerToggle!!.isDrawerIndicatorEnabled = arguments!!.getBoolean("MenuIconeAtivo")

        activity!!.setTitle(mcontext.getString(R.string.Expositores))

        return rootView

    }

    override fun onResume() {
        super.onResume()

        FirebaseAnalytics.getInstance(mcontext).setCurrentScreen(activity as AtividadePrincipal, mcontext.getString(R.string.Expositores), "atividadeprincipal")

        if (listExpositores != null && listExpositores!!.size > 0) {
            // The adapter is rebuilt on every resume with the current online state, which drops
            // any earlier filter or search until the steps below reapply them.
            adapter = ExpositorAdapter(mcontext, listExpositores!!, ConexaoInternet().isOnline(context!!), false)
            rootView.findViewById<ListView>(R.id.listView).isFocusable = true
            rootView.findViewById<ListView>(R.id.listView).adapter = adapter

            if (MeuSingleton.instance.posicaoExpoSelecionado != null){
                // Scrolls two rows above the tapped exhibitor. For example, a stored "5" selects
                // row 3. The value is cleared right after, so only the first resume after
                // returning from details restores it.
                rootView.findViewById<ListView>(R.id.listView).setSelection(Integer.parseInt(MeuSingleton.instance.posicaoExpoSelecionado) - 2)
                MeuSingleton.instance.posicaoExpoSelecionado = null
            }

            if (posicaoItemFiltro != null) {

                // Reapplies the saved category to the new adapter. This also dismisses alertDialog
                // and shows the category toast again.
                escolheuCategoria(Integer.parseInt(posicaoItemFiltro))
            }
            if (textoBarraPesquisa != null && textoBarraPesquisa != "") {
                // Submitting the saved text goes through onQueryTextChange, which runs the adapter
                // search with the restored category.
                searchView!!.setQuery(textoBarraPesquisa, true)
                searchView!!.clearFocus()
            }
        }

    }

    override fun onStop() {
        super.onStop()

        if (posicaoItemFiltro != null && toastFiltro != null) toastFiltro!!.cancel()

        // When the text was emptied but the search is still marked active, a simulated close click
        // collapses the search bar before the fragment stops.
        if (textoBarraPesquisa != null && textoBarraPesquisa == "") {
            if (pesquisando!!) {
                closeSearchButton!!.performClick()
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        val size = menu.size()

        for (i in 0 until size) {
            // Only the items at indices 0 and 1 stay visible. Index 1 is the item hidden when
            // there are no categories.
            if (i != 0 && i != 1) menu.getItem(i).isVisible = false
        }

        if (listCategorias!!.size == 0) {
            menu.getItem(1).isVisible = false
        } else if (posicaoItemFiltro != null) {
            // The filter icon shows the "on" state while a category is active.
            menu.findItem(R.id.menu_filtro).setIcon(R.drawable.ic_bt_filtro_on)
        }

        val searchManager = activity!!.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchItemMenu = menu.findItem(R.id.menu_pesquisa)
        searchView = searchItemMenu.actionView as SearchView
        if (searchView != null) {
            searchView!!.setOnQueryTextListener(this)
        }
        searchView!!.setSearchableInfo(searchManager.getSearchableInfo(activity!!.componentName))

        eTSearchView = searchView!!.findViewById(R.id.search_src_text)
        eTSearchView!!.setTextColor(Color.WHITE)

        // A saved query expands the search view and refills its text field.
        if (textoBarraPesquisa != null && textoBarraPesquisa != "") {
            searchView!!.setIconifiedByDefault(false)
            eTSearchView!!.setText(textoBarraPesquisa)
        }

        closeSearchButton = searchView!!.findViewById(R.id.search_close_btn)
        closeSearchButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The query is cleared and the flags are reset only when there is text.
                // onActionViewCollapsed runs in every case.
                if (eTSearchView!!.text.length > 0) {
                    searchView!!.setQuery("", false)
                    searchItemMenu.collapseActionView()
                    textoBarraPesquisa = ""
                    pesquisando = false
                }
                searchView!!.onActionViewCollapsed()
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_filtro) {

            if (posicaoItemFiltro != null && toastFiltro != null) toastFiltro!!.cancel()
            val dialogBuilder = AlertDialog.Builder(activity)

            val viewFiltro = View.inflate(context, R.layout.filtro_uma_categoria, null)
            dialogBuilder.setView(viewFiltro)
            dialogBuilder.setTitle(context!!.resources.getString(R.string.Escolhaumproduto_serviço))

            val listView = viewFiltro.findViewById<ListView>(R.id.listViewCateg)

            // The adapter receives the saved index along with the categories.
            listView.adapter = ExpFiltroAdapter(context, listCategorias, posicaoItemFiltro)

            alertDialog = dialogBuilder.create()
            alertDialog!!.show()

            viewFiltro.findViewById<Button>(R.id.btnVoltarFiltro).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    alertDialog!!.dismiss()
                }
            })

            val btLimparFiltro = viewFiltro.findViewById<Button>(R.id.btnLimparFiltro)
            btLimparFiltro.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    adapter!!.filtrarCategoria("Todos")
                    strCategoria = "Todos"
                    alertDialog!!.dismiss()
                    posicaoItemFiltro = null
                    item.setIcon(R.drawable.ic_bt_filtro)
                    btLimparFiltro.setVisibility(View.GONE)
                }
            })
            // With a filter active, the dialog list opens two rows above the chosen category and
            // the clear button becomes visible.
            if (posicaoItemFiltro != null){
                listView.setSelection(Integer.parseInt(posicaoItemFiltro) - 2)
                btLimparFiltro.setVisibility(View.VISIBLE)
            }
            listView.onItemClickListener = object : AdapterView.OnItemClickListener {

                override fun onItemClick(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {

                    item.setIcon(R.drawable.ic_bt_filtro_on)

                    escolheuCategoria(position)
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun escolheuCategoria(posicao: Int){
        val categoriaAnterior = strCategoria

        listCategorias!!.sortWith(Comparator { s1, s2 -> if (s1 == "Todos") -1 else 0 })

        strCategoria = listCategorias!![posicao]
        // The previous toast is cancelled only when the category changes. A new toast is created
        // and shown either way.
        if (strCategoria != categoriaAnterior && toastFiltro != null) {
            toastFiltro!!.cancel()
        }
        toastFiltro = Toast.makeText(context, context!!.resources.getString(R.string.Categoria_) + strCategoria, Toast.LENGTH_LONG)
        toastFiltro!!.show()
        adapter!!.filtrarCategoria(strCategoria)
        alertDialog!!.dismiss()

        // Stored as a string so onResume and the dialog can parse it back.
        posicaoItemFiltro = posicao.toString()

        // The list jumps to the top only on a real category change. Reselecting the same category
        // keeps the current position.
        if (strCategoria != categoriaAnterior) {
            rootView.findViewById<ListView>(R.id.listView).setSelection(0)
        }
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        // Returning false leaves submit handling to the SearchView's default action. Filtering
        // already happens as the text changes.
        return false
    }

    override fun onQueryTextChange(newText: String): Boolean {
        pesquisando = true

        val achou: Boolean
        // Empty or null text becomes "", so the adapter searches with an empty query inside the
        // current category.
        if (TextUtils.isEmpty(newText)) {
            achou = adapter!!.pesquisar("", strCategoria)
        } else {
            achou = adapter!!.pesquisar(newText, strCategoria)
        }

        textoBarraPesquisa = newText

        // The "no results" text shows whenever pesquisar reports no match.
        rootView.findViewById<TextView>(R.id.tvSemResultados).setVisibility(if (achou) View.INVISIBLE else View.VISIBLE)

        return true
    }

    override fun onItemClick(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {

        // listaFrags is cleared before opening an exhibitor.
        MeuSingleton.instance.listaFrags = null

        // Saved so this fragment's next onResume can scroll back near this row.
        MeuSingleton.instance.posicaoExpoSelecionado = position.toString()

        searchView!!.clearFocus()

        val bundle = Bundle()
        // The row position is used directly as an index into listExpositores.
        bundle.putParcelable("expo", listExpositores!![position])
        val expositoresDetalhes_Fragment = ExpositoresDetalhes_Fragment()
        expositoresDetalhes_Fragment.arguments = bundle
        // The fragment is replaced and added to the back stack, so going back returns here and
        // runs onResume again.
        activity!!.supportFragmentManager.beginTransaction().replace(R.id.frame_container, expositoresDetalhes_Fragment ).addToBackStack(null).commit()
    }

    override fun avisoAtualizacaoAcabou() {
        // Rebuilds the banner when the update notice arrives.
        ControladorViewBanner(viewbanner!!,mcontext,  activity!!.supportFragmentManager)
    }

    fun clicouBotaoVoltar(): Boolean {

        // Handles the back press by first collapsing a search whose text was emptied. The method
        // always returns true.
        if (textoBarraPesquisa != null && textoBarraPesquisa == "") if (pesquisando!!) closeSearchButton!!.performClick()

        if (posicaoItemFiltro != null) {
            // Drops any active filter the same way the clear button does, then cancels the
            // category toast.
            adapter!!.filtrarCategoria("Todos")
            strCategoria = "Todos"
            alertDialog!!.dismiss()
            posicaoItemFiltro = null
            toastFiltro!!.cancel()
        }

        // Clears the saved row so a later resume does not scroll to it.
        MeuSingleton.instance.posicaoExpoSelecionado = null

        return true
    }
}
