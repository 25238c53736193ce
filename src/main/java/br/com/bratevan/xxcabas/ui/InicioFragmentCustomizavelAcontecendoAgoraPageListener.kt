/*
 * Keeps the page indicator of the now-happening pager in step with the pager, and shows or hides
 * the side arrows of the highlights view.
 */
package br.com.bratevan.xxcabas.ui

import android.os.Handler
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageButton

import br.com.bratevan.xxcabas.R

import com.rd.PageIndicatorView

class InicioFragmentCustomizavelAcontecendoAgoraPageListener(private val inicioFragment: InicioFragmentCustomizavel, private val viewAA: View) : ViewPager.OnPageChangeListener {


    /**
     * Maps a pager position to an indicator dot, with two items per dot. With 5 items, position 3
     * (size minus 2) gives 3 / 2 + 1 = 2 rather than 1; every other position is just halved, so
     * position 4 also gives 2.
     */
    override fun onPageSelected(position: Int) {
        val i: Int
        // De 2 em 2
        if (inicioFragment.listaAA!!.size % 2 > 0) {
            // Quantidade impar
            if (position == inicioFragment.listaAA!!.size - 2) {
                // Última
                i = position / 2 + 1
            } else {
                i = position / 2
            }
        } else {
            i = position / 2
        }

        val pagerIndicator = viewAA.findViewById<PageIndicatorView>(R.id.viewPagerIndicator)
        pagerIndicator.setSelection(i)
    }

    /**
     * The arrow change is posted 100 ms later on a new Handler, and the right arrow is compared
     * against the last index of arrayListDestaques.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Esconde a seta esquerda na primeira página e a direita na última
        Handler().postDelayed({
            inicioFragment.viewdestaques!!.findViewById<ImageButton>(R.id.btslideesq).visibility = if (position == 0) View.GONE else View.VISIBLE
            inicioFragment.viewdestaques!!.findViewById<ImageButton>(R.id.btslidedir).visibility = if (position == inicioFragment.arrayListDestaques!!.size - 1) View.GONE else View.VISIBLE
        }, 100)
    }

    override fun onPageScrollStateChanged(state: Int) {}

}
