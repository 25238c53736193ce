/*
 * Shows the user's saved notes as a list and opens Notas_Escrever_fragment to view one or add a
 * new one. onCreateView reads an optional "expo" or "prg" argument and loads every note through
 * DBAdapter. It builds listaNotasTab in three type groups, each sorted by date and time, and binds
 * it to NotasAdapter. Row taps, the adapter's view callback and the add-note menu item all go
 * through irParaNotasEscreverFragment. onItemClick indexes the same listaNotasTab, so list
 * positions must match the order built in onCreateView.
 */
package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Expositor
import br.com.bratevan.xxcabas.bean.Nota
import br.com.bratevan.xxcabas.bean.Programa
import br.com.bratevan.xxcabas.interfaces.VerificaColor
import br.com.bratevan.xxcabas.model.DBAdapter
import br.com.bratevan.xxcabas.model.NotasAdapter

import com.google.firebase.analytics.FirebaseAnalytics

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Notas_fragment : Fragment(), AdapterView.OnItemClickListener {

    private var expositor: Expositor? = null
    private var programa: Programa? = null
    private var nomeExpAtiv: String? = null
    private var listaNotasTab: ArrayList<Nota>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.tabela_fragment, container, false)

        // Throws if the fragment is not attached, since the activity is force-unwrapped.
        val activity = getActivity()!!

        // The host must be an AtividadePrincipal with a non-null mDrawerToggle, otherwise the cast
        // or the unwraps fail.
        val tela = getActivity() as AtividadePrincipal?
        val mDrawerToggle = tela!!.mDrawerToggle
        mDrawerToggle!!.setDrawerIndicatorEnabled(false)
        // Without this, onPrepareOptionsMenu and onOptionsItemSelected below are never called for
        // this fragment.
        setHasOptionsMenu(true)

        val context: Context = activity

        FirebaseAnalytics.getInstance(context).setCurrentScreen(getActivity() as AtividadePrincipal, activity.resources.getString(R.string.Minhasanotações), "atividadeprincipal")


        // arguments must be non-null. "expo" is checked first, so if both keys are present the
        // expositor wins and programa stays null.
        if (arguments!!.getParcelable<Parcelable>("expo") != null)
        {

            expositor = arguments!!.getParcelable<Expositor>("expo")
            // Builds id and name joined by a dash, so an expositor with id 7 gives "7-" followed
            // by its empresa.
            nomeExpAtiv = if (expositor == null) "" else "" + expositor!!.id + "-" + expositor!!.empresa
        } else {
            if (arguments!!.getParcelable<Parcelable>("prg") != null)
            {
                programa = arguments!!.getParcelable<Programa>("prg")
                nomeExpAtiv = if (programa == null) "" else "" + programa!!.id + "-" + programa!!.titulo
            }
        }

        if (nomeExpAtiv == null) nomeExpAtiv = ""



        // Created even when the database returns no notes, so the adapter always gets a list,
        // possibly empty.
        listaNotasTab = ArrayList()

        val listaAux = ArrayList<Nota>()

        val listaInicialNotas = DBAdapter(context).buscarTodasNotas()

        if (listaInicialNotas.isNotEmpty()) {

            val listViewNotas = v.findViewById<ListView>(R.id.listViewTabela)

            val params = listViewNotas.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(0, 2, 0, 0)

            //colocando notas de programação ordenadas por dia e hora
            for (element in listaInicialNotas)
                // Matching is by exact string, so a note whose tipo is none of the three values
                // used here never appears in the list.
                if (element.tipo == "Programação")
                    listaAux.add(element)

            // Final order is all Programação notes, then Expositores, then Outras anotações, each
            // group sorted on its own.
            ordenarListaNotasTabela(listaAux)
            listaNotasTab!!.addAll(listaAux)
            // The helper list is reused for the next group, so it must be emptied before
            // refilling.
            listaAux.clear()

            //colocando notas de expositores ordenadas por dia e hora
            for (element in listaInicialNotas)
                if (element.tipo == "Expositores")
                    listaAux.add(element)

            ordenarListaNotasTabela(listaAux)
            listaNotasTab!!.addAll(listaAux)
            listaAux.clear()

            //colocando notas de outros tipos ordenadas por dia e hora
            for (element in listaInicialNotas)
                if (element.tipo == "Outras anotações")
                    listaAux.add(element)

            ordenarListaNotasTabela(listaAux)
            listaNotasTab!!.addAll(listaAux)
        }



        val notasAdapter = NotasAdapter(context, listaNotasTab!!)

        val listViewNotas = v.findViewById<ListView>(R.id.listViewTabela)
        listViewNotas.adapter = notasAdapter

        // Viewing a note from the adapter takes the same path as a row tap. The empty-list
        // callback does nothing here.
        notasAdapter.setListener(object : NotasAdapter.NotasAdapterDelegate{
            override fun onVerNotaClick(nota: Nota) {
                irParaNotasEscreverFragment(nota)
            }
            override fun onListaNotasEmpty() {
            }

        })

        listViewNotas.onItemClickListener = this

        listViewNotas.dividerHeight = 0

        tela.setTitle(activity.resources.getString(R.string.Minhasanotações))

        v.setBackgroundColor(VerificaColor().getColor(context, R.color.branco))



        return v
    }

    /**
     * Sorts newest first by parsing data and hora together as "dd/MM/yyyy HH:mm:ss" and comparing
     * the second note's time to the first's. A note from a later day therefore sorts ahead of one
     * from an earlier day. If either note fails to parse, the comparison returns 0, so unparseable
     * notes count as equal to any other.
     */
    private fun ordenarListaNotasTabela(listaAux: ArrayList<Nota>){
        // mais recentes primeiro
        listaAux.sortWith(Comparator { obj, compareNota ->
            val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())
            val dataComHoraNota: Date?
            dataComHoraNota = try {
                simpleDateFormat.parse(obj.data + " " + obj.hora)
            } catch (e: ParseException) {
                e.printStackTrace()
                return@Comparator 0
            }
            val dataComHoraCompare: Date? = try {
                simpleDateFormat.parse(compareNota.data + " " + compareNota.hora)
            } catch (e: ParseException) {
                e.printStackTrace()
                null
            }
            dataComHoraCompare?.compareTo(dataComHoraNota) ?: 0
        })
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)

        // Hides every item except index 2. With fewer than three items all are hidden, and an
        // empty menu makes the range 0..-1, which runs no iterations.
        for(i in 0..(menu!!.size()-1))
        {
            if(i != 2)    // mantém visível apenas o terceiro item
            {
                val mi = menu.getItem(i)
                mi.isVisible = false
            }
        }

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item!!.itemId)
        {
            // Passing null opens the editor for a new note instead of an existing one.
            R.id.menu_adicionarNota -> { irParaNotasEscreverFragment(null) }
        }
        // The super result is returned even after handling the add item.
        return super.onOptionsItemSelected(item)
    }

    override fun onItemClick(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {

        val notaSelecionada = listaNotasTab!![position]

        irParaNotasEscreverFragment(notaSelecionada)
    }


    private fun irParaNotasEscreverFragment(notaSelecionada: Nota?) {

        val args = Bundle()
        // A selected note takes precedence. Otherwise the expositor or programa that opened this
        // screen is forwarded, and with neither argument the editor gets an empty bundle.
        if (notaSelecionada != null) {
            args.putParcelable("nota", notaSelecionada) // passando nota selecionada
        }
        else
        {
            if (arguments!!.getParcelable<Parcelable>("expo") != null)
                args.putParcelable("expo", expositor) // passando expositor da tela anterior
            else if (arguments!!.getParcelable<Parcelable>("prg") != null)
                args.putParcelable("prg", programa) // passando programa selecionado quando foi em adicionar
        }

        val notas_escrever_fragment = Notas_Escrever_fragment()
        notas_escrever_fragment.arguments = args

        // navegando para notas_escrever_fragment
        val fragmentManager = activity!!.supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.frame_container, notas_escrever_fragment, "notas_escrever")
        // Adding to the back stack lets Back return to this list, which runs onCreateView again
        // and reloads the notes from the database.
        fragmentTransaction.addToBackStack("notas_escrever")
        fragmentTransaction.commit()

    }


}
