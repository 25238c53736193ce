/*
 * Shows a list of exhibitors with a logo, company, stand, alphabetical section headers and a
 * favourite toggle, and filters that list by product category and by search text. The adapter
 * edits the passed-in `expositores` list in place, so the caller's list always holds what is
 * currently shown. The full set is copied from `MeuSingleton` at construction. `filtrarCategoria`
 * rebuilds the shown list and the category snapshot `expositoresExibidos` from that full set, and
 * `pesquisar` then narrows the snapshot by text. Both write their result back to
 * `MeuSingleton.instance.listExibidos`.
 */
package br.com.bratevan.xxcabas.model

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Expositor
import br.com.bratevan.xxcabas.interfaces.VerificaDrawable
import com.squareup.picasso.Picasso
import java.text.Normalizer
import java.util.Locale

class ExpositorAdapter(private val context: Context, private val expositores: ArrayList<Expositor>, private val carregarImagem: Boolean?, private val meuevento: Boolean?) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Master copy that category filtering always starts from. It is filled only in `init`, so
     * exhibitors added to the singleton later are not seen.
     */
    private val expositoresTodos = ArrayList<Expositor>()
    private var pesquisando: Boolean = false
    /**
     * Result of the last category filter, kept so that a text search can be narrowed or reset
     * without filtering the category again.
     */
    private val expositoresExibidos = ArrayList<Expositor>()


    init {
        if (MeuSingleton.instance.listExpositoresTotais != null) {
            expositoresTodos.addAll(MeuSingleton.instance.listExpositoresTotais)
        }
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return expositores.size
    }

    override fun getItem(position: Int): Any {
        return expositores[position]
    }

    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
        var view = convertView

        if (view == null) {
            view = inflater.inflate(R.layout.expositor_item, viewGroup, false)
        }

        val viewHolder = view!!.tag as? ViewHolder ?: ViewHolder(view)
        view.tag = viewHolder

        val item = getItem(position) as Expositor

        viewHolder.tvEmpresa.text = item.empresa
        val text = context.resources.getString(R.string.Estande_) + " " + item.estande
        viewHolder.tvEstande.text = text

        // Putting the bordered placeholder back and cancelling any pending load keeps a recycled
        // row from showing the previous exhibitor's logo.
        viewHolder.ivLogo.setImageDrawable(VerificaDrawable().getDrawable(context, R.drawable.bordacinza6e_fundobranco))
        Picasso.get().cancelRequest(viewHolder.ivLogo)

        if (item.logotipo!!.isNotEmpty()) {
            Picasso.get().load(item.logotipo).error(VerificaDrawable().getDrawable(context, R.drawable.bordacinza6e_fundobranco)).into(viewHolder.ivLogo)
        }

        //HEADER DE SEÇÃO
        val expositor = expositores[position]
        // A row shows a header only when its first letter differs from the row above. For example,
        // "Alfa", "Azul", "Beta" get headers A, none, B.
        val atual = expositor.empresa!!.toUpperCase().firstOrNull()
        viewHolder.secao.visibility = View.VISIBLE
        if (position == 0) {
            viewHolder.tvSecao.text = expositor.empresa!!.take(1).toUpperCase()
        } else {
            val anterior: Char
            val expositorAnterior = getItem(position - 1) as Expositor
            if (expositorAnterior.empresa!! != "") {
                anterior = expositorAnterior.empresa!!.toUpperCase()[0]
                if (atual != anterior) {
                    viewHolder.tvSecao.text = expositor.empresa!!.take(1).toUpperCase()
                } else {
                    viewHolder.secao.visibility = View.GONE
                }
            } else {
                viewHolder.secao.visibility = View.GONE
            }
        }

        val datasource = DBAdapter(context)

        viewHolder.cbVisitar.tag = position
        // Each row reads the favourite state from the database, so the highlight survives
        // scrolling. A click flips the highlight at once and saves the change.
        viewHolder.cbVisitar.isSelected = datasource.expositorEhFavorito(item.id!!)
        viewHolder.cbVisitar.setOnClickListener { v ->
            v.isSelected = !v.isSelected
            datasource.clicouExpositorFavoritar(expositores[position].id!!)
        }

        return view
    }

    class ViewHolder(view: View) {
        val ivLogo: ImageView = view.findViewById<View>(R.id.imagemLogoExp) as ImageView
        val tvEstande: TextView = view.findViewById<View>(R.id.tvEstandeExp) as TextView
        val tvEmpresa: TextView = view.findViewById<View>(R.id.item_tvNomeExp) as TextView
        val cbVisitar: ImageButton = view.findViewById<View>(R.id.cbVisitar) as ImageButton
        val tvSecao: TextView = view.findViewById<View>(R.id.tvSecao) as TextView
        val secao: LinearLayout = view.findViewById<View>(R.id.section) as LinearLayout
    }

    /**
     * Reapplies `categoria` first, then keeps the exhibitors whose accent-free, lower-case company
     * name contains the text, or whose lower-case stand contains it. Empty text restores the whole
     * category. Returns false when nothing matches.
     */
    fun pesquisar(charText: String, categoria: String): Boolean {
        pesquisando = true
        filtrarCategoria(categoria)
        val text = removerAcentos(charText).toLowerCase(Locale.getDefault())
        expositores.clear()
        if (text.isEmpty()) {
            expositores.addAll(expositoresExibidos)
            pesquisando = false
        } else {
            for (expositor in expositoresExibidos) {
                if (removerAcentos(expositor.empresa!!).toLowerCase(Locale.getDefault()).contains(text)) {
                    expositores.add(expositor)
                }

                if (expositor.estande!! != "") {
                    if (expositor.estande!!.toLowerCase(Locale.getDefault()).contains(text)) {
                        // This check stops an exhibitor whose name and stand both match from being
                        // listed twice.
                        if (!expositores.contains(expositor)) {
                            expositores.add(expositor)
                        }
                    }
                }
            }
        }
        notifyDataSetChanged()
        val temResultado = expositores.size != 0
        MeuSingleton.instance.listExibidos = expositores
        return temResultado
    }

    fun filtrarCategoria(categoria: String) {
        expositores.clear()
        expositoresExibidos.clear()
        if (categoria == "Todos") {
            expositores.addAll(expositoresTodos)
        } else {
            for (expositor in expositoresTodos) {
                for (produto in expositor.produtos!!.split("[|]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
                    if (produto == categoria) {
                        expositores.add(expositor)
                    }
                }
            }
        }
        expositoresExibidos.addAll(expositores)
        MeuSingleton.instance.listExibidos = expositoresExibidos
        notifyDataSetChanged()
        MeuSingleton.instance.listExpositoresTotais = expositoresTodos
    }

    companion object {
        /**
         * NFD splits an accented letter into its base letter plus a combining mark, and the regex
         * then removes the marks, so "Café" becomes "Cafe" and matches a search for "cafe".
         */
        fun removerAcentos(string: String): String {
            val nfdNormalizedString = Normalizer.normalize(string, Normalizer.Form.NFD)
            return Regex("\\p{InCombiningDiacriticalMarks}+").replace(nfdNormalizedString, "")
        }
    }
}
