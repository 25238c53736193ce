/*
 * Returning true consumes every long click, so nothing else reacts to it.
 */
package br.com.bratevan.xxcabas.ui

import android.view.View

object BloqueiaCliqueLongoListener: View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        return true
    }
}
