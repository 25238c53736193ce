/*
 * Shows a list of speakers built from the shared programme list in MeuSingleton, and a full-screen
 * popup with one speaker's details and talks. onCreateView inflates the layout, wires the banner
 * and list, and copies the programme list. onResume turns that copy into one entry per speaker
 * name, sets the adapter, and reopens the popup for the position saved in
 * MeuSingleton.posicaoPalesSelecionado. Tapping a row saves that position and opens the popup; the
 * X button and clicouBotaoVoltar close it and clear the position.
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
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Programa
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.interfaces.DelegateAtividadePrincipal
import br.com.bratevan.xxcabas.interfaces.ListViewCustom
import br.com.bratevan.xxcabas.interfaces.VerificaDrawable
import br.com.bratevan.xxcabas.model.ControladorViewBanner
import br.com.bratevan.xxcabas.model.MeuSingleton
import br.com.bratevan.xxcabas.model.PalestrantesAdapter
import br.com.bratevan.xxcabas.model.ProgramaAdapter

import cn.gavinliu.android.lib.shapedimageview.ShapedImageView

import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.Picasso

/**
 * Listens to its own list's row taps, and implements DelegateAtividadePrincipal so the activity
 * can call avisoAtualizacaoAcabou.
 */
class Pales_Fragment : Fragment(), AdapterView.OnItemClickListener, DelegateAtividadePrincipal {


    /**
     * Holds a popup only while one is shown; every close path sets it back to null, which is what
     * clicouBotaoVoltar and onResume check.
     */
    private var mPopupWindowPales: PopupWindow? = null
    /**
     * Set in onCreateView and passed with !! in onResume, so onResume relies on onCreateView
     * having run first.
     */
    private var listProgramacao: ArrayList<Programa>? = null
    /**
     * Indexes here are the ListView positions and the numbers stored in posicaoPalesSelecionado,
     * so the list must not be reordered between a tap and a reopen.
     */
    private var listaPalestrante: ArrayList<Programa>? = null

    private lateinit var container: ViewGroup
    private var listView: ListView? = null

    private lateinit var rootView: View
    private var viewbanner: RelativeLayout? = null

    private lateinit var mcontext: Context


