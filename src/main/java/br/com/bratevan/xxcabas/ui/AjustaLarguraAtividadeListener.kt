package br.com.bratevan.xxcabas.ui

import android.support.constraint.ConstraintLayout
import android.view.ViewTreeObserver
import android.widget.TextView

import br.com.bratevan.xxcabas.R

class AjustaLarguraAtividadeListener(private val viewInfos: ConstraintLayout): ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // pegar o tamanho da tvTitulo
        val width = viewInfos.findViewById<TextView>(R.id.tvTitulo).width

        // colocar o tamon max para a tvAtividade
        viewInfos.findViewById<TextView>(R.id.tvAtividade).maxWidth = width

        // remover o listener
        this.viewInfos.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
