/*
 * Shows one of three lists in a single ListView, picked from the fragment arguments: speakers
 * ("pales"), favourite programmes ("programasfavoritos") or favourite exhibitors
 * ("expositoresfavoritos"). Only the first of these found, in that order, gets an adapter and a
 * click handler. Programme and exhibitor rows replace frame_container with a detail fragment and
 * add it to the back stack. Speaker rows open a full-screen PopupWindow that lists that speaker's
 * sessions. Shared state goes through MeuSingleton: posicaoPalesSelecionado lets onResume reopen a
 * speaker popup, mandandoEmail holds that back while an email is being sent, and clicouBotaoVoltar
 * lets the host close the popup on back.
 */
package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Expositor
import br.com.bratevan.xxcabas.bean.Programa
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.interfaces.VerificaColor
import br.com.bratevan.xxcabas.interfaces.VerificaDrawable
import br.com.bratevan.xxcabas.model.DBAdapter
import br.com.bratevan.xxcabas.model.ExpositorAdapter
import br.com.bratevan.xxcabas.model.MeuSingleton
import br.com.bratevan.xxcabas.model.PalestrantesAdapter
import br.com.bratevan.xxcabas.model.ProgramaAdapter

import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.programadetalhes_popuppalestrante.view.*
import kotlinx.android.synthetic.main.tabela_fragment.view.*

class TabelaVerMais_Fragment:Fragment(){

