/*
 * Backs a list view of users, keeping a displayed list alongside a full list read from stored
 * JSON. getView draws each row with name, company, an initials badge, an optional photo, a letter
 * section header and a divider. pesquisar refills the displayed list by an accent-insensitive
 * match, then reports the result to the listener and to MeuSingleton. setListener must run before
 * rows are drawn or enabled, because it loads meuUsuario, which isEnabled and getView dereference
 * with !!.
 */
package br.com.bratevan.xxcabas.model

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.SearchView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.TextView
import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Usuario
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.interfaces.VerificaColor
import cn.gavinliu.android.lib.shapedimageview.ShapedImageView
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import java.text.Normalizer
import java.util.Locale

/**
 * A tabPosicao of 1 skips the initial ordering and shows no section headers. A true cincoconexoes
 * switches to the dark colour scheme and also hides headers.
 */
class UsuariosAdapter(context: Context,
                      listausuarios: ArrayList<Usuario>,
                      tabPosicao: Int, cincoconexoes: Boolean): BaseAdapter() {

    /**
     * Must be set before pesquisar runs, which dereferences it with !!.
     */
    internal var listener : UsuarioAdapterDelegate? = null
    internal val context: Context
    internal var listausuarios: ArrayList<Usuario>
    /**
     * True only while a non-empty query is filtering. It hides section headers and stops dividers
     * from being hidden between letter groups.
     */
    var pesquisando: Boolean? = null
    internal var datasource: DBAdapter
    /**
     * Source list for searches, reloaded on every pesquisar call from either the stored JSON or
     * the favourites.
     */
    private var todosUsuarios: ArrayList<Usuario>
    internal var tabPosicao: Int
    internal var cincoconexoes: Boolean? = null
    private val inflater: LayoutInflater
    /**
     * Logged-in user, set only in setListener and used to treat the user's own row differently.
     */
    private var meuUsuario: Usuario? = null

    init{
        this.context = context
        this.listausuarios = listausuarios
        pesquisando = false
        datasource = DBAdapter(this.context)
        // The list passed in is reordered in place, so the caller's list object is changed too.
        if(tabPosicao != 1 && !cincoconexoes)
            ClasseApoio(this.context).colocarEmOrdemAlfabeticaUsuarios(this.listausuarios)

        // Takes element 1 of the buscarJson result and parses it into the full user list.
        todosUsuarios = ClasseApoio(this.context).listarUsuarios(datasource.buscarJson("Usuarios").get(1), false)
        ClasseApoio(this.context).colocarEmOrdemAlfabeticaUsuarios(todosUsuarios)
        this.tabPosicao = tabPosicao
        this.cincoconexoes = cincoconexoes
        inflater = LayoutInflater.from(this.context)
    }

    fun setListener(listener: UsuarioAdapterDelegate) {
        this.listener = listener

        meuUsuario = datasource.buscarUsuario(ClasseApoio(context).idDeLogin())
    }

    override fun getCount(): Int {
        return listausuarios.count()
    }

    override fun getItem(position: Int): Any {
        return this.listausuarios[position]
    }

    override fun getItemId(position: Int): Long {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L
    }

    override fun isEnabled(position: Int): Boolean {
        // The logged-in user's own row cannot be clicked.
        return meuUsuario!!.id != (getItem(position) as Usuario).id
    }

    fun atualizar(lista: ArrayList<Usuario>, tab: Int) {
        tabPosicao = tab
        if (lista.count() > 0) {
            // Copying keeps later in-place changes, such as the clear in pesquisar, off the
            // caller's list.
            listausuarios = ArrayList(lista)

            if (tabPosicao != 1)
                ClasseApoio(context).colocarEmOrdemAlfabeticaUsuarios(listausuarios)
        } else listausuarios = ArrayList()

        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {

        val v = convertView ?: inflater.inflate(R.layout.usuarios_conexoes_item, viewGroup, false)

        // The holder is cached in the view tag, so recycled rows skip the findViewById lookups.
        val holder = (v.tag as? ViewHolder) ?: ViewHolder(v)

        v.tag = holder

        val cliente = getItem(position) as Usuario

        holder.tvNomeUsuario.text = cliente.nome
        holder.tvNomeUsuario.setTextColor(VerificaColor().getColor(context, if (this.cincoconexoes!!) R.color.branco else R.color.corFundo))
        holder.tvEmpresaUsuario.text = cliente.empresa
        holder.tvEmpresaUsuario.setTextColor(VerificaColor().getColor(context, if (this.cincoconexoes!!) R.color.branco else R.color.corFundo))

        // A row with an empty company collapses that line instead of leaving a blank gap.
        holder.tvEmpresaUsuario.visibility = if (holder.tvEmpresaUsuario.text.length == 0) View.GONE else View.VISIBLE

        // mutate() gives this row its own drawable state, so tinting one badge does not recolour
        // badges in other rows.
        val drawable = ContextCompat.getDrawable(context, R.drawable.borda_arredondada_azul_50)!!.mutate() as LayerDrawable
        val shape = drawable.findDrawableByLayerId(R.id.shape) as GradientDrawable
        // corLabel must be a colour string Color.parseColor accepts, such as "#1E88E5", or this
        // throws.
        shape.setColor(Color.parseColor(cliente.corLabel))

        holder.tvIniciaisNome.setBackground(drawable)

        val iniciais: String

        // Trimmed name split on single spaces: "Ana Maria Silva" gives "AS" (first and last word),
        // and "Ana" gives "A".
        if (cliente.nome!!.trim().split(" ").size > 1) {
            iniciais = "${cliente.nome!!.trim().split(" ")[0].first()}${cliente.nome!!.trim().split(" ")[cliente.nome!!.trim().split(" ").lastIndex].first()}"
        } else {
            iniciais = "${cliente.nome!!.trim().split(" ")[0].first()}"
        }

        holder.tvIniciaisNome.text = iniciais

        // A recycled row may still have a pending load for its previous user. Cancelling it stops
        // that image from landing on this row.
        Picasso.get().cancelRequest(holder.ivUsuario)

        if (cliente.foto!!.isNotEmpty()) {
            holder.ivUsuario.visibility = View.VISIBLE
            // NO_CACHE skips Picasso's memory cache, so the photo is fetched again each time the
            // row is bound.
            Picasso.get().load(cliente.foto).memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.ivUsuario)
        } else holder.ivUsuario.visibility = View.INVISIBLE

        v.setBackgroundColor(if (cincoconexoes!!) VerificaColor().getColor(context, R.color.corFundo) else Color.WHITE)

        // The section key is the first character, upper-cased, of the name with all spaces
        // removed.
        val currentChar = listausuarios[position].nome.toString().replace(" ", "")

        // Tab 1 shows every row with a divider and no headers.
        if (tabPosicao == 1) {
            holder.secao.visibility = View.GONE
            holder.linha.visibility = View.VISIBLE
        } else {
            if (this.cincoconexoes == false) {
                if (currentChar.length > 0) {
                    holder.linha.visibility = View.VISIBLE

                    val initial = currentChar.toUpperCase()[0]

                    // The first row always opens a section, unless a search is active.
                    if (position == 0) {
                        setSection(holder.secao, initial)
                    } else {
                        // - Get the previous element
                        val prevItem = getItem(position - 1) as Usuario

                        val previousChar = prevItem.nome!!.replace(" ", "")

                        if (previousChar.length > 0) {
                            // - Get the initial of the previous element
                            val prevItemInitial = previousChar.toUpperCase()[0]


                            // - If the previous item is in another section
                            if (initial != prevItemInitial) {
                                setSection(holder.secao, initial)
                            } else {
                                holder.secao.visibility = View.GONE
                            }
                        } else {
                            holder.secao.visibility = View.GONE
                        }

                    }


                    // Hides the divider on the last row of a letter group, unless searching. With
                    // "Ana", "Bruno", row 0 loses its line. The final row of the list keeps its
                    // line.
                    if (((position + 1) <= listausuarios.size - 1)) {
                        val nomeProximo = listausuarios[(position + 1)].nome!!.toUpperCase()
                        val nextItemInitial = nomeProximo[0]

                        if (nextItemInitial != initial) {
                            if (pesquisando == false)
                                holder.linha.visibility = View.GONE
                        }
                    }


                } else holder.secao.visibility = View.VISIBLE
            } else {
                holder.secao.visibility = View.GONE
            }
        }

        // The user's own row gets no options button.
        if (meuUsuario!!.id == cliente.id)
            holder.btn3dots.visibility = View.GONE
        else {
            holder.btn3dots.visibility = View.VISIBLE
            // The button's tag holds the row position for the click handler.
            holder.btn3dots.tag = position
            holder.btn3dots.setOnClickListener(AbrirPopupUsuario(this, cliente))
        }

        return v
    }

    /**
     * Sets the header letter and shows the header only while no search is active.
     */
    private fun setSection(secao: ConstraintLayout, charText: Char) {
        val tvSecao = secao.findViewById<TextView>(R.id.tvSecao)

        tvSecao.text = charText.toString()

        secao.visibility = if (pesquisando!!) View.GONE else View.VISIBLE
    }

    /**
     * NFD splits an accented letter into a base letter plus a combining mark, and the regex drops
     * the marks: "José" becomes "Jose".
     */
    private fun removerAcentos(string: String?): String {
        return Normalizer.normalize(string, Normalizer.Form.NFD).replace("\\p{InCombiningDiacriticalMarks}+".toRegex(), "")
    }

    /**
     * Returns false when the search is closed or nothing matches, and true otherwise.
     */
    fun pesquisar(charText: String, booleanListaSug: Boolean, fechouBotao: Boolean, searchView: SearchView): Boolean {
        var hasMatch = true



        // Closing sends null to the listener and collapses the search view. The displayed list and
        // pesquisando stay as they were.
        if (fechouBotao) {
            listener!!.pesquisando(null)
            searchView.onActionViewCollapsed()
            return false
        }

        // Favourites are searched when booleanListaSug is true, and all stored users otherwise.
        todosUsuarios = if (booleanListaSug) { /* - Pesquisa de favoritar */
            datasource.listarTodosVisitantesFavoritados()
        } else /* - Pesquisa de usuarios */
            ClasseApoio(context).listarUsuarios(datasource.buscarJson("Usuarios").get(1), false)

        pesquisando = true

        // The query gets the same normalisation as each field: "JOSÉ" becomes "jose".
        val charText = removerAcentos(charText).toLowerCase(Locale.getDefault())



        // Clears the adapter's current list object in place, which any other holder of that same
        // object will see.
        listausuarios!!.clear()

        // An empty query restores the whole source list and ends search mode, so headers return.
        if (charText.length == 0) {

            listausuarios!!.addAll(todosUsuarios)
            pesquisando = false
        } else {
            for (usuario in todosUsuarios) {
                var nomeSemAcento = removerAcentos(usuario.nome)
                var empresaSemAcento = removerAcentos(usuario.empresa)
                var cargoSemAcento = removerAcentos(usuario.cargo)

                // Name, then company, then cargo are checked. The else-if chain adds each user at
                // most once.
                if (nomeSemAcento.toLowerCase(Locale.getDefault()).contains(charText)) {
                    listausuarios!!.add(usuario)
                } else if (empresaSemAcento.toLowerCase(Locale.getDefault()).contains(charText)) {
                    listausuarios!!.add(usuario)
                } else if (cargoSemAcento.toLowerCase(Locale.getDefault()).contains(charText)) {
                    listausuarios!!.add(usuario)
                }
            }

        }
        // The results are ordered before notifying, so the letter headers group correctly.
        ClasseApoio(context).colocarEmOrdemAlfabeticaUsuarios(listausuarios)
        notifyDataSetChanged()

        if (listausuarios!!.count() == 0)
            hasMatch = false

        listener!!.pesquisando(listausuarios)

        // The singleton gets this same list object, not a copy. A later pesquisar clears and
        // refills it, unless atualizar has replaced the adapter's list first.
        MeuSingleton.instance.listaUsuariosPesquisa = listausuarios

        return hasMatch
    }

    /**
     * Holds the row's child views, found once per inflated layout.
     */
    class ViewHolder(view: View) {
        val tvNomeUsuario: TextView
        val tvEmpresaUsuario: TextView
        val tvIniciaisNome: TextView
        val ivUsuario: ShapedImageView
        val secao: ConstraintLayout
        val tvsecao: TextView
        val linha: View
        val btn3dots: ImageButton

        init {
            tvNomeUsuario = view.findViewById(R.id.item_tvNomeUsuario)
            tvEmpresaUsuario = view.findViewById(R.id.item_tvEmpresaUsuario)
            ivUsuario = view.findViewById(R.id.item_ivFoto)
            secao = view.findViewById(R.id.section)
            tvsecao = view.findViewById(R.id.tvSecao)
            linha = view.findViewById(R.id.linha)
            btn3dots = view.findViewById(R.id.tresdots)
            tvIniciaisNome = view.findViewById(R.id.tvIniciaisNome)
        }
    }

    /**
     * pesquisar calls pesquisando with the filtered list, or with null when the search is closed.
     */
    interface UsuarioAdapterDelegate {
        fun pesquisando(usuarios: ArrayList<Usuario>?)

        fun onListUsuariosFav(isEmpty: Boolean)

        fun onSaveContactClick(usuario: Usuario)

        fun atualizarLista(lista: ArrayList<Usuario>)

        fun onVerPerfilClick(usuario: Usuario, tabPosicao: Int)
    }
}
