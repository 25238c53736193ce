/*
 * Opens the details screen for the tapped program. The program goes into the new fragment's
 * arguments under the key prg, and that fragment replaces frame_container with the change added to
 * the back stack, so Back returns here.
 */
package br.com.bratevan.xxcabas.ui

import android.os.Bundle
import android.view.View

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Programa

/**
 * Programas "Acontecendo Agora"
 */
class InicioFragmentCustomizavelAcontecendoAgoraClickListener(private val adapter: InicioFragmentCustomizavel.PagerAcontecendoAgoraAdapter,
                            private val programa: Programa) : View.OnClickListener {

    override fun onClick(view: View) {
        val args = Bundle()
        args.putParcelable("prg", programa)

        val fragment = ProgramaDetalhes_Fragment()
        fragment.arguments = args

        val fr = adapter.inicioFragment.activity!!.supportFragmentManager.beginTransaction()
        fr.replace(R.id.frame_container, fragment)
        fr.addToBackStack(null)
        fr.commit()
    }

}
