/*
 * Shows a location screen whose buttons pass one fixed latitude/longitude pair to outside
 * navigation apps, plus a button that opens the first "info" content in a detail fragment.
 * onCreateView inflates the layout and sets the host activity's drawer indicator from the
 * "MenuIconeAtivo" argument. It also sets the title from the shared singleton, logs the screen to
 * Firebase Analytics, and then wires each button. onPrepareOptionsMenu hides every item in the
 * options menu while this fragment is shown.
 */
package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Conteudo
import br.com.bratevan.xxcabas.model.MeuSingleton

import com.google.firebase.analytics.FirebaseAnalytics

@Suppress("DEPRECATION")
class LocalizacaoEventoFragment : Fragment() {

    /**
     * Holds the application context, taken from the activity in onCreateView; the click listeners
     * read it later, so it must be set before any button is tapped.
     */
    private lateinit var mcontext: Context

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.localizacao_evento_fragment, container, false)
        mcontext = activity!!.applicationContext

        // The cast and the !! operators throw if the host is not an AtividadePrincipal, if its
        // drawer toggle is null, or if the fragment has no arguments.
        val atvPrincipal = activity as AtividadePrincipal?
        atvPrincipal!!.mDrawerToggle!!.isDrawerIndicatorEnabled = arguments!!.getBoolean("MenuIconeAtivo")
        atvPrincipal.title = MeuSingleton.instance.tituloBarra

        // Without this call the fragment is not asked to prepare the menu, so onPrepareOptionsMenu
        // below would never run.
        setHasOptionsMenu(true)

        val analytics = FirebaseAnalytics.getInstance(mcontext)
        analytics.setCurrentScreen(activity as AtividadePrincipal, MeuSingleton.instance.tituloBarra, "atividadeprincipal")

        // Opens the first "info" content
        val btVan: ImageButton = rootView.findViewById(R.id.btVan)
        btVan.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // Copies the shared list before the loop, so changes to the singleton's list
                // cannot disturb the iteration.
                val listaConteudo = ArrayList<Conteudo>(MeuSingleton.instance.listConteudo)
                if (!listaConteudo.isEmpty()) {
                    for (conteudo in listaConteudo){
                        if(conteudo.tela.equals("info")){

                            val bundle = Bundle()
                            bundle.putString("conteudocss", conteudo.conteudo)
                            bundle.putString("titulobarra", conteudo.titulo)

                            // Passes the matched item's body and title as arguments to the detail
                            // fragment.
                            val fragment: Fragment = Detalhes_TextoCss_Fragment()
                            fragment.setArguments(bundle)

                            val fragmentManager = activity!!.getSupportFragmentManager()
                            val fragmentTransaction = fragmentManager.beginTransaction()
                            fragmentTransaction.replace(R.id.frame_container, fragment)
                            // The back stack entry lets Back return to this screen after the
                            // detail fragment replaces it.
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit()
                            // Stops at the first match, so at most one fragment is pushed; if no
                            // item has tela "info", the tap does nothing.
                            break
                        }
                    }
                }
            }
        })

        // These strings go into each URI below as they are: as "lat,lon" for Waze and Google, and
        // as separate lat and lon parameters for Moovit.
        var latitude: String = "-22.8516243"
        var longitude: String= "-47.0613539"

        //WAZE MAPS
        val btWaze: ImageButton = rootView.findViewById(R.id.btWaze)
        btWaze.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                val url = "https://waze.com/ul?ll=$latitude,$longitude&navigate=yes"
                val wazeIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(wazeIntent)
            }
        })

        //GOOGLE MAPS
        val btGoogle: ImageButton = rootView.findViewById(R.id.btGoogle)
        btGoogle.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                val uri = "google.navigation:q=$latitude,$longitude"
                val geoIntent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                // Limits the intent to the Google Maps package, so no other app or chooser handles
                // it.
                geoIntent.setPackage("com.google.android.apps.maps")
                startActivity(geoIntent)
            }
        })
        
        //MOOVIT MAPS
        val btMoovit: ImageButton = rootView.findViewById(R.id.btMoovit)
        btMoovit.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                try{
                    // Works as an install check: if the package is missing, this throws
                    // NameNotFoundException, the catch takes over, and no intent is sent.
                    mcontext.packageManager.getPackageInfo("com.tranzmate", PackageManager.GET_ACTIVITIES)
                    val uri = "moovit://nearby?lat=$latitude&lon=$longitude&partner_id=${mcontext.resources.getString(R.string.app_name_localizacao)}"
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(uri)
                    startActivity(intent)
                } catch (e: PackageManager.NameNotFoundException){
                    // Moovit not installed: nothing to do
                }
            }
        })

        return rootView
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        // For example, with 3 items, indices 0, 1 and 2 are all hidden; a null menu throws here.
        val menuSize = menu!!.size()
        for(i in 0 until menuSize){
            menu.getItem(i).isVisible = false
        }
    }
}
