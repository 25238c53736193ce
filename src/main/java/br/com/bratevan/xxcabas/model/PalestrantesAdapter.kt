/*
 * Binds a list of Programa speaker entries to rows inflated from palestrante_item, reusing
 * recycled rows together with the ViewHolder stored in their tag. The estaNaFragPrincipal flag,
 * fixed per adapter, picks one of two renderings. In the main fragment the type label is hidden, a
 * coloured initials badge is drawn and a missing photo leaves an empty slot. Otherwise the type
 * label shows and a default picture fills in for the photo.
 */
package br.com.bratevan.xxcabas.model

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Programa
import br.com.bratevan.xxcabas.interfaces.VerificaDrawable

import cn.gavinliu.android.lib.shapedimageview.ShapedImageView

import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

class PalestrantesAdapter (private val context: Context,
                           private val listaPrgPalestrantes: ArrayList<Programa>, private val estaNaFragPrincipal: Boolean) : BaseAdapter() {

    private val inflater = LayoutInflater.from(context)  // inflator para layout customizado

    override fun getCount(): Int {
        return listaPrgPalestrantes.size
    }

    override fun getItem(position: Int): Any {
        return listaPrgPalestrantes[position]
    }

    /**
     * Every row reports id 0, so rows are told apart only by position through getItem.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {

        val view: View = convertView ?: inflater.inflate(R.layout.palestrante_item, viewGroup, false)

        // A freshly inflated row has no tag and gets a new holder; a recycled row reuses its
        // stored one and skips the view lookups.
        val viewHolder = view.tag as? ViewHolder ?: ViewHolder(view)

        view.tag = viewHolder

        val prgPalestrante = this.getItem(position) as Programa

        viewHolder.tvTipo.text = "${prgPalestrante.tipopales}:"
        viewHolder.tvTipo.visibility = if (estaNaFragPrincipal) View.GONE else View.VISIBLE

        viewHolder.tvNome.text = prgPalestrante.nome
        viewHolder.tvEmpresa.text = prgPalestrante.empresa
        viewHolder.tvEmpresa.visibility = if (prgPalestrante.empresa != "") View.VISIBLE else View.GONE

        if (estaNaFragPrincipal) {
            // mutate() gives this row its own drawable state, so setting its colour does not
            // recolour other rows built from the same resource; corLabel must be a colour string
            // that Color.parseColor accepts.
            val layerDrawable = ContextCompat.getDrawable(context, R.drawable.borda_arredondada_azul_50)!!.mutate() as LayerDrawable
            val shape = layerDrawable.findDrawableByLayerId(R.id.shape) as GradientDrawable
            shape.setColor(Color.parseColor(prgPalestrante.corLabel))
            viewHolder.tvIniciaisNome.background = layerDrawable

            // Initials come from the first character of the first and last space-separated parts:
            // "Ana Maria Souza" gives "AS", and "Ana" alone gives "A".
            val partesNome = prgPalestrante.nome!!.trim().split(" ")
            viewHolder.tvIniciaisNome.text = if (partesNome.size > 1) "${partesNome[0].first()}${partesNome[partesNome.size-1].first()}" else "${partesNome[0].first()}"
        }

        // Cancelling first stops a pending load for the row's previous entry from landing in this
        // recycled image view.
        Picasso.get().cancelRequest(viewHolder.ivFoto)
        if (prgPalestrante.foto!!.isNotEmpty()) {
            viewHolder.ivFoto.visibility = View.VISIBLE
            if (estaNaFragPrincipal)
                Picasso.get().load(prgPalestrante.foto).memoryPolicy(MemoryPolicy.NO_CACHE).into(viewHolder.ivFoto)
            else
                Picasso.get().load(prgPalestrante.foto).memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(VerificaDrawable().getDrawable(context, R.drawable.foto_padrao)).into(viewHolder.ivFoto)
        } else {
            if (estaNaFragPrincipal)
                // Unlike GONE, INVISIBLE keeps the photo's space in the row layout.
                viewHolder.ivFoto.visibility = View.INVISIBLE
            else
                viewHolder.ivFoto.setImageDrawable(VerificaDrawable().getDrawable(context, R.drawable.foto_padrao))
        }

        return view
    }
    /**
     * Holds the five child views found once per inflated row, so getView can rebind them without
     * searching again.
     */
    class ViewHolder (view: View) {
        val tvTipo : TextView = view.findViewById(R.id.tvTipoPales)
        val tvNome : TextView = view.findViewById(R.id.tvNomePales)
        val tvEmpresa : TextView = view.findViewById(R.id.tvEmpresaPales)
        val tvIniciaisNome : TextView = view.findViewById(R.id.tvIniciaisNomePales)
        val ivFoto : ShapedImageView = view.findViewById(R.id.ivFotoPales)
    }
}
