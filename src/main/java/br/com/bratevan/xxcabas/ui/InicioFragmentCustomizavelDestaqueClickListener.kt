/*
 * Opens the fragment named by a highlight. The class name is the ui package plus nomeFragmentAd;
 * the fragment gets its arguments and replaces frame_container under that name with a back-stack
 * entry. The bar title is then copied from the matching menu entry.
 */
package br.com.bratevan.xxcabas.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.model.MeuSingleton

class InicioFragmentCustomizavelDestaqueClickListener(private val adapter: InicioFragmentCustomizavel.PagerDestaquesAdapter,
                            private val destaque: InicioFragmentCustomizavel.Destaques) : View.OnClickListener {

    override fun onClick(view: View) {
        try {
            val fragment = Fragment.instantiate(adapter.inicioFragment.context,
                    "br.com.bratevan.xxcabas.ui." + destaque.nomeFragmentAd)

            val args = Bundle()
            args.putBoolean("MenuIconeAtivo", false)

            // UsuarioConexoes gets its start tab as an int parsed from valueinicial. Other
            // fragments get valueinicial as a string under keyinicial, unless keyinicial is empty.
            if (destaque.nomeFragmentAd == "UsuarioConexoes") {
                args.putInt("tabconexões", Integer.parseInt(destaque.valueinicial!!))
            } else if (destaque.keyinicial != "") {
                args.putString(destaque.keyinicial, destaque.valueinicial)
            }

            fragment.arguments = args

            val ft = adapter.inicioFragment.activity!!.supportFragmentManager.beginTransaction()
            ft.replace(R.id.frame_container, fragment, destaque.nomeFragmentAd)
            ft.addToBackStack(null)
            ft.commit()


            // When no menu entry has the same fragment name the method returns, and the title is
            // left as it was.
            val appMenu = MeuSingleton.instance.listaMenu.firstOrNull { it.nomeFragmentAd != null && it.nomeFragmentAd == destaque.nomeFragmentAd } ?: return

            MeuSingleton.instance.tituloBarra = appMenu.tituloBarra
        } catch (e: Exception) {
            // Não faz nada
        }

    }

}