    // Host activity, cast from activity; onCreateView uses it to turn off the drawer indicator and
    // set the bar title from MeuSingleton.
    private var aP: AtividadePrincipal? = null
    private var listaExpositoresTab:ArrayList<Expositor>? = null
    private lateinit var rootView: View
    // The open speaker popup; each dismiss in this class also sets it back to null.
    private var mPopupWindowPales: PopupWindow? = null
    private var mcontext: Context? = null
    private var listaPalestrantesTab: ArrayList<Programa>? = null
    private var listaProgramasTab: ArrayList<Programa>? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.tabela_fragment, container, false)
        setHasOptionsMenu(true)
        aP = activity as AtividadePrincipal?
        aP!!.mDrawerToggle!!.isDrawerIndicatorEnabled = false
        aP!!.title = MeuSingleton.instance.tituloBarra
        mcontext = activity!!

        FirebaseAnalytics.getInstance(mcontext!!).setCurrentScreen(
            activity as AtividadePrincipal,
            MeuSingleton.instance.tituloBarra,
            "atividadeprincipal"
        )
        val adapter = DBAdapter(mcontext!!)

        // The speaker list is used exactly as passed in the arguments.
        if (arguments!!.getParcelableArrayList<Programa>("pales") != null){
            listaPalestrantesTab = arguments!!.getParcelableArrayList("pales")

        }
        // Only the presence of this argument matters; its contents are ignored, and the list is
        // rebuilt from the singleton's full schedule.
        if (arguments!!.getParcelableArrayList<Programa>("programasfavoritos") != null){
            listaProgramasTab = ArrayList()
            val listaAux = MeuSingleton.instance.listProgramacaoTotal
            val listaIds = ArrayList<String>()
            for (x in 0 until listaAux.size){
                val prg = listaAux[x]
                // DBAdapter decides whether each id is a favourite, and listaIds keeps only the
                // first entry per id, so ids A, B, A give A, B.
                if (adapter.atividadeEhFavorita(prg.id!!) && !listaIds.contains(prg.id!!)){
                    val subTit = prg.subtitulo!!
                    // keeps only favourites whose subtitle is empty or equal to the title
                    val aceita = (subTit.isNotEmpty() && subTit == prg.titulo!!) || subTit.isEmpty()
                    if (aceita) {
                        listaIds.add(prg.id!!)
                        listaProgramasTab!!.add(prg)
                    }
                }
            }

        }
        if (arguments!!.getParcelableArrayList<Expositor>("expositoresfavoritos") != null){
            listaExpositoresTab = arguments!!.getParcelableArrayList("expositoresfavoritos")
        }
        // Removes the row dividers and paints the list white for all three list types.
        rootView.listViewTabela.divider = null
        rootView.listViewTabela.dividerHeight = 0
        rootView.listViewTabela.setBackgroundColor(VerificaColor().getColor(mcontext!!,R.color.branco))

        // The else-if chain means that if both "pales" and a favourites argument arrive, only the
        // speakers are shown.
        if (listaPalestrantesTab != null){
            val pAdapter = PalestrantesAdapter(mcontext!!,listaPalestrantesTab!!,false)
            rootView.listViewTabela.adapter = pAdapter
            rootView.listViewTabela.setOnItemClickListener { _, _, position, _ ->
                abrirPopupNaPosicao(position)
            }
        }else if(listaProgramasTab != null){
            val pAdapter = ProgramaAdapter(mcontext!!,listaProgramasTab!!,false,true,false)
            rootView.listViewTabela.adapter = pAdapter
            rootView.listViewTabela.setOnItemClickListener { _, _, position, _ ->
                val programaDetalhes = Bundle()
                // Index the list the adapter was built from, so the clicked row and the parcel
                // passed as "prg" match.
                programaDetalhes.putParcelable("prg", listaProgramasTab!![position])
                val fragment = ProgramaDetalhes_Fragment()
                fragment.arguments = programaDetalhes
                activity!!.supportFragmentManager!!.beginTransaction()
                    .replace(R.id.frame_container, fragment)
                    .addToBackStack(null)
                    .commit()

            }
        }else if (listaExpositoresTab != null){
            val expoAdapter = ExpositorAdapter(mcontext!!,listaExpositoresTab!!,false,true)
            rootView.listViewTabela.adapter = expoAdapter
            rootView.listViewTabela.setOnItemClickListener { _, _, position, _ ->
                val expositorDetalhes = Bundle()
                expositorDetalhes.putParcelable("expo", listaExpositoresTab!![position])
                val fragment = ExpositoresDetalhes_Fragment()
                fragment.arguments = expositorDetalhes
                activity!!.supportFragmentManager!!.beginTransaction()
                    .replace(R.id.frame_container, fragment)
                    .addToBackStack(null)
                    .commit()

            }
        }

        return rootView
    }
    override fun onResume() {
        super.onResume()
        // Reopens the speaker popup stored in the singleton when coming back, but not while an
        // email send is in progress.
        if (listaPalestrantesTab != null && listaPalestrantesTab!!.size >0){
            val paraAbrir = MeuSingleton.instance.posicaoPalesSelecionado
            if (paraAbrir != null && !MeuSingleton.instance.mandandoEmail){
                abrirPopupNaPosicao(paraAbrir.toInt())
                // Scrolls two rows above the chosen one so it stays in view: position 5 puts row 3
                // at the top.
                rootView.listViewTabela!!.setSelection(paraAbrir.toInt()-2)
                // Posts LimpaPosicaoPalesRunnable on this thread's looper one second later.
                Handler().postDelayed(LimpaPosicaoPalesRunnable,1000)
            }
        }

    }
    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        // Clears the menu so this screen shows no action items.
        menu!!.clear()
    }


   // Returns false when the back press was used to close the popup, and true when the caller may
   // handle back as usual.
   fun clicouBotaoVoltar():Boolean {
       var clicou = true

       if (mPopupWindowPales != null && mPopupWindowPales!!.isShowing) {
           clicou = false
           mPopupWindowPales!!.dismiss()
           MeuSingleton.instance.posicaoPalesSelecionado = null
           mPopupWindowPales = null
       }
       return clicou
   }
    // position indexes listaPalestrantesTab, so this must only run once that list is set and
    // position is within it.
    fun abrirPopupNaPosicao(position: Int){
        val palestras = ArrayList<Programa>()


        val programaPales = listaPalestrantesTab!![position]
        val mLayoutView = View.inflate(mcontext!!,R.layout.programadetalhes_popuppalestrante, null)
        mPopupWindowPales = PopupWindow(
            mLayoutView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Semi-transparent black background behind the full-screen popup.
        mPopupWindowPales!!.setBackgroundDrawable(ColorDrawable((Color.parseColor("#B3000000"))))
        // Shown centred over layoutTabelaGenerica; this needs rootView to be inflated first.
        mPopupWindowPales!!.showAtLocation(rootView.layoutTabelaGenerica, Gravity.CENTER, 0, 0)

        if (Build.VERSION.SDK_INT >= 21) {
            mPopupWindowPales!!.elevation = 5.0f
        }
        mLayoutView.btXpales.setOnClickListener {
            mPopupWindowPales!!.dismiss()
            mPopupWindowPales = null
            MeuSingleton.instance.posicaoPalesSelecionado = null
        }

        mLayoutView.tvnomepalestrante.text = programaPales.nome
        mLayoutView.tvempresapalestrante.text = programaPales.empresa
        // Empty company, email or CV fields are hidden; the !! means each must be non-null, even
        // if empty.
        mLayoutView.tvempresapalestrante.visibility = if (programaPales.empresa!!.isEmpty()) View.GONE else View.VISIBLE
        mLayoutView.tvemailpalestrante.text = programaPales.email
        mLayoutView.tvemailpalestrante.visibility = if (programaPales.email!!.isEmpty()) View.GONE else View.VISIBLE
        mLayoutView.tvCv.text = programaPales.minicv
        mLayoutView.tvCv.visibility = if (programaPales.minicv!!.isEmpty()) View.GONE else View.VISIBLE
        // The email button appears only when there is an address to send to.
        mLayoutView.btEmail.visibility = if (programaPales.email!!.isEmpty()) View.GONE else View.VISIBLE

        mLayoutView.btEmail.setOnClickListener {
            // Both flags are set before the intent starts, so onResume on return skips reopening
            // the popup while mandandoEmail is true.
            MeuSingleton.instance.chamouActionSend = true
            MeuSingleton.instance.mandandoEmail = true
            ClasseApoio(mcontext!!).mandarEmailIntent(programaPales.email!!)
        }

        // An empty photo URL skips Picasso and shows the default picture directly; otherwise it
        // serves as the placeholder.
        if (programaPales.foto!!.isNotEmpty()){
            Picasso.get()
                .load(programaPales.foto)
                .placeholder(VerificaDrawable().getDrawable(mcontext, R.drawable.foto_padrao))
                .into(mLayoutView.ivfotopales)
        }else{
            mLayoutView.ivfotopales.setImageDrawable(VerificaDrawable().getDrawable(mcontext, R.drawable.foto_padrao))
        }

        // Collects this speaker's sessions by matching nome across the full schedule, keeping one
        // programme per id.
        val ids = ArrayList<String>()
        val lista: ArrayList<Programa> = MeuSingleton.instance.listProgramacaoTotal
        for (x in 0 until lista.size){
            val prog = lista[x]
            if (programaPales.nome == prog.nome && !ids.contains(prog.id)){
                palestras.add(prog)
                ids.add(prog.id!!)
            }

        }
        // Sorted with ProgramaOrdemComparator before being shown.
        palestras.sortWith(ProgramaOrdemComparator)
        val adapterProgramas = ProgramaAdapter(mcontext!!,palestras,false,false,true)
        mLayoutView.listviewPales.adapter = adapterProgramas
        mLayoutView.listviewPales.isFocusable = false


        // Opens the chosen session's details and closes the popup; unlike the close button and
        // back, this handler leaves posicaoPalesSelecionado unchanged.
        mLayoutView.listviewPales.setOnItemClickListener { _, _, posicao, _ ->
            val programaDetalhes = Bundle()
            programaDetalhes.putParcelable("prg", palestras[posicao])
            val fragment = ProgramaDetalhes_Fragment()
            fragment.arguments = programaDetalhes
            activity!!.supportFragmentManager!!.beginTransaction()
                .replace(R.id.frame_container, fragment)
                .addToBackStack(null)
                .commit()
            mPopupWindowPales!!.dismiss()
            mPopupWindowPales = null
        }
    }
}