    /**
     * Builds a new ControladorViewBanner over the same banner view used in onCreateView; throws if
     * called before viewbanner is set.
     */
    override fun avisoAtualizacaoAcabou() {
        ControladorViewBanner(this.viewbanner!!, this.mcontext, this.activity!!.supportFragmentManager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        rootView = inflater.inflate(R.layout.tabela_fragment, container, false)
        setHasOptionsMenu(true)
        // A null parent makes the !! throw, so this fragment must be inflated with a container.
        this.container = container!!
        this.mcontext = activity!!.applicationContext

        viewbanner = rootView.findViewById<View>(R.id.viewBanner) as RelativeLayout
        ControladorViewBanner(viewbanner!!, this.mcontext, this.activity!!.supportFragmentManager)

        listView = rootView.findViewById<View>(R.id.listprg) as ListView
        listView!!.onItemClickListener = this

        listView!!.setBackgroundColor(Color.WHITE)
        listView!!.divider = null
        listView!!.dividerHeight = 0

        // The host must be AtividadePrincipal, and the fragment's arguments must carry the
        // "MenuIconeAtivo" boolean that drives the drawer indicator.
        val ca = activity as AtividadePrincipal?
        ca!!.mDrawerToggle!!.setDrawerIndicatorEnabled(this.arguments!!.getBoolean("MenuIconeAtivo"))

        ca.title = this.mcontext.getString(R.string.Palestrantes)

        // ArrayList copies the singleton's list, but the Programa elements are shared, so the
        // corLabel values set in montarArrayTabela also change the singleton's objects.
        if (MeuSingleton.instance.listProgramacaoTotal != null)
            listProgramacao = ArrayList(MeuSingleton.instance.listProgramacaoTotal)
        else
            listProgramacao = ArrayList()

        return rootView
    }

    override fun onResume() {
        super.onResume()

        val fa: FirebaseAnalytics = FirebaseAnalytics.getInstance(this.mcontext)
        fa.setCurrentScreen(activity as AtividadePrincipal, this.mcontext.resources.getString(R.string.Palestrantes), "atividadeprincipal")

        // The speaker list is rebuilt on every resume, so its order and colours always follow the
        // current copy.
        montarArrayTabela(listProgramacao!!)

        if (listaPalestrante != null && listaPalestrante!!.size > 0) {

            val adapter = PalestrantesAdapter(this.context!!, listaPalestrante!!, true)
            listView!!.adapter = adapter
            // Reopens the popup saved from an earlier tap, for example when coming back from the
            // back stack. It skips this when the pause was caused by the email intent or when a
            // popup is already showing.
            if (MeuSingleton.instance.posicaoPalesSelecionado != null && !MeuSingleton.instance.mandandoEmail && mPopupWindowPales?.isShowing != true) {
                val posicao: Int = Integer.parseInt(MeuSingleton.instance.posicaoPalesSelecionado)
                abrirPopupNaPosicao(posicao)
                // Scrolls so the chosen row sits two rows below the top of the list; for example,
                // position 7 selects row 5.
                listView!!.setSelection(posicao - 2)
                Handler().postDelayed({ }, 1000)
            }
        }

        // The flag is cleared after the check, so only the one resume right after the email send
        // skips the reopen.
        MeuSingleton.instance.mandandoEmail = false
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        menu!!.clear()
    }

    /**
     * Returns false when it closed an open popup and true when no popup was showing.
     */
    fun clicouBotaoVoltar(): Boolean {

        if (this.mPopupWindowPales != null && mPopupWindowPales!!.isShowing) {
            mPopupWindowPales!!.dismiss()
            MeuSingleton.instance.posicaoPalesSelecionado = null
            mPopupWindowPales = null

            return false
        } else
            return true
    }

    /**
     * The position must be a valid index into listaPalestrante as last built by montarArrayTabela.
     */
    fun abrirPopupNaPosicao(position: Int) {

        val programaPales: Programa = listaPalestrante!![position]
        val layout = View.inflate(this.mcontext, R.layout.programadetalhes_popuppalestrante, null)

        mPopupWindowPales = PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mPopupWindowPales!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#B3000000")))

        // The anchor view only supplies the window; the popup is centred with zero offsets.
        mPopupWindowPales!!.showAtLocation(this.rootView.findViewById<RelativeLayout>(R.id.layoutTabelaGenerica), Gravity.CENTER, 0, 0)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mPopupWindowPales!!.elevation = 5.0f

        val btX = layout.findViewById<Button>(R.id.btXpales)
        btX.setOnClickListener {
            mPopupWindowPales!!.dismiss()
            mPopupWindowPales = null

            MeuSingleton.instance.posicaoPalesSelecionado = null
        }

        layout.findViewById<TextView>(R.id.tvnomepalestrante).text = programaPales.nome
        layout.findViewById<TextView>(R.id.tvempresapalestrante).text = programaPales.empresa
        // empresa, email and minicv must be non-null. An empty value hides its view, and an empty
        // email also hides the email button.
        layout.findViewById<TextView>(R.id.tvempresapalestrante).visibility = if (programaPales.empresa!!.length == 0) View.GONE else View.VISIBLE
        layout.findViewById<TextView>(R.id.tvemailpalestrante).text = programaPales.email
        layout.findViewById<TextView>(R.id.tvemailpalestrante).visibility = if (programaPales.email!!.isEmpty()) View.GONE else View.VISIBLE
        layout.findViewById<TextView>(R.id.tvCv).text = programaPales.minicv
        layout.findViewById<TextView>(R.id.tvCv).visibility = if (programaPales.minicv!!.isEmpty()) View.GONE else View.VISIBLE
        layout.findViewById<ImageButton>(R.id.btEmail).visibility = if (programaPales.email!!.isEmpty()) View.GONE else View.VISIBLE

        layout.findViewById<ImageButton>(R.id.btEmail).setOnClickListener {

            // Setting mandandoEmail stops the next onResume from opening a second copy of the
            // popup that is still shown.
            MeuSingleton.instance.chamouActionSend = true
            MeuSingleton.instance.mandandoEmail = true

            val ca = ClasseApoio(this.mcontext)
            ca.mandarEmailIntent(programaPales.email!!)
        }

        // An empty foto shows the default drawable directly; otherwise Picasso loads the foto with
        // that drawable as a placeholder.
        if (programaPales.foto!!.length > 0)
            Picasso.get().load(programaPales.foto!!).placeholder(VerificaDrawable().getDrawable(this.mcontext, R.drawable.foto_padrao)).into(layout.findViewById<ShapedImageView>(R.id.ivfotopales))
        else
            layout.findViewById<ShapedImageView>(R.id.ivfotopales).setImageDrawable(VerificaDrawable().getDrawable(this.mcontext, R.drawable.foto_padrao))

        /// ############# montando a listview ###############

        val listaPalestras = ArrayList<Programa>()
        // Collects every programme whose nome equals the speaker's nome. Ids already seen are
        // skipped, so a talk listed twice appears once.
        var listaIdPalestras = ArrayList<String>()

        for (programa: Programa in MeuSingleton.instance.listProgramacaoTotal) {

            if (programaPales.nome == programa.nome && !listaIdPalestras.contains(programa.id)) {
                listaPalestras.add(programa)
                listaIdPalestras.add(programa.id!!)
            }
        }
        listaPalestras.sortWith(ProgramaOrdemComparator)

        val programaAdapter = ProgramaAdapter(this.mcontext, listaPalestras, false, false, true)
        layout.findViewById<ListViewCustom>(R.id.listviewPales).adapter = programaAdapter
        layout.findViewById<ListViewCustom>(R.id.listviewPales).isFocusable = false
        // Opening a talk replaces frame_container with ProgramaDetalhes_Fragment and adds it to
        // the back stack. posicaoPalesSelecionado stays set, so going back recreates this fragment
        // and onResume reopens the same speaker's popup.
        layout.findViewById<ListViewCustom>(R.id.listviewPales).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {

                val mBundle = Bundle()
                val programa = listaPalestras[position]
                mBundle.putParcelable("prg", programa)

                val programaFrag = ProgramaDetalhes_Fragment()
                programaFrag.arguments = mBundle

                val ft = activity!!.supportFragmentManager.beginTransaction()
                ft.replace(R.id.frame_container, programaFrag)

                ft.addToBackStack(null)
                ft.commit()

                mPopupWindowPales!!.dismiss()
                mPopupWindowPales = null
            }

        }

    }

