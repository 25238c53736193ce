/*
 * Banner record with id, image and link, plus a bitmap list that getBitmapFromURL fills.
 */
package br.com.bratevan.xxcabas.bean

import android.graphics.Bitmap

import br.com.bratevan.xxcabas.interfaces.BitmapImagensFromUrl

import java.util.ArrayList

class Banners {
    var listBitmapImages: ArrayList<Bitmap>? = null
    var id: String? = null
    var imagem: String? = null
    var link: String? = null

    /**
     * listBitmapImages must be set first; a null list or a null bitmap throws.
     */
    fun getBitmapFromURL(src: String) {
        listBitmapImages!!.add(BitmapImagensFromUrl().getBitmapFromURL(src)!!)
    }
}
