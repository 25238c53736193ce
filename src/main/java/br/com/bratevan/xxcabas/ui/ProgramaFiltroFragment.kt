/*
 * Builds a filter screen that lists activity types and rooms taken from the shared program list in
 * MeuSingleton, one row per entry, each with a toggle button whose tag maps back to the entry.
 * Activities and rooms chosen earlier arrive as the "atividade" and "sala" argument lists and
 * pre-select matching rows. Clicks update the working selection lists. The "aplicar" menu item
 * sends those lists to the fragment tagged "Prg_Fragment" and pops the "filtroprograma" back stack
 * entry, while the back handler sends the original argument lists instead.
 */
package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Programa
import br.com.bratevan.xxcabas.interfaces.DelegateFiltroAplicado
import br.com.bratevan.xxcabas.interfaces.VerificaColor
import br.com.bratevan.xxcabas.interfaces.VerificaDrawable
import br.com.bratevan.xxcabas.model.MeuSingleton

import java.text.Collator
import java.text.Normalizer
import java.util.Collections

class ProgramaFiltroFragment : Fragment(), View.OnClickListener {

    private var mcontext: Context? = null
    private var rootview: View? = null
    private var listAtividades: ArrayList<String>? = null
    private var listCores: ArrayList<String>? = null
    private var listSalas:ArrayList<String>? = null
    /**
     * Working activity selection, seeded from the argument list while rows are built and then
     * changed by clicks.
     */
    private var listAtividadesSelec: ArrayList<String>? = null
    /**
     * Activity selection as received in the arguments; the back handler sends it unchanged.
     */
    private var listAtividadesSelecI: ArrayList<String>? = null
    private var listSalasSelec: ArrayList<String>? = null
    private var listSalasSelecI: ArrayList<String>? = null

    /**
     * Set to the "Prg_Fragment" fragment just before each callback.
     */
    private var delegate: DelegateFiltroAplicado? = null



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootview = inflater.inflate(R.layout.programa_filtro_fragment, container, false)
        mcontext = activity!!.applicationContext
        setHasOptionsMenu(true)
        val atividadePrincipal = activity as AtividadePrincipal
        // The drawer indicator is turned off while this screen is shown, and the title is set to
        // the filter label.
        atividadePrincipal.mDrawerToggle!!.isDrawerIndicatorEnabled = false
        atividadePrincipal.title = mcontext!!.resources.getString(R.string.Filtrar)

        listAtividadesSelecI = arguments!!.getStringArrayList("atividade")
        listSalasSelecI = arguments!!.getStringArrayList("sala")
        listAtividadesSelec = ArrayList<String>()
        listSalasSelec = ArrayList<String>()
        // Works on a copy of the shared list, or on an empty list when the shared list is null or
        // empty.
        var listProgr = if(MeuSingleton.instance!!.listProgramacaoTotal != null
                && MeuSingleton.instance!!.listProgramacaoTotal!!.size > 0) ArrayList(MeuSingleton.instance!!.listProgramacaoTotal!!)
                else ArrayList<Programa>()

        if(listProgr.size > 0){
            listAtividades = ArrayList<String>()
            listCores = ArrayList<String>()
            var listaOrdem = ArrayList<Programa>()

            // Keeps the first program seen for each tipoatividade, and only programs whose filtro
            // is "S", so its cor becomes that activity's color.
            for (idx in listProgr.indices){
                if(!listAtividades!!.contains(listProgr[idx].tipoatividade) && listProgr[idx].filtro == "S") {
                    listAtividades!!.add(listProgr[idx].tipoatividade!!)
                    listaOrdem.add(listProgr[idx])
                }
            }
            // Removes diacritics by NFD decomposition and dropping non-ASCII characters, then
            // compares ignoring case, e.g. "Água" becomes "Agua" and sorts before "Dança".
            listaOrdem.sortWith(Comparator { o1, o2 -> Normalizer.normalize(o1.tipoatividade!!, Normalizer.Form.NFD).replace("[^\\p{ASCII}]".toRegex(),
                    "").compareTo(Normalizer.normalize(o2.tipoatividade!!, Normalizer.Form.NFD).replace("[^\\p{ASCII}]".toRegex(), ""),true) })
            // Both lists end sorted by the same normalized key, so where normalized names differ,
            // each color in listCores sits at its activity's index.
            colocarListAtividadesEmOrdemAlfabetica(listAtividades!!)
            for (programa in listaOrdem)
                listCores!!.add(programa.cor!!)
        }

        // listAtividades stays null only when the program list is empty.
        if (listAtividades != null) setarViewAtividades()

