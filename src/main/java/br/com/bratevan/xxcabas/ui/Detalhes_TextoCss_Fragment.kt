/*
 * Shows an HTML text in a WebView with a stylesheet link prepended, taking the text from the
 * "conteudocss" argument or, when the singleton holds a selected position and a "cursos_visitas"
 * parcelable is passed, from that object's conteudo. onCreateView sets up the activity's bar and
 * title, reads the arguments into fields, then calls setarConteudoNaTela, which depends on those
 * fields. setarConteudoNaTela logs the screen to Firebase Analytics, loads the HTML and, for
 * "visitas" or "cursos" screens, shows an enrollment button that opens Web_Fragment on the back
 * stack. The options menu is emptied each time it is prepared.
 */
package br.com.bratevan.xxcabas.ui

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.content.Context

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.CursosVisitas
import br.com.bratevan.xxcabas.model.MeuSingleton

import com.google.firebase.analytics.FirebaseAnalytics

import android.support.v4.app.Fragment

class Detalhes_TextoCss_Fragment : Fragment() {

    private var mcontext: Context? = null
    private var rootView: View? = null
    private var wbText: WebView? = null
    private var conteudoCss: String? = null
    private var cursosVisitas: CursosVisitas? = null
    private var stringGA: String? = null
    private var tela: String? = null

    private var listaNavCV: ArrayList<CursosVisitas>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.detalhes_textocss_fragment, container, false)

        setHasOptionsMenu(true)     // informar à atividade que o fragmento participa do menu de opções
        
        // Keeps the application context rather than the activity; activity must be attached here
        // or !! throws.
        mcontext = activity!!.applicationContext

        val atividadeprincipal = activity as AtividadePrincipal?
        atividadeprincipal!!.mDrawerToggle!!.isDrawerIndicatorEnabled = false
        // Default title from the singleton; replaced below by "titulobarra" when "conteudocss" is
        // passed.
        atividadeprincipal.title = MeuSingleton.instance.tituloBarra
        
        wbText = rootView!!.findViewById<View>(R.id.wbConteudoAP) as WebView
        wbText!!.setOnLongClickListener { true } // evitar o clique longo já que não há ação a ser tomada
        wbText!!.isLongClickable = false

        // Requires arguments to be set; a missing bundle throws at this first access.
        if (arguments!!.getString("conteudocss") != null) {
            conteudoCss = arguments!!.getString("conteudocss")
            atividadeprincipal.title = arguments!!.getString("titulobarra")
        }

        if (MeuSingleton.instance.posicaoDetalhesTextoCssSelecionada != null) {

            if (arguments!!.getParcelable<Parcelable>("cursos_visitas") != null) {
                cursosVisitas = arguments!!.getParcelable("cursos_visitas")
                listaNavCV = ArrayList()

                // Collects every singleton entry whose tela equals the "telaRequerida" argument.
                for (cv in MeuSingleton.instance.listaCursosVisitas) {
                    if (cv.tela == arguments!!.getString("telaRequerida")) listaNavCV!!.add(cv)
                }
            }
        }

        setarConteudoNaTela()
        return rootView
    }

    private fun setarConteudoNaTela() {
        // Same two checks as in onCreateView, so cursosVisitas is non-null when read here; its
        // conteudo then replaces any "conteudocss" argument.
        if (MeuSingleton.instance.posicaoDetalhesTextoCssSelecionada != null) {
            if (arguments!!.getParcelable<Parcelable>("cursos_visitas") != null) {
                stringGA = cursosVisitas!!.titulo
                conteudoCss = cursosVisitas!!.conteudo
                tela = cursosVisitas!!.tela // obter o nome da tela
            }
        }

        FirebaseAnalytics.getInstance(context!!).setCurrentScreen(activity!!, MeuSingleton.instance.tituloBarra + " - " + stringGA, "atividadeprincipal")

        // conteudoCss must be non-null by now, so one of the two sources has to supply it; the
        // base URL is null.
        wbText!!.loadDataWithBaseURL(null, "<link rel=\"stylesheet\" href=\"http://www.estilos.example/app/estilo.css\" type=\"text/css\"/>" + conteudoCss!!, "text/html", "utf-8", null)

        // Botão de inscrição dos Cursos e Visitas
        if (tela == "visitas" || tela == "cursos") {
            if (cursosVisitas != null) {
                val bt = rootView!!.findViewById<View>(R.id.btInscricao) as Button

                // botao_inscricao must be non-null; an empty string hides the button instead of
                // showing it.
                if (cursosVisitas!!.botao_inscricao!!.isNotEmpty()) {
                    bt.visibility = View.VISIBLE
                    bt.setOnClickListener {
                        val bundle = Bundle()
                        bundle.putString("url", cursosVisitas!!.botao_inscricao)
                        bundle.putString("controladora", MeuSingleton.instance.tituloBarra)

                        val mfragment = Web_Fragment()
                        mfragment.arguments = bundle

                        val mfragmentmanager = activity!!.supportFragmentManager
                        // Replaces the shared frame_container under tag "webview"; addToBackStack
                        // lets Back return to this text.
                        val fragmentTransaction = mfragmentmanager.beginTransaction().replace(R.id.frame_container, mfragment, "webview")
                        fragmentTransaction.addToBackStack(null)
                        fragmentTransaction.commit()
                    }
                } else {
                    bt.visibility = View.GONE
                }
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        // Clears the menu each time it is prepared, so no item from other screens shows here.
        menu!!.clear() // remover ícones do nível superior na APBar (se esses não forem desejados na actionbar)
    }
}
