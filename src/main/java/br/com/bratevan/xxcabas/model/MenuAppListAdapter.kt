/*
 * Fills the app menu with a title and an optional remote icon for each entry. It also shows a
 * badge with the unread push count, which it reads from default shared preferences on every bind.
 * The badge appears only on the entry whose `nomeFragmentAd` is "GCM_Fragment", and only when the
 * stored count is not "0".
 */
package br.com.bratevan.xxcabas.model

import android.content.Context
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.MenuApp
import br.com.bratevan.xxcabas.interfaces.VerificaDrawable
import com.squareup.picasso.Picasso

class MenuAppListAdapter(private val context: Context, private val listaMenuAppItens: ArrayList<MenuApp>) : BaseAdapter() {

    override fun getCount(): Int {
        return listaMenuAppItens.size
    }

    override fun getItem(position: Int): Any {
        return listaMenuAppItens[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.menuapp_item, parent, false)
        }

        val viewHolder = view!!.tag as? ViewHolder ?: ViewHolder(view)
        view.tag = viewHolder

        val item = getItem(position) as MenuApp

        viewHolder.tvTitulo.text = item.tituloMenu

        // Picasso is called only when an icon URL exists. The default arrow is used both while
        // loading and on failure.
        if (!item.icone!!.isEmpty()) {
            Picasso.get().load(item.icone).placeholder(VerificaDrawable().getDrawable(context, R.drawable.seta_padrao)).error(VerificaDrawable().getDrawable(context, R.drawable.seta_padrao)).into(viewHolder.ivIcone)
        }

        // The count is stored as a string, and a missing key reads as "0", which hides the badge.
        val pushs = PreferenceManager.getDefaultSharedPreferences(context).getString("contadorPushsNovos", "0")
        if ((item.nomeFragmentAd != null) && (item.nomeFragmentAd == "GCM_Fragment") && (pushs != "0")) {
            viewHolder.tvContadorPush.visibility = View.VISIBLE
            viewHolder.tvContadorPush.text = pushs
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so titles stay aligned whether
            // or not a count is shown.
            viewHolder.tvContadorPush.visibility = View.INVISIBLE
        }

        return view
    }

    class ViewHolder(view: View) {
        val tvTitulo: TextView = view.findViewById<View>(R.id.tvTituloMenu) as TextView
        val ivIcone: ImageView = view.findViewById<View>(R.id.ivIconeMenu) as ImageView
        val tvContadorPush: TextView = view.findViewById<View>(R.id.tvNumeroPush) as TextView
    }
}
