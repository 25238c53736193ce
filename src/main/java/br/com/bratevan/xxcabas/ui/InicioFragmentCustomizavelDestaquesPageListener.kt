/*
 * Shows or hides the left and right arrows of the highlights pager as it scrolls; page selection
 * and scroll-state changes are ignored.
 */
package br.com.bratevan.xxcabas.ui

import android.os.Handler
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageButton

import br.com.bratevan.xxcabas.R

class InicioFragmentCustomizavelDestaquesPageListener(private val inicioFragment: InicioFragmentCustomizavel) : ViewPager.OnPageChangeListener {

    /**
     * The change is posted 100 ms later. Position 0 hides the left arrow and the last index of
     * arrayListDestaques hides the right one, so with 4 highlights position 3 hides it.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Esconde a seta esquerda na primeira página e a direita na última
        Handler().postDelayed({
            inicioFragment.viewdestaques!!.findViewById<ImageButton>(R.id.btslideesq).visibility = if (position == 0) View.GONE else View.VISIBLE
            inicioFragment.viewdestaques!!.findViewById<ImageButton>(R.id.btslidedir).visibility = if (position == inicioFragment.arrayListDestaques!!.size - 1) View.GONE else View.VISIBLE
        }, 100)
    }

    override fun onPageSelected(position: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

}
