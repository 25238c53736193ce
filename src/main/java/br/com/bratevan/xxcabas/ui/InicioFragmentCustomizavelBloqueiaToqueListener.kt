package br.com.bratevan.xxcabas.ui

import android.view.MotionEvent
import android.view.View

/**
 * Consome todos os eventos de toque.
 */
object InicioFragmentCustomizavelBloqueiaToqueListener : View.OnTouchListener {
    override fun onTouch(v: View, e: MotionEvent): Boolean {
        return true
    }
}
