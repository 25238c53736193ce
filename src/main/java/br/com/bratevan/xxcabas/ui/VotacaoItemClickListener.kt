/*
 * Handles a tap on a voting row's image button by deselecting that button in every row the
 * ListView currently has laid out, then selecting the tapped one. It stores the tapped view's tag
 * as the fragment's parametroId and makes the vote button clickable, recoloured with
 * R.color.branco.
 */
package br.com.bratevan.xxcabas.ui

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.interfaces.VerificaColor

internal class VotacaoItemClickListener(private val adapter: Votacao2Fragment.VotacaoAdapter) : View.OnClickListener {

    override fun onClick(v: View) {
        var botao: ImageButton?

        // Clear the selection of every row before marking the clicked one
        for (i in 0 until adapter.fragment.rootView.findViewById<ListView>(R.id.listViewTabela).childCount) {
            botao = (adapter.fragment.rootView.findViewById<ListView>(R.id.listViewTabela).getChildAt(i) as ViewGroup).findViewById(R.id.ImageButton_Itens)
            botao!!.isSelected = false
        }

        v.isSelected = true

        adapter.fragment.parametroId = v.tag.toString()

        // The vote button is unlocked only after parametroId has been set, so whenever it can be
        // pressed a row identifier is already stored.
        adapter.fragment.rootView.findViewById<Button>(R.id.btnVotar)!!.isClickable = true
        adapter.fragment.rootView.findViewById<Button>(R.id.btnVotar)!!.setTextColor(VerificaColor().getColor(adapter.fragment.mcontext, R.color.branco))

    }
}
