package br.com.bratevan.xxcabas.ui

import android.view.View

object ProgramaDetalhesFragmentSetViewBriefingClosure: View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        return true
    }
}
