/*
 * Shows a promotional banner inside a given RelativeLayout on every fifth construction, tracked by
 * a counter in default SharedPreferences under "contagem_banner". The constructor does all the
 * work. It picks a random entry from the shared banner list and loops its bitmaps as a frame
 * animation. It sizes the layout to the first bitmap's aspect ratio, adds a close button and
 * slides the layout in. Tapping the image opens the banner link in a web fragment. The close
 * button or a timer slides the banner out, and only that slide-out resets the counter to 1.
 */
package br.com.bratevan.xxcabas.model

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.support.v4.app.FragmentManager
import android.util.TypedValue
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Banners
import br.com.bratevan.xxcabas.ui.InicioFragmentCustomizavel
import br.com.bratevan.xxcabas.ui.Web_Fragment

import java.util.Random

class ControladorViewBanner @SuppressLint("NewApi")
constructor(private val view: RelativeLayout, private val context: Context, fragmentManager: FragmentManager) {

    /**
     * Set only when a banner is shown. desfazerViewBanner stops it, so that method must not run
     * before the constructor has shown a banner.
     */
    private var animacaoViewBanner: AnimationDrawable? = null
    /**
     * True from slide-in until the close button is tapped, so the delayed auto-dismiss can skip a
     * second slide-out after a manual close.
     */
    private var bannerVisible: Boolean = false

    /**
     * Slides the layout down. When the animation ends it hides the layout, stops the frame loop
     * and writes 1 back to the counter, so the next four constructions skip the banner.
     */
    private fun desfazerViewBanner() {
        this.view.clearAnimation()
        val animation = AnimationUtils.loadAnimation(this.context.applicationContext,
                R.anim.slide_down)
        this.view.startAnimation(animation)
        animation.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                val pref = PreferenceManager.getDefaultSharedPreferences(context)
                val ed = pref.edit()
                ed.putInt("contagem_banner", 1)
                ed.apply()
                this@ControladorViewBanner.view.visibility = android.view.View.GONE
                this@ControladorViewBanner.animacaoViewBanner!!.stop()
            }
        })
    }

    /**
     * Counter trace: starting at 1, the first four constructions find it at 1, 2, 3 and 4 and
     * raise it to 5. The fifth finds 5 > 4 and shows a banner. While the count is above 4 and
     * nothing can be shown (empty list, or no images in the chosen banner), the counter stays put
     * and each construction tries again.
     */
    init {
        if (MeuSingleton.instance.listaBanners != null) {
            // Works on a copy of the shared list, so the random pick and the indexing use one
            // fixed snapshot.
            val listaBanners = ArrayList(MeuSingleton.instance.listaBanners)

            val pref = PreferenceManager.getDefaultSharedPreferences(context)
            var contador = pref.getInt("contagem_banner", 1)
            var mostrou = false
            val random = Random()
            val posicao = if (listaBanners.size > 0) random.nextInt(listaBanners.size) else 0
            if (listaBanners.size > 0 && contador > 4 && !listaBanners[posicao].listBitmapImages!!.isEmpty()) {
                val banners = listaBanners[posicao]
                animacaoViewBanner = AnimationDrawable()
                animacaoViewBanner!!.isOneShot = false

                // Each bitmap becomes one 2500 ms frame. Because isOneShot is false, the sequence
                // loops until stop is called.
                for (bit in banners.listBitmapImages!!) {
                    @Suppress("DEPRECATION")
                    val d = BitmapDrawable(context.resources, bit)
                    animacaoViewBanner!!.addFrame(d, 2500)
                }

                val bitmap = banners.listBitmapImages!![0]
                val displaymetrics = context.resources.displayMetrics
                val img = ImageView(context)
                img.scaleType = ImageView.ScaleType.FIT_XY

                val pixelsPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0f, context.resources.displayMetrics).toInt()
                val width = displaymetrics.widthPixels
                // Keeps the first bitmap's aspect ratio at full screen width. For example, a
                // 600x100 bitmap on a 1080 px wide screen gives a layout height of 1080*100/600 =
                // 180 px, using integer division.
                val height = bitmap.height * width / bitmap.width
                val viewParams = view.layoutParams as RelativeLayout.LayoutParams
                viewParams.height = height
                view.layoutParams = viewParams

                // The image spans the screen width minus 30 dp converted to pixels. That leaves a
                // strip for the close button, which gets the same 30 dp width.
                val viewParamsImg = RelativeLayout.LayoutParams(width - pixelsPadding, RelativeLayout.LayoutParams.MATCH_PARENT)
                @Suppress("DEPRECATION")
                img.background = animacaoViewBanner
                this.view.addView(img, viewParamsImg)
                animacaoViewBanner!!.start()
                img.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val fragments = fragmentManager.fragments
                        // Before navigating, flags any visible InicioFragmentCustomizavel with
                        // "sim" through setVoltouParaInicio.
                        for (fragment in fragments) {
                            if (fragment is InicioFragmentCustomizavel) {
                                if (fragment.isVisible) {
                                    fragment.voltouParaInicio = "sim"
                                }
                            }
                        }
                        val fragmentWeb = Web_Fragment()

                        val args = Bundle()
                        args.putBoolean("MenuIconeAtivo", false)
                        args.putString("url", banners.link)
                        args.putString("semtitulo", "sim")

                        fragmentWeb.arguments = args
                        val fragmentTransaction = fragmentManager.beginTransaction()
                        fragmentTransaction.replace(R.id.frame_container, fragmentWeb)
                        // Added to the back stack so Back returns from the web page to the screen
                        // that showed the banner.
                        fragmentTransaction.addToBackStack(null)
                        fragmentTransaction.commit()
                    }
                })

                val fecha = Button(context)
                val viewParamsBtn = RelativeLayout.LayoutParams(pixelsPadding,
                        RelativeLayout.LayoutParams.WRAP_CONTENT)

                // Centered vertically and pinned to the right edge, inside the strip the image
                // leaves free.
                viewParamsBtn.addRule(RelativeLayout.CENTER_IN_PARENT, -1)
                viewParamsBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

                fecha.text = "X"
                this.view.addView(fecha, viewParamsBtn)

                fecha.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Cleared before dismissing so the pending auto-dismiss timer finds it
                        // false and does nothing.
                        bannerVisible = false
                        desfazerViewBanner()
                    }
                })

                this.view.visibility = RelativeLayout.VISIBLE
                this.view.startAnimation(AnimationUtils.loadAnimation(context.applicationContext,
                        R.anim.slide_up))

                bannerVisible = true

                // The delay is one full pass of the frames minus 700 ms, so the slide-out starts
                // just before the loop repeats. For example, 3 images give 3*2500-700 = 6800 ms.
                val segundosEspera = banners.listBitmapImages!!.size.toLong() * 1L * 2500L - 700L
                val handler = Handler()
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        if (bannerVisible) {
                            desfazerViewBanner()
                        }
                    }
                }, segundosEspera)

                mostrou = true
            }

            // Counts up only while the count is at most 4. Once it reaches 5 it stays there until
            // a dismissal resets it.
            if (!mostrou && contador <= 4) {
                val ed = pref.edit()
                contador++
                ed.putInt("contagem_banner", contador)
                ed.apply()
            }
        }
    }
}