    /**
     * The position is saved as a string so that a later onResume can reopen this popup.
     */
    override fun onItemClick(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {

        MeuSingleton.instance.posicaoPalesSelecionado = position.toString()
        abrirPopupNaPosicao(position)
    }

    /**
     * Keeps the first Programa for each distinct non-empty nome, then sorts the list and gives
     * each entry a colour.
     */
    private fun montarArrayTabela(listPrg: List<Programa>) {

        var listaNomes = ArrayList<String>()
        var listSemDuplicidade = ArrayList<Programa>()
        listaPalestrante = ArrayList<Programa>()

        for (programa in listPrg) {

            if (programa.nome != "" && !listaNomes.contains(programa.nome)) {
                listaNomes.add(programa.nome!!)
                listSemDuplicidade.add(programa)
            }
        }

        // Sorts alphabetically, ignoring case, so "ana" and "Ana" compare as equal and "bruno"
        // comes after both.
        listSemDuplicidade.sortWith(Comparator { prg1, prg2 -> prg1.nome!!.compareTo(prg2.nome!!, ignoreCase = true) })

        // montando a cor
        val listaCores = ClasseApoio(mcontext).listarCoresTvIniciaisNome()
        // Colours cycle through the first three entries of listaCores by index: rows 0, 1 and 2
        // get colours 0, 1 and 2, and row 3 gets colour 0 again.
        for (i in 0 until listSemDuplicidade.size)
            listSemDuplicidade[i].corLabel = listaCores[i % 3]

        listaPalestrante = listSemDuplicidade

    }
}
