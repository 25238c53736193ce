/*
 * When run, fades the given layout to transparent over 700 milliseconds without changing its
 * visibility, so it still takes its space.
 */
package br.com.bratevan.xxcabas.interfaces

import android.widget.RelativeLayout

class EsconderAvisoAtualizando(private val viewAviso:RelativeLayout):Runnable {

    override fun run() {
        viewAviso.animate().alpha(0f).setDuration(700)
    }

}
