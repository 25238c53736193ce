/*
 * Checks whether the device reports an active network and, if it does not, overlays the
 * viewsemconexao layout on a screen, then fades it in and back out. Both display overloads call
 * isOnline first. They differ only in the parent layout type and the layout params they attach.
 */
package br.com.bratevan.xxcabas.model

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import br.com.bratevan.xxcabas.R

class ConexaoInternet {

    /**
     * The result depends only on whether activeNetworkInfo is non-null, so any reported active
     * network counts as online.
     */
    fun isOnline(context: Context): Boolean {
        val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connMgr.activeNetworkInfo
        if (networkInfo != null) {
            return true
        }
        return false
    }

    /**
     * Each offline call adds another overlay view. The shown code only fades it to transparent and
     * does not remove it, so repeated calls stack overlays in the layout.
     */
    fun mostrarAvisoSemInternet(context: Context, layout: ConstraintLayout) {
        if (!isOnline(context)) {
            val aviso = View.inflate(context, R.layout.viewsemconexao, null) as RelativeLayout
            aviso.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layout.addView(aviso)

            aviso.animate().alpha(1.0F).duration = 700

            // Handler() binds to the calling thread's Looper, so this must run on a thread that
            // has one, such as the UI thread. The fade-out starts 3500 ms after posting, about
            // 2800 ms after the 700 ms fade-in ends.
            val handler = Handler()
            handler.postDelayed(
                {
                    aviso.animate().alpha(0.0F).duration = 700
                }, 3500
            )
        }
    }

    fun mostrarAvisoSemInternet(context: Context, layout: RelativeLayout) {
        if (!isOnline(context)) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val aviso = inflater.inflate(R.layout.viewsemconexao, null) as RelativeLayout
            // These are RelativeLayout params because the parent is a RelativeLayout, just as the
            // ConstraintLayout overload uses ConstraintLayout params.
            aviso.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            layout.addView(aviso)

            aviso.animate().alpha(1.0F).duration = 700

            val handler = Handler()

            handler.postDelayed(
                {
                    aviso.animate().alpha(0.0F).duration = 700
                }, 3500
            )
        }
    }
}