        listSalas = ArrayList<String>()
        // Rooms come from every program, whatever its filtro value, skipping empty names and exact
        // duplicates.
        for (idx in listProgr.indices){
            if(!(listSalas!!.contains(listProgr[idx].sala!!)) && listProgr[idx].sala!!.length > 0)
                listSalas!!.add(listProgr[idx].sala!!)
        }
        colocarListAtividadesEmOrdemAlfabetica(listSalas!!)
        rootview!!.findViewById<LinearLayout>(R.id.layoutfiltrosalas).visibility = if(listSalas!!.size > 0) View.VISIBLE
        else View.GONE
        if(listSalas!!.size > 0) setarViewSalas()
        return rootview
    }

    /**
     * Sorts with a primary-strength Collator, then stable-sorts by the accent-stripped,
     * case-insensitive key, so the collator order survives only among entries that tie on that
     * key.
     */
    private fun colocarListAtividadesEmOrdemAlfabetica(lista: ArrayList<String>){
        val coll = Collator.getInstance()
        coll.strength = Collator.PRIMARY
        Collections.sort(lista, coll)
        lista.sortWith(Comparator {o1, o2 -> Normalizer.normalize(o1, Normalizer.Form.NFD).replace("[^\\p{ASCII}]".toRegex(),
                "").compareTo(Normalizer.normalize(o2, Normalizer.Form.NFD).replace("[^\\p{ASCII}]".toRegex(), ""),true) })
    }

    private fun setarViewAtividades() {
        for (i in listAtividades!!.indices){
            val layout = View.inflate(mcontext, R.layout.filtro_linha_atividade_programa, null) as ConstraintLayout

            rootview!!.findViewById<LinearLayout>(R.id.layoutfiltroativ).addView(layout)

            // An empty color string gives a transparent swatch; any other string goes to
            // Color.parseColor, e.g. "#2a5183".
            val cor = listCores!![i]
            layout.findViewById<View>(R.id.viewcor).setBackgroundColor(if(cor.isEmpty()) VerificaColor().getColor(
                    mcontext!!, R.color.transparente) else Color.parseColor(cor))
            layout.findViewById<TextView>(R.id.tvAtivFiltro).text = listAtividades!![i].toUpperCase()

            // The tag is the row's index in listAtividades, which onClick uses to find the
            // activity.
            layout.findViewById<ImageButton>(R.id.cbFiltroAtiv).tag = i
            layout.findViewById<ImageButton>(R.id.cbFiltroAtiv).setOnClickListener(this)

            // Rows named in the incoming selection start selected and are copied into the working
            // list.
            if(listAtividadesSelecI!!.contains(listAtividades!![i])){
                layout.findViewById<ImageButton>(R.id.cbFiltroAtiv).isSelected = true
                listAtividadesSelec!!.add(listAtividades!![i])
            }
        }
    }

    private fun setarViewSalas() {
        for (i in listSalas!!.indices){
            val layout = View.inflate(mcontext, R.layout.filtro_linha_atividade_programa, null) as ConstraintLayout

            rootview!!.findViewById<LinearLayout>(R.id.layoutfiltrosalas).addView(layout)

            layout.findViewById<View>(R.id.viewcor).setBackgroundColor(Color.parseColor("#2a5183"))
            layout.findViewById<TextView>(R.id.tvAtivFiltro).text = listSalas!![i]

            // Room tags are offset by 100, so the third room gets tag 102 and onClick sends it to
            // the room branch.
            layout.findViewById<ImageButton>(R.id.cbFiltroAtiv).tag = 100 + i
            layout.findViewById<ImageButton>(R.id.cbFiltroAtiv).background = VerificaDrawable().getDrawable(mcontext!!, R.drawable.botao_cb_filtro_sala)
            layout.findViewById<ImageButton>(R.id.cbFiltroAtiv).setOnClickListener(this)

            if(listSalasSelecI!!.contains(listSalas!![i])){
                layout.findViewById<ImageButton>(R.id.cbFiltroAtiv).isSelected = true
                listSalasSelec!!.add(listSalas!![i])
            }
        }
    }

    /**
     * Flips the button's state first and then reads it: a now-unselected entry already in the list
     * is removed, otherwise it is added. For example, selecting the button tagged 102 adds
     * listSalas[2].
     */
    override fun onClick(v: View?) {
        v!!.isSelected = !v.isSelected
        if(v.tag as Int >= 100){
            val sala = listSalas!![(v.tag as Int) - 100]
            if(listSalasSelec!!.contains(sala) && !v.isSelected) listSalasSelec!!.remove(sala)
            else listSalasSelec!!.add(sala)
        }else {
            val ativ = listAtividades!![v.tag as Int]
            if (listAtividadesSelec!!.contains(ativ) && !v.isSelected) listAtividadesSelec!!.remove(ativ)
            else listAtividadesSelec!!.add(ativ)
        }
    }

    /**
     * Sends the lists received in the arguments rather than the working ones, so toggles made here
     * are not applied; it always returns true.
     */
    fun clicouBotaoVoltar(): Boolean {
        var listaAtividadeSelecionada = listAtividadesSelecI
        var listaSalaSelecionada = listSalasSelecI
        val frag = activity!!.supportFragmentManager.findFragmentByTag("Prg_Fragment")
        if(frag is Prg_Fragment){
            delegate = frag
            delegate!!.clicouAplicarFiltro(listaAtividadeSelecionada!!, listaSalaSelecionada!!)
        }
        return true
    }

    /**
     * Hides every menu item except the one at position 8.
     */
    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        for(i in 0 until menu!!.size()){
            if(i != 8) menu.getItem(i).isVisible = false
        }
    }

    /**
     * Applies the working selections, then pops the back stack up to and including
     * "filtroprograma"; neither happens if no Prg_Fragment is found under its tag.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == R.id.aplicar){
            val frag = activity!!.supportFragmentManager.findFragmentByTag("Prg_Fragment")
            if(frag is Prg_Fragment){
                delegate = frag
                delegate!!.clicouAplicarFiltro(listAtividadesSelec!!, listSalasSelec!!)

                activity!!.supportFragmentManager.popBackStack("filtroprograma", FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
