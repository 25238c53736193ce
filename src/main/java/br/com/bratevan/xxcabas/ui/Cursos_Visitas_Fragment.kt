/*
 * Lists the CursosVisitas entries whose tela matches the "tela" argument and opens the tapped one
 * in Detalhes_TextoCss_Fragment. onCreateView sets up the list, banner, drawer icon and title and
 * copies the shared list from MeuSingleton. onResume rebuilds the filtered list and adapter every
 * time the fragment becomes visible. MeuSingleton.posicaoDetalhesTextoCssSelecionada carries the
 * tapped position: onItemClick stores it before replacing this fragment, and the next onResume
 * scrolls near it and clears it. The host must be AtividadePrincipal and arguments must be set.
 */
package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.ListView
import android.widget.RelativeLayout

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.CursosVisitas
import br.com.bratevan.xxcabas.interfaces.DelegateAtividadePrincipal
import br.com.bratevan.xxcabas.model.ControladorViewBanner
import br.com.bratevan.xxcabas.model.CursosVisitasAdapter
import br.com.bratevan.xxcabas.model.MeuSingleton

import com.google.firebase.analytics.FirebaseAnalytics

class Cursos_Visitas_Fragment : Fragment(), OnItemClickListener, DelegateAtividadePrincipal {

    private lateinit var mcontext: Context
    private var listView: ListView? = null
    private var viewbanner: RelativeLayout? = null
    private var lista: ArrayList<CursosVisitas>? = null
    private var listaCursosVisitas: ArrayList<CursosVisitas>? = null

    private var telaRequerida: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val v = inflater.inflate(R.layout.tabela_fragment, container, false)

        setHasOptionsMenu(true)

        mcontext = activity!!.applicationContext

        (v.findViewById<View>(R.id.listViewTabela) as ListView).setDivider(null)
        (v.findViewById<View>(R.id.listViewTabela) as ListView).dividerHeight = 0
        (v.findViewById<View>(R.id.layoutTabelaGenerica) as RelativeLayout).setBackgroundColor(
            Color.WHITE
        )

        viewbanner = v.findViewById<View>(R.id.layoutCampaign) as RelativeLayout

        // Ativa Banner no fragment
        ControladorViewBanner(viewbanner!!, mcontext, activity!!.supportFragmentManager)

        listView = v.findViewById<View>(R.id.listViewTabela) as ListView

        // Taps go to onItemClick, which indexes into lista, so lista must stay the same list the
        // adapter shows.
        listView!!.onItemClickListener = this

        // The cast throws ClassCastException if this fragment is hosted by any other activity.
        val atividadePrincipal = activity as AtividadePrincipal

        /*
         *  recupera dados que indicam se a tela permite clicar no menu ou Não
         */

        atividadePrincipal.mDrawerToggle!!.isDrawerIndicatorEnabled = arguments!!.getBoolean("MenuIconeAtivo")

        atividadePrincipal.setTitle(MeuSingleton.instance.tituloBarra)

        if (MeuSingleton.instance.listaCursosVisitas != null) {
            // A copy is taken, so later changes to the singleton's list do not reach this screen
            // until the view is recreated.
            listaCursosVisitas = ArrayList(MeuSingleton.instance.listaCursosVisitas)
        } else
            listaCursosVisitas = ArrayList()

        // Starting from "" keeps the filter non-null when the "tela" argument is absent.
        telaRequerida = ""
        if (arguments!!.getString("tela") != null)
            telaRequerida = arguments!!.getString("tela")

        return v
    }

    override fun onResume() {
        super.onResume()

        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
        mFirebaseAnalytics.setCurrentScreen(
            activity!!,
            MeuSingleton.instance.tituloBarra,
            "atividadeprincipal"
        )

        // lista is rebuilt on every resume. If listaCursosVisitas is empty, no new adapter is set
        // and the ListView keeps whatever adapter it already had.
        lista = ArrayList()
        if (listaCursosVisitas != null && listaCursosVisitas!!.size > 0) {
            for (cursoVisita in listaCursosVisitas!!) {
                // The match on tela is exact and case-sensitive: an argument "A" keeps only items
                // whose tela is exactly "A".
                if (cursoVisita.tela == telaRequerida)
                    lista!!.add(cursoVisita)
            }
            val adapter = CursosVisitasAdapter(context, lista)
            listView!!.adapter = adapter

            if (MeuSingleton.instance.posicaoDetalhesTextoCssSelecionada != null) {
                // The stored position is moved back two rows so the previously opened item appears
                // a little below the top. Position 5 selects row 3.
                var i = Integer.parseInt(MeuSingleton.instance.posicaoDetalhesTextoCssSelecionada)
                i -= 2
                listView!!.setSelection(i)
                // The value is cleared so only the first resume after returning from the details
                // screen restores the scroll.
                MeuSingleton.instance.posicaoDetalhesTextoCssSelecionada = null
            }

        }
    }


    override fun onPrepareOptionsMenu(menu: Menu?) {
        // Every item is removed, so this screen shows no options menu entries.
        menu!!.clear()
    }

    override fun onItemClick(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {

        // Cria fragment Detalhes_TextoCss_Fragment com o item selecionado
        val newFragment = Detalhes_TextoCss_Fragment()
        val args = Bundle()
        // position indexes the filtered lista, which is the same list given to the adapter.
        val cursoVisita = lista!![position]

        // The position is saved as a string so onResume can restore the scroll after Back.
        MeuSingleton.instance.posicaoDetalhesTextoCssSelecionada = position.toString()

        // The detail fragment receives the item as a Parcelable together with the screen filter.
        args.putParcelable("cursos_visitas", cursoVisita)
        args.putString("telaRequerida", telaRequerida)
        newFragment.arguments = args


        val transaction = activity!!.supportFragmentManager.beginTransaction()
        transaction.replace(R.id.frame_container, newFragment)
        // Adding the transaction to the back stack lets Back return to this list. That triggers
        // onResume and the scroll restore above.
        transaction.addToBackStack(null)
        transaction.commit()

    }

    override fun avisoAtualizacaoAcabou() {
        // Rebuilds the banner controller on the same view. viewbanner!! requires onCreateView to
        // have run first.
        ControladorViewBanner(viewbanner!!, mcontext, activity!!.supportFragmentManager)
    }
}
