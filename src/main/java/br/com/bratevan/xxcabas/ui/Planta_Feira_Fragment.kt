/*
 * Shows the fair floor plan. On view creation it takes the content entry whose tela is "PL",
 * downloads its imagemAd URL into a Bitmap on the thread pool and shows it in an ImageMap. While
 * the image loads, and if it fails, a TextView shows a status message and the map stays hidden.
 * Once a bitmap arrives, setMapa wires up taps: tapping an area shows its bubble, and tapping a
 * bubble opens ExpositoresDetalhes_Fragment for the exhibitor whose id equals the area id. An
 * update notice rebuilds the view, which repeats the whole sequence.
 */
package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Conteudo
import br.com.bratevan.xxcabas.bean.Expositor
import br.com.bratevan.xxcabas.interfaces.DelegateAtividadePrincipal
import br.com.bratevan.xxcabas.model.ImageMap
import br.com.bratevan.xxcabas.model.MeuSingleton

import com.google.firebase.analytics.FirebaseAnalytics

import java.io.IOException
import java.lang.ref.WeakReference
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLConnection

class Planta_Feira_Fragment : Fragment(), DelegateAtividadePrincipal {

    /**
     * Read by the task callbacks and by setMapa, and set in onCreateView before the task starts.
     */
    private lateinit var rootView: View
    private lateinit var mcontext: Context
    /**
     * Set from the PL content before the download starts, and when it is null the task returns no
     * bitmap.
     */
    private var strUrlMap: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        rootView = inflater.inflate(R.layout.planta_feira_fragment, container, false)
        mcontext = activity!!.applicationContext
        setHasOptionsMenu(true)

        val atividadePrincipal: AtividadePrincipal? = activity as AtividadePrincipal?
        atividadePrincipal!!.mDrawerToggle!!.isDrawerIndicatorEnabled = arguments!!.getBoolean("MenuIconeAtivo")
        atividadePrincipal.title = MeuSingleton.instance.tituloBarra
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity!!.applicationContext)
        mFirebaseAnalytics.setCurrentScreen(activity!!, MeuSingleton.instance.tituloBarra, "atividadeprincipal")

        val listConteudo = MeuSingleton.instance.listConteudo
        if (listConteudo != null && listConteudo.size > 0) {
            // The list is copied before the search, and the first entry with tela "PL" is taken.
            // With no match nothing is downloaded and the status text stays as laid out.
            val conteudo: Conteudo? = ArrayList(listConteudo).find { it.tela == "PL" }
            if (conteudo != null) {
                strUrlMap = conteudo.imagemAd
                TarefaMapaBitmap(this, mcontext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
        }

        return rootView
    }

    /**
     * A nested, non-inner class holding only weak references, so a pending download does not keep
     * a closed fragment or its context alive.
     */
    class TarefaMapaBitmap internal constructor(fragment: Planta_Feira_Fragment, context: Context) : AsyncTask<Void, Void, Bitmap>() {

        private val fragmentRef: WeakReference<Planta_Feira_Fragment> = WeakReference(fragment)
        private val contextRef: WeakReference<Context> = WeakReference(context)

        override fun onPreExecute() {
            super.onPreExecute()
            val tvPlanta = fragmentRef.get()!!.rootView.findViewById<TextView>(R.id.tvPicasso)
            tvPlanta.text = contextRef.get()!!.resources.getString(R.string.Carregandoplanta___)
            val ivPlanta = fragmentRef.get()!!.rootView.findViewById<ImageMap>(R.id.mImageMap)
            ivPlanta.visibility = View.GONE
        }

        override fun doInBackground(vararg voids: Void): Bitmap? {
            var bitmap: Bitmap? = null
            try {
                // If the fragment is already collected or its URL is null, the task ends with a
                // null bitmap.
                val url = URL(fragmentRef.get()?.strUrlMap ?: return null)
                val conexao: URLConnection = url.openConnection()
                // With these limits, a slow server throws SocketTimeoutException, which is logged
                // and leaves the bitmap null; any other IOException, such as a malformed URL, does
                // the same.
                conexao.connectTimeout = 2000
                conexao.readTimeout = 1000
                conexao.connect()
                // decodeStream returns null when the data is not a decodable image, and that also
                // leads to the error branch.
                bitmap = BitmapFactory.decodeStream(conexao.getInputStream())
            } catch (ex: SocketTimeoutException) {
                ex.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return bitmap
        }

        override fun onPostExecute(bitmap: Bitmap?) {
            super.onPostExecute(bitmap)
            if (fragmentRef.get() == null) return // a tela já foi fechada
            if (bitmap == null) {
                val tvPlanta = fragmentRef.get()!!.rootView.findViewById<TextView>(R.id.tvPicasso)
                tvPlanta.text = contextRef.get()!!.resources.getString(R.string.Erronodownloaddaimagem_Verifiquesuaconexãocomainternet_)
                val ivPlanta = fragmentRef.get()!!.rootView.findViewById<ImageMap>(R.id.mImageMap)
                ivPlanta.visibility = View.GONE
            } else {
                fragmentRef.get()!!.rootView.findViewById<ImageMap>(R.id.mImageMap).setImageBitmap(bitmap)
                val ivPlanta = fragmentRef.get()!!.rootView.findViewById<ImageMap>(R.id.mImageMap)
                ivPlanta.visibility = View.VISIBLE
                // The click handler is registered only after a bitmap is shown, so none exists
                // while loading or after a failure.
                fragmentRef.get()!!.setMapa()
            }
        }
    }

    private fun setMapa() {
        val imageMap = rootView.findViewById<ImageMap>(R.id.mImageMap)
        imageMap!!.addOnImageMapClickedHandler(object : ImageMap.OnImageMapClickedHandler {
            override fun onBubbleClicked(areaID: Int) {
                val listExpositores = MeuSingleton.instance.listExpositoresTotais
                if (listExpositores != null && listExpositores.size > 0) {
                    // The tapped area id is matched against Expositor.id as text, so area 12
                    // matches id "12". An empty list or no match leaves the screen unchanged.
                    val expo: Expositor? = ArrayList(listExpositores).find { it.id == areaID.toString() }
                    if (expo == null) {
                        return
                    } else {
                        val expositoresDetalhes = ExpositoresDetalhes_Fragment()
                        val bundle = Bundle()
                        bundle.putParcelable("expo", expo)
                        expositoresDetalhes.arguments = bundle
                        // Replaces the container with the details screen and pushes the change
                        // onto the back stack, so Back returns to the plan.
                        val trFrag = activity!!.supportFragmentManager.beginTransaction()
                        trFrag.replace(R.id.frame_container, expositoresDetalhes)
                        trFrag.addToBackStack(null)
                        trFrag.commit()
                    }
                }
            }

            override fun onImageMapClicked(id: Int, sender: ImageMap) {
                // when the area is tapped, show the bubble
                val map = rootView.findViewById<ImageMap>(R.id.mImageMap)
                map!!.showBubble(id)
            }
        })
    }

    override fun avisoAtualizacaoAcabou() { // planta e expositores atualizados: refaz a tela
        // Detaching and reattaching runs onCreateView again, which rereads MeuSingleton and starts
        // a new download.
        activity!!.supportFragmentManager.beginTransaction().detach(this).attach(this).commit()
    }

    override fun onPrepareOptionsMenu(menu: Menu?) { //Faz com que o menu não seja repetido quando está tela é aberta
        menu!!.clear()
    }

}
