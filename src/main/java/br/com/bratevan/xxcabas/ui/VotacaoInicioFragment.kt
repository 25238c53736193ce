/*
 * Shows the opening screen of the voting flow. It sets the drawer indicator from the
 * MenuIconeAtivo argument, clears the title, and fills a text view with three joined strings in
 * two fonts. In the options menu only the item at index 11 stays visible, and choosing
 * menu_avancar replaces the frame_container content with Votacao1Fragment on the back stack.
 */
package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.res.ResourcesCompat
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.interfaces.CustomTypefaceSpan

class VotacaoInicioFragment : Fragment() {
    private lateinit var mcontext: Context
    private lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.votacao_inicio_fragment, container, false)

        setHasOptionsMenu(true)

        this.mcontext = activity!!.applicationContext

        (activity as AtividadePrincipal).mDrawerToggle!!.isDrawerIndicatorEnabled = this.arguments!!.getBoolean("MenuIconeAtivo")
        (activity as AtividadePrincipal).title = ""

        val fonteLATOLIGHT = ResourcesCompat.getFont(mcontext, R.font.latolight)
        val fonteLatoBold = ResourcesCompat.getFont(mcontext, R.font.latoblack)

        val texto1 = mcontext.resources.getString(R.string.textoinicialvotacao1)
        val texto2 = mcontext.resources.getString(R.string.textoinicialvotacao2)
        val texto3 = mcontext.resources.getString(R.string.textoinicialvotacao3)
        // Joining with single spaces places texto2 at texto1.length + 1. indexOf finds that
        // position below unless texto2 already occurs inside texto1, in which case the earlier
        // match is used.
        val texto = "$texto1 $texto2 $texto3"

        val spaString = SpannableString(texto)
        // Span offsets are absolute positions in texto, so this first light span covers exactly
        // the characters of texto1.
        spaString.setSpan(CustomTypefaceSpan("", fonteLATOLIGHT), 0, texto1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spaString.setSpan(CustomTypefaceSpan("", fonteLatoBold), texto.indexOf(texto2), texto.indexOf(texto2) + texto2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spaString.setSpan(CustomTypefaceSpan("", fonteLATOLIGHT), texto.indexOf(texto3), texto.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        rootView.findViewById<TextView>(R.id.tvTexto).text = spaString

        return rootView
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)

        for (i in 0 until menu!!.size()) {
            // Visibility is decided by position, not by id: index 11 is kept and every other item
            // is hidden, so a menu with 11 or fewer items ends up with everything hidden.
            if (i != 11) {
                val item = menu.getItem(i)
                item.isVisible = false
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == R.id.menu_avancar) {
            val fragment = Votacao1Fragment()

            val fragmentManager = activity!!.supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            // Replacing rather than adding removes this fragment's view, and the back stack entry
            // lets the back button return to this screen.
            fragmentTransaction.replace(R.id.frame_container, fragment, "Votacao1Fragment")
            fragmentTransaction.addToBackStack("Votacao1Fragment")
            fragmentTransaction.commit()
        }
        // The superclass result is returned even after navigating, so this method does not itself
        // report the click as consumed.
        return super.onOptionsItemSelected(item)
    }
}
