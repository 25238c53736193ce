/*
 * Binds a list of Nota objects to list rows grouped by tipo. Each row shows a date formatted for
 * the device language, a name suffix and the note text. A colored section header appears when the
 * row's tipo differs from the previous row's, and the divider is hidden on the last row of each
 * group, so grouping only looks right if the list is already ordered by tipo. A three-dots button
 * opens a popup: delete removes the note from the database and the list, and view hands the note
 * to the delegate. Both popup actions dereference the delegate with !!, so setListener must be
 * called before any popup button is tapped.
 */
package br.com.bratevan.xxcabas.model

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Nota
import br.com.bratevan.xxcabas.interfaces.ClasseApoio

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

class NotasAdapter
    /**
     * The delete action calls remove on this same list object, so the list the caller passed in
     * shrinks as well.
     */
    constructor(private val context: Context, private var listaNotas: ArrayList<Nota>) : BaseAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    // Stays null until setListener is called; the popup buttons assume it has been set.
    private var listener: NotasAdapterDelegate? = null

    interface NotasAdapterDelegate {
        fun onVerNotaClick(nota: Nota)
        fun onListaNotasEmpty()
    }

    fun setListener(listener: NotasAdapterDelegate){
        this.listener = listener
    }

    override fun getCount(): Int {
        return listaNotas.size
    }

    override fun getItem(position: Int): Any {
        return listaNotas[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {

        var convertView = convertView

        val holder: ViewHolder

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.notas_item, viewGroup, false)
        }

        // Otimiza a utilização do ViewHolder
        if (convertView!!.tag is ViewHolder) {
            // A recycled row already carries its ViewHolder in its tag, so the view lookups run
            // only once per inflated row.
            holder = convertView.tag as ViewHolder
        } else {
            holder = ViewHolder(convertView)
        }

        convertView.tag = holder

        // Pega a respectiva célula
        val itemNota = getItem(position) as Nota
        val locale = Locale.getDefault()
        val idioma = locale.language
        val padraoData: String
        var tipo = itemNota.tipo
        var indice = 0

        // Any language code containing "pt" shows the day first; all others show the month first.
        // For example, day 5 of month 3 shows as 05/03 in Portuguese and 03/05 otherwise.
        if (idioma.contains("pt")) {
            padraoData = "dd/MM/yyyy"
        } else
        {
            padraoData = "MM/dd/yyyy"
        }

        // Stored data and hora are always parsed as day/month/year and 24-hour time, whatever the
        // locale; parse throws ParseException if the stored text does not match.
        val dateFormater = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())
        val dateFormat = SimpleDateFormat(padraoData, Locale.getDefault())
        val dataHora = "${itemNota.data} ${itemNota.hora}"
        val date = dateFormater.parse(dataHora)

        holder.tvData.text = dateFormat.format(date)


        // Keeps only the text after the last hyphen, so "A-B-C" shows "C". A name with no hyphen
        // is shown whole, and an empty name hides the view.
        holder.tvNomeExpPrg.text = itemNota.nomeExpAtiv.substringAfterLast("-")
        holder.tvNomeExpPrg.visibility = if (itemNota.nomeExpAtiv.isEmpty()) View.GONE else View.VISIBLE
        holder.tvTexto.text = itemNota.texto


        // Translates the label and picks the header color index: 2 for Expositores, 1 for
        // Programação, and the default 0 otherwise. Unmatched tipo values keep their raw text.
        when (tipo){
            "Expositores" -> {
                tipo = context.resources.getString(R.string.Expositores)
                indice = 2
            }
            "Programação" -> {
                tipo = context.resources.getString(R.string.Programação)
                indice = 1
            }
            "Outras anotações" ->{
                tipo = context.resources.getString(R.string.Outrasanotacoes)
            }
        }

        // Reset on every bind because a recycled row may still have the divider hidden from an
        // earlier position.
        holder.linha.visibility = View.VISIBLE

        if (position == 0) {
            holder.secao.visibility = View.VISIBLE
            setSecao(holder.secao, tipo, indice)
        } else {
            val itemNotaAnterior = getItem(position-1) as Nota
            val itemPrgAnterior = itemNotaAnterior.tipo

            // Compares the raw stored tipo values, not the translated labels, to decide whether
            // this row starts a new group.
            if (listaNotas[position].tipo != itemPrgAnterior) {
                holder.secao.visibility = View.VISIBLE
                setSecao(holder.secao, tipo, indice)
            }
            else {
                holder.secao.visibility = View.GONE
            }
        }

        val proximo = position + 1

        // The divider is hidden only when the next row belongs to another group; the final row has
        // no next row, so it keeps its divider.
        if (proximo <= listaNotas.size - 1)
            if (listaNotas[proximo].tipo!! != itemNota.tipo)
                holder.linha.visibility = View.GONE



            // Exibe menu da nota
        holder.btn3dots.tag = position
        // A new listener is set on every bind, so a recycled button acts on the note currently
        // shown, not on an older one.
        holder.btn3dots.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                view.isSelected = true
                val popupView: View = View.inflate(context, R.layout.notas_item_popup, null)
                val alturaPopupDp = 70
                // A fixed 70 dp popup height used only to check whether the popup would run past
                // the bottom of the screen.
                val alturaPopup = ClasseApoio(context).dipToPixels(alturaPopupDp.toFloat()).toInt()

                val window: PopupWindow = PopupWindow(
                    popupView,
                    WindowManager.LayoutParams.WRAP_CONTENT,  // width
                    WindowManager.LayoutParams.WRAP_CONTENT,        // height
                )
                window.isFocusable = true
                window.isOutsideTouchable = true
                window.setBackgroundDrawable(ColorDrawable(Color.WHITE))

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.elevation = 10.0f
                }

                // Undoes the selected state set when the button was tapped, however the popup is
                // closed.
                window.setOnDismissListener {
                    view.isSelected = false
                }

                val resources = context.resources
                val screenHeight = resources.displayMetrics.heightPixels

                val location = IntArray(2)
                view.getLocationOnScreen(location)

                val topY = location[1]
                val yOffSet = ClasseApoio(context).dipToPixels(25.0f).toInt()
                // Desloca o popup para cima quando ele passaria do fim da tela
                val offSetY = if (topY + yOffSet >= screenHeight - alturaPopup)
                    // Example: screen 2000 px, popup 200 px, offset 70 px, topY 1800 px. Since
                    // 1870 >= 1800, offSetY = 2000 - 200 - 70 - 1800 = -70, which moves the popup
                    // up.
                    screenHeight - alturaPopup - yOffSet - topY
                else 0

                window.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

                window.showAsDropDown(view, 0, offSetY)

                // configura o botao excluir
                val classeApoio = ClasseApoio(context)
                val btExcluir = popupView.findViewById<Button>(R.id.btExcluirNota)
                classeApoio.customizarCliqueDoBotao(btExcluir)

                popupView.findViewById<Button>(R.id.btExcluirNota).setOnClickListener {
                    val dbAdapter = DBAdapter(context)
                    // Deletes the database row by posicao, then removes the same object from the
                    // list so the redraw no longer shows it.
                    dbAdapter.apagarNota(itemNota.posicao)
                    listaNotas.remove(itemNota)
                    notifyDataSetChanged()
                    // Fires only when the deleted note was the last one left.
                    if (listaNotas.isEmpty())
                        listener!!.onListaNotasEmpty()
                    window.dismiss()
                }

                // configura o botao ver
                val btVer = popupView.findViewById<Button>(R.id.btVerNota)
                classeApoio.customizarCliqueDoBotao(btVer)

                popupView.findViewById<Button>(R.id.btVerNota).setOnClickListener {
                    // The popup is dismissed before the delegate is called.
                    window.dismiss()
                    listener!!.onVerNotaClick(itemNota)
                }
            }
        })




        return convertView
    }


    /*
    Classe para ser utilizada para otimização do adapter

    */
    class ViewHolder(view: View) {
        val tvData: TextView = view.findViewById(R.id.tvdatanota)
        val tvNomeExpPrg: TextView = view.findViewById(R.id.tvnomeExpPrgnota)
        val tvTexto: TextView = view.findViewById(R.id.tvtextonota)
        val secao: LinearLayout = view.findViewById(R.id.section)
        val tvsecao: TextView = view.findViewById(R.id.tvSecao)
        val linha: View = view.findViewById(R.id.linha)
        val btn3dots: ImageButton = view.findViewById(R.id.tresdots)

    }

    // Sets the header label and background color by indice. Any indice other than 0, 1 or 2 leaves
    // cor at 0, which is a fully transparent color.
    private fun setSecao(linearLayout: LinearLayout, texto: String, indice: Int){
        val tvSecao = linearLayout.findViewById<TextView>(R.id.tvSecao)
        tvSecao.text = texto
        var cor = 0

        when (indice){

            0 -> cor = Color.parseColor("#2e3951")
            1 -> cor = Color.parseColor("#0d87de")
            2 -> cor = Color.parseColor("#f15243")
        }

        linearLayout.setBackgroundColor(cor)
    }

}
