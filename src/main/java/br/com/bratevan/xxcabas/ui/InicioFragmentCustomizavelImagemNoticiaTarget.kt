package br.com.bratevan.xxcabas.ui

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Noticia

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/**
 * Target para download das imagens pelo Picasso, influenciar a altura deles de acordo com a largura da imagem e da view
 */

class InicioFragmentCustomizavelImagemNoticiaTarget(
        private val viewItem: View,
        private val larguraDevice: Int,
        private val noticia: Noticia
) : Target {

    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
        val imageView = viewItem.findViewById<ImageView>(R.id.ivNoticia)
        val layoutParams = imageView.layoutParams
        // Mantém a largura atual e zera a altura
        layoutParams.width = imageView.width
        layoutParams.height = 0
        imageView.layoutParams = layoutParams
        // Desabilita a ImageView
        imageView.visibility = View.INVISIBLE
    }

    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
        // Salva a altura na classe
        noticia.alturaImagem = bitmap!!.height * larguraDevice / bitmap.width
        val imageView = viewItem.findViewById<ImageView>(R.id.ivNoticia)
        val layoutParams = imageView.layoutParams
        // Defini largura e altura proporcional
        layoutParams.width = imageView.width
        layoutParams.height = noticia.alturaImagem
        imageView.layoutParams = layoutParams
        // Define a imagem
        viewItem.findViewById<ImageView>(R.id.ivNoticia).setImageBitmap(bitmap)
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        // Nada a fazer antes do carregamento
    }
}
