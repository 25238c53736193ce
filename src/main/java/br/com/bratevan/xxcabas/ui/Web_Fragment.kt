/*
 * Shows a web page inside the main activity, or a centred notice when there is no address to load.
 * While online, the address comes either from the shared content list entry whose tela matches the
 * conteudo argument or directly from the url argument. In that case the screen name sent to
 * Firebase Analytics is built from the arguments. Offline, a dialog is shown and the bar title is
 * tracked instead. The MeuWebView created here is kept in a field so that onDestroy can cancel its
 * loading.
 */
package br.com.bratevan.xxcabas.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.interfaces.AlertDialogSimples
import br.com.bratevan.xxcabas.interfaces.MeuWebView
import br.com.bratevan.xxcabas.interfaces.VerificaColor
import br.com.bratevan.xxcabas.model.ConexaoInternet
import br.com.bratevan.xxcabas.model.MeuSingleton

import com.google.firebase.analytics.FirebaseAnalytics

class Web_Fragment : Fragment() {

    private lateinit var mcontext: Context
    private var meuWebView: MeuWebView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.web_fragment, container, false)

        this.mcontext = activity!!
        setHasOptionsMenu(true)

        (activity as AtividadePrincipal).mDrawerToggle!!.isDrawerIndicatorEnabled = this.arguments!!.getBoolean("MenuIconeAtivo")

        (activity as AtividadePrincipal).title = MeuSingleton.instance.tituloBarra?:""

        // Both values stay empty unless a branch below fills them. An empty url selects the
        // notice, and tituloTrack stays empty on the conteudo path.
        var url = ""
        var tituloTrack = ""

        val conexaoInternet = ConexaoInternet()
        if (conexaoInternet.isOnline(mcontext)) {
            var isTransmissaoOnline = false
            // A "conteudo" screen takes precedence over an explicit "url" argument
            if (MeuSingleton.instance.listConteudo != null && this.arguments!!.getString("conteudo") != null) {
                for (t in MeuSingleton.instance.listConteudo) {

                    if (t.tela == this.arguments!!.getString("conteudo")) {
                        url = t.site!!
                        // The first matching entry wins; a tela of "TS" selects the
                        // transmission-specific notice if that entry's site is empty.
                        isTransmissaoOnline = t.tela == "TS"
                        break
                    }
                }
            } else if (this.arguments!!.getString("url") != null) {

                url = this.arguments!!.getString("url").toString()

                if (this.arguments!!.getString("controladora") != null) {
                    if (this.arguments!!.getString("palestraDaPergunta") != null) {
                        // For example, controladora "A", palestraDaPergunta "B" and url "u" give
                        // "A - B - Site: u".
                        tituloTrack = this.arguments!!.getString("controladora") + " - " + this.arguments!!.getString("palestraDaPergunta") + " - Site: " + url
                    } else {
                        tituloTrack = this.arguments!!.getString("controladora") + " - Site: " + url
                    }

                } else {
                    tituloTrack = "Site: $url"
                }
            }

            // The title is cleared only when semtitulo is exactly "sim", and this check runs only
            // while online. Otherwise the bar title set from MeuSingleton remains.
            if (this.arguments!!.getString("semtitulo") != null && this.arguments!!.getString("semtitulo") == "sim") {
                (activity as AtividadePrincipal).title = ""
            }

            if (url != "") {
                this.meuWebView = MeuWebView(rootView, url, this)
            } else {

                val tvDispoEmBreve = android.widget.TextView(mcontext)
                if (isTransmissaoOnline) {
                    tvDispoEmBreve.text = resources.getString(R.string.Transmissãoonlineestarádisponívelembreve)
                } else {
                    tvDispoEmBreve.text = resources.getString(R.string.Disponívelembreve)
                }
                tvDispoEmBreve.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                tvDispoEmBreve.gravity = Gravity.CENTER
                tvDispoEmBreve.setTextColor(VerificaColor().getColor(mcontext, R.color.cinzaEscuro))
                // Padding is in pixels and pushes the notice 200 pixels below the top of
                // layoutWebView.
                tvDispoEmBreve.setPadding(10, 200, 10, 0)
                tvDispoEmBreve.textSize = 17f
                val rLayoutWeb = rootView.findViewById<RelativeLayout>(R.id.layoutWebView)
                rLayoutWeb.addView(tvDispoEmBreve)

            }
        } else {
            // Offline no page is loaded, so meuWebView stays null and onDestroy skips the cancel.
            tituloTrack = MeuSingleton.instance.tituloBarra
            AlertDialogSimples(activity as Context, resources.getString(R.string.Semacessoàinternet), resources.getString(R.string.Verifiquesuaconexãocomainternet_))
        }

        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity!!.applicationContext)
        // This runs on every path, so the screen is reported even when tituloTrack is empty or the
        // device is offline.
        mFirebaseAnalytics.setCurrentScreen(activity as Activity, tituloTrack, "atividadeprincipal")

        return rootView
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)

        // Clearing the menu rather than hiding items removes every action from the bar while this
        // screen is shown.
        menu!!.clear()
    }

    override fun onDestroy() {
        super.onDestroy()

        if(meuWebView != null){

            meuWebView!!.cancelarLoading()

        }

    }
}
