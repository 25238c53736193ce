/*
 * Backs a list of Programa rows with two cell layouts: one for rows with neither a room nor an
 * activity type, and a richer one with room, reminder marker, like button and, in meuevento mode,
 * date section headers. getView binds a row from listaProgTabela, checking favorite and liked
 * state in DBAdapter. filtrarCategoria rebuilds the shown list from the full schedule in
 * MeuSingleton by activity type and room; pesquisar runs that filter first and then narrows it by
 * accent-free text. Both write their result back to MeuSingleton, and like clicks stay blocked
 * until liberarBotaoCurtir is called.
 */
package br.com.bratevan.xxcabas.model

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Programa
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.interfaces.VerificaColor
import br.com.bratevan.xxcabas.interfaces.VerificaDrawable

import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Locale

class ProgramaAdapter (context: Context, private var listaProgTabela: ArrayList<Programa>,
                       private var subativ : Boolean, private var meuevento : Boolean, private var popuppales : Boolean) : BaseAdapter(){

    /**
     * Receives filter results and like clicks; setListener must be called before a like click or a
     * filter that is not part of a search, because both use listener!!.
     */
    private var listener : ProgramaAdapterDelegate? = null

    /**
     * True only while pesquisar runs filtrarCategoria, so that filtering does not also report
     * through filtrou.
     */
    private var pesquisando = false

    /**
     * Read for every bound row to know whether an activity is a favorite or is liked.
     */
    private var datasource : DBAdapter

    /*
    ** Controla o click no botão de like para não dar vários clicks
     */
    private var podeClicarCurtir : Boolean

    private val context : Context
    /**
     * Full, unfiltered schedule that every filter starts from; it is replaced by the MeuSingleton
     * list whenever that list is not empty.
     */
    private var programacaoTodas : ArrayList<Programa>?


    interface ProgramaAdapterDelegate {
        // Called with a copy of the category-filtered list, but never during pesquisar.
        fun filtrou(lista : ArrayList<Programa>)

        // Receives the heart button, the activity id and the like layout so the caller can update
        // them; the caller must then call liberarBotaoCurtir.
        fun clicouBotaoCurtidas(imageButton : ImageButton, idatividade : String, layoutCurtida : ConstraintLayout)
    }


    fun setListener(listener: ProgramaAdapterDelegate) {
        this.listener = listener
    }

    /**
     * Takes a snapshot of the singleton's schedule at construction; an empty or null list leaves
     * programacaoTodas empty until filtrarCategoria finds data.
     */
    init {
        datasource = DBAdapter(context)
        programacaoTodas = ArrayList<Programa>()
        podeClicarCurtir = true

        if(MeuSingleton.instance.listProgramacaoTabela != null)
            programacaoTodas!!.addAll(MeuSingleton.instance.listProgramacaoTabela!!)

        this.context = context
    }


    /**
     * Layout 0 uses the ids ending in 1 for its five shared views; the room, reminder, like and
     * section views are nullable because getView only touches them for type 1.
     */
    class ViewHolder(view: View, typecell : Int) {
        val tvCurtidas : TextView?
        val btcoracao : ImageButton?
        val layoutCurtidas : ConstraintLayout?

        val tvSecao : TextView?

        val tvHorario : TextView
        val icSala: ImageView?
        val ivLembrar : ImageView?
        val tvSala: TextView?
        val tvTitulo: TextView
        val viewCor: View
        val viewTop: View
        val viewBottom: View

        init {
            tvTitulo = if(typecell == 0) view.findViewById(R.id.tvTitulo1) else view.findViewById(R.id.tvTitulo)
            viewCor = if(typecell == 0) view.findViewById(R.id.viewCor1) else view.findViewById(R.id.viewCor)
            viewTop = if(typecell == 0) view.findViewById(R.id.viewtop1) else view.findViewById(R.id.viewtop)
            viewBottom = if(typecell == 0) view.findViewById(R.id.viewbottom1) else view.findViewById(R.id.viewbottom)
            tvHorario = if(typecell == 0) view.findViewById(R.id.tvHorario1) else view.findViewById(R.id.tvHorario)

            icSala = view.findViewById(R.id.icSala)
            ivLembrar = view.findViewById(R.id.ivLembrar)
            tvSala = view.findViewById(R.id.tvSala)

            btcoracao = view.findViewById(R.id.btCoracao)
            tvCurtidas = view.findViewById(R.id.tvCurtidas)
            layoutCurtidas = view.findViewById(R.id.layoutBotaoCurtir)

            tvSecao = view.findViewById(R.id.tvsecao)
        }
    }

    /**
     * Result of the last category filter, which pesquisar searches in so that text results always
     * respect the active categories.
     */
    private val programacaoExibidos=  ArrayList<Programa>()

    override fun getCount(): Int {
        return listaProgTabela.size
    }

    override fun getItem(i: Int): Any {
       return listaProgTabela[i]
    }

    override fun getItemId(i: Int): Long {
       return 0
    }

    /**
     * Created while the constructor runs, from the constructor's context parameter.
     */
    private val inflater : LayoutInflater = LayoutInflater.from(context)

    override fun getViewTypeCount(): Int {
        return 2
    }

    /**
     * Type 0 only when both sala and tipoatividade are empty; either field being null throws here.
     */
    override fun getItemViewType(position: Int): Int {
        val objProg = this.getItem(position) as Programa
        if(objProg.sala!!.isEmpty() && objProg.tipoatividade!!.isEmpty())
            return 0

        return 1
    }

    /**
     * Keeps the given list itself, so later filters and searches clear and refill the caller's
     * list.
     */
    fun atualizaAdapter(lista: ArrayList<Programa>){
        listaProgTabela = lista
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
        var convertView = convertView

        val typeCell = this.getItemViewType(position)

        if (convertView == null) {
            convertView = if (typeCell == 0)
                inflater.inflate(R.layout.programa_item1, viewGroup, false)
            else
                inflater.inflate(R.layout.programa_item, viewGroup, false)
        }

        // The recycled view keeps its holder in its tag; with two view types declared, the
        // recycled view has the same layout as typeCell.
        var holder : ViewHolder? = convertView!!.tag as? ViewHolder
        if(holder == null)
            holder = ViewHolder(convertView, typeCell)

        convertView.tag = holder

        val objProg = this.getItem(position) as Programa

        // An empty color falls back to gray, and a value without '#' gets one, so "ff0000" becomes
        // "#ff0000" before parsing.
        var cor = if(objProg.cor!!.isNotEmpty()) objProg.cor else "#c5c5c5"

        if(!cor!!.contains("#"))
            cor = "#$cor"

        holder.viewCor.setBackgroundColor(Color.parseColor(cor))

        holder.tvTitulo.text = if(!this.subativ) objProg.titulo else objProg.subtitulo
        // Each space in the time text becomes a line break, so two times separated by a space show
        // on two lines.
        holder.tvHorario.text = if(!this.subativ) objProg.horario!!.replace(" ", "\n") else objProg.subhorario!!.replace(" ", "\n")

        // altura do viewTop:
        var params = holder.viewTop.layoutParams as ViewGroup.MarginLayoutParams

        // Only the first row of the plain list gets a 7dp top gap; every other row, and every row
        // in meuevento or popup mode, gets a 1-pixel line.
        params.height = if (position == 0 && !meuevento && !popuppales) ClasseApoio(context).dipToPixels(7f).toInt() else 1
        holder.viewTop.layoutParams = params

        // seletor do fundo da listagem (branco, ou cinza, dependendo do parâmetro @popuppales)
        val d = VerificaDrawable()
        // Set on every bind, so a recycled view always matches the current popuppales mode.
        convertView.background = d.getDrawable(context, if(popuppales) R.drawable.listas_selectorcinza_fundocinzapale else R.drawable.listas_selectorcinza_fundobranco)


        holder.viewBottom.setBackgroundColor(if(popuppales) VerificaColor().getColor(context, R.color.branco) else VerificaColor().getColor(context, R.color.cinzaPale_grey))
        holder.viewTop.setBackgroundColor(if(popuppales) VerificaColor().getColor(context, R.color.branco) else VerificaColor().getColor(context, R.color.cinzaPale_grey))

        if(typeCell == 1){
            holder.tvSala!!.text = objProg.sala
            // INVISIBLE rather than GONE keeps the room's space in the layout when there is no
            // room.
            holder.tvSala?.visibility = if(objProg.sala!!.isEmpty()) View.INVISIBLE else View.VISIBLE
            holder.icSala!!.visibility = if(objProg.sala!!.isEmpty()) View.INVISIBLE else View.VISIBLE

            holder.ivLembrar!!.visibility = if(datasource.atividadeEhFavorita(objProg.id!!)) View.VISIBLE else View.GONE

            if(meuevento){
                // Date headers: dia and mesAno are joined as day/month/year, parsed, and formatted
                // day-first for Portuguese and month-first otherwise.
                val idioma = Locale.getDefault().language
                // pt: dd/MM/yyyy, demais idiomas: MM/dd/yyyy
                val formato = if(idioma.contains("pt")) "dd/MM/yyyy" else "MM/dd/yyyy"

                val ssf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                val formatoBR = SimpleDateFormat(formato, Locale.getDefault())

                val dataAtual = ssf.parse("${objProg.dia}/${objProg.mesAno}")
                val sdfFinal = formatoBR.format(dataAtual)

                // A header shows on the first row and wherever the formatted date differs from the
                // previous row's, which groups rows by day as long as the list is ordered by date.
                if (position == 0) {
                    holder.tvSecao!!.text = sdfFinal
                    holder.tvSecao!!.visibility = View.VISIBLE
                } else {
                    val objProgAnterior = this.getItem(position - 1) as Programa
                    val sdfFinalAnterior = formatoBR.format(ssf.parse("${objProgAnterior.dia}/${objProgAnterior.mesAno}"))
                    if (sdfFinalAnterior != sdfFinal) {
                        holder.tvSecao!!.text = sdfFinal
                        holder.tvSecao!!.visibility = View.VISIBLE
                    } else {
                        holder.tvSecao!!.visibility = View.GONE
                    }
                }
            }

            // se for popup de pales ou meuevento, não exibi o botão de curtir.
            if (popuppales || meuevento) {
                holder.layoutCurtidas!!.visibility = View.GONE
            }

            var curtidas = objProg.curtidas
            // Counts longer than three characters are shortened by ClasseApoio, so "1234" is
            // rounded while "999" is shown as is.
            if (curtidas!!.length > 3)
                curtidas = ClasseApoio(context).arredondarNumero4Digitos(curtidas)

            holder.tvCurtidas!!.text = curtidas

            // Liked state comes from the local database, and the count turns red when liked and
            // gray otherwise.
            holder.btcoracao!!.isSelected = datasource.atividadeEstaCurtida(objProg.id!!)
            holder.tvCurtidas!!.setTextColor(if(holder.btcoracao!!.isSelected) Color.parseColor("#f15243") else Color.parseColor("#9b9b9b"))

            // The activity id is stored in both tags so handlers can tell which activity a view
            // belongs to.
            holder.layoutCurtidas!!.tag = objProg.id!!
            holder.btcoracao!!.tag = objProg.id!!

            holder.layoutCurtidas!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // One flag guards every row: after one click, all like clicks are ignored
                    // until liberarBotaoCurtir runs.
                    if(podeClicarCurtir) {
                        podeClicarCurtir = false
                        listener!!.clicouBotaoCurtidas(holder.btcoracao!!, objProg.id!!, holder.layoutCurtidas!!)
                    }
                }
            })

        }


        return convertView
    }

    /**
     * Must be called once the like request is done; otherwise no later like click reaches the
     * listener.
     */
    fun liberarBotaoCurtir() {
        this.podeClicarCurtir = true
    }


    /**
     * Category filters run first into programacaoExibidos, with pesquisando set so filtrou is not
     * called, and the text search then works on that result.
     */
    fun pesquisar(chartext: String, listaAtivFiltro: ArrayList<String>, listaSalaFiltro: ArrayList<String>): Boolean {
        this.pesquisando = true

        filtrarCategoria(listaAtivFiltro, listaSalaFiltro)

        this.pesquisando = false

        val charText = chartext.toLowerCase(Locale.getDefault())
        listaProgTabela.clear()

        if (charText.isEmpty()) {
            listaProgTabela.addAll(programacaoExibidos)
        } else {

            for (objProg in programacaoExibidos) {

                // Title, type, room and query are all stripped of accents and lowercased, so the
                // query "sessao" matches "Sessão".
                val nome = removerAcentos(objProg.titulo).toLowerCase()
                val tipoAtividade = removerAcentos(objProg.tipoatividade).toLowerCase()
                val sala = removerAcentos(objProg.sala).toLowerCase()
                val text = removerAcentos(charText).toLowerCase()

                // A row is added once even when several fields match, and results keep the order
                // of programacaoExibidos.
                if (nome.contains(text) && !listaProgTabela.contains(objProg))
                    listaProgTabela.add(objProg)

                if (tipoAtividade.contains(text) && !listaProgTabela.contains(objProg))
                    listaProgTabela.add(objProg)

                if (sala.contains(text) && !listaProgTabela.contains(objProg))
                    listaProgTabela.add(objProg)

            }
        }

        MeuSingleton.instance.listProgsFiltradosOuBuscados = listaProgTabela

        // The refresh is posted to the main thread, so it runs after pesquisar returns.
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                notifyDataSetChanged()
            }
        })

        // True when at least one row matched; an empty query returns every row of the category
        // filter.
        return listaProgTabela.size != 0

    }

    /**
     * With both lists empty the full schedule is shown; otherwise a row must match one of the
     * activity types, when any are given, and one of the rooms, when any are given.
     */
    fun filtrarCategoria(listaAtivFiltro: ArrayList<String>, listaSalaFiltro: ArrayList<String>) {
        val listFinal = ArrayList<Programa>()
        programacaoExibidos.clear()

        if(MeuSingleton.instance.listProgramacaoTabela.size != 0)
            programacaoTodas = MeuSingleton.instance.listProgramacaoTabela

        if (listaAtivFiltro.isEmpty() && listaSalaFiltro.isEmpty()) {
            listFinal.addAll(programacaoTodas!!)
        } else {
            // aplicar filtro das 2 listas

            val listTipoAtivFiltrado = ArrayList<Programa>()

            // filtrar por categoria de atividade
            if (listaAtivFiltro.size > 0) {
                // Keeps schedule order; a type repeated in listaAtivFiltro adds the same row once
                // per repeat.
                for (objProg in programacaoTodas!!) {
                    for (catativ in listaAtivFiltro) {
                        if (objProg.tipoatividade == catativ) {
                            listTipoAtivFiltrado.add(objProg)
                        }
                    }
                }

                // filtrar por categoria de sala
                if (listaSalaFiltro.size > 0) {
                    // For example, types ["Palestra"] and rooms ["A"] keep only lectures in room
                    // A; contains stops a row from being added twice.
                    for (objProg in listTipoAtivFiltrado) {
                        for (catsala in listaSalaFiltro) {
                            if (objProg.sala == catsala && !listFinal.contains(objProg))
                                listFinal.add(objProg)
                        }
                    }
                } else {
                    // só não tem salas para filtrar... então é só retornar lista baseada na categoria das atividades
                    for (objProg in listTipoAtivFiltrado) {
                        // With no room filter the type matches are copied as they are, repeats
                        // included.
                        listFinal.add(objProg)
                    }
                }

            } else {
                // buscar atividades SOMENTE pela categoria de sala
                for (objProg in programacaoTodas!!) {
                    for (catsala in listaSalaFiltro) {
                        if (objProg.sala == catsala && !listFinal.contains(objProg))
                            listFinal.add(objProg)
                    }
                }
            }
        }

        // Clears and refills the list that getView reads, which after atualizaAdapter is the
        // caller's own list.
        listaProgTabela.clear()
        // adiciona data
        listaProgTabela.addAll(listFinal)

        // The copy keeps programacaoExibidos apart from listaProgTabela, which pesquisar then
        // clears and refills.
        val auxList = ArrayList<Programa>(listaProgTabela)
        programacaoExibidos.addAll(auxList)

        // salvando no MeuSingleton os filtros aplicados
        MeuSingleton.instance.listProgsFiltradosOuBuscados = if (!listaSalaFiltro.isEmpty() || !listaAtivFiltro.isEmpty()) auxList else null
        // setando em um objeto global (MeuSingleton) os dados referentes a tela da programação:
        MeuSingleton.instance.listProgramacaoTabela = programacaoTodas

        // Outside a search the listener gets the filtered copy; during pesquisar only the final
        // search result is stored.
        if (!this.pesquisando)
            listener!!.filtrou(auxList)
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, and the regex deletes
     * those marks; a null string makes Normalizer throw.
     */
    private fun removerAcentos(string: String?): String {
        val nfdNormalizedString = Normalizer.normalize(string, Normalizer.Form.NFD)
        return Regex("\\p{InCombiningDiacriticalMarks}+").replace(nfdNormalizedString, "")
    }


}
