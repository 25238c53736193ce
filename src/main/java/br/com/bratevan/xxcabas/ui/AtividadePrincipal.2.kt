/*
 * Hosts the main screen: a scaling side drawer with a menu list, a header showing the logged-in
 * user's name and photo, and a frame_container whose fragment is swapped by menu taps and by a
 * header shortcut. onCreate builds everything in a fixed order: analytics, the dialog, the layout,
 * the drawer views, the toggle, the toolbar, the start fragment, and then the user info read from
 * DBAdapter by the login id. setarPrimeiraTelaDoApp can later replace the start fragment after a
 * delay and check the matching menu row. onPause unregisters the two receivers that
 * registerReceiver adds and resets the flag that guards registration.
 */
package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.MenuApp
import br.com.bratevan.xxcabas.bean.Usuario
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.interfaces.VerificaDrawable
import br.com.bratevan.xxcabas.model.DBAdapter
import br.com.bratevan.xxcabas.model.MeuSingleton

import cn.gavinliu.android.lib.shapedimageview.ShapedImageView
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

import dmax.dialog.SpotsDialog
import java.util.ArrayList

import nl.psdcompany.duonavigationdrawer.views.DuoDrawerLayout
import nl.psdcompany.duonavigationdrawer.widgets.DuoDrawerToggle

class AtividadePrincipal : AppCompatActivity() {
    /**
     * Holds this activity; it is cast back to AtividadePrincipal for DBAdapter and read inside the
     * drawer callbacks.
     */
    private var context: Context? = null

    private var mDrawerLayout: DuoDrawerLayout? = null
    var mDrawerList: ListView? = null
    var mDrawerToggle: DuoDrawerToggle? = null
    // used to store app title
    private var mTitle: CharSequence? = null
    lateinit private var leftDrawer: LinearLayout
    private var passouReqTelaInicial = false
    /**
     * Position in listaMenuAppItens of the row checked as the start screen.
     */
    private var indexSelecionadoMenu: Int = 0
    /**
     * Starts empty in onCreate; setarPrimeiraTelaDoApp does nothing while it has no entries.
     */
    private var listaMenuAppItens: ArrayList<MenuApp>? = null
    private var atualizouTudoNaVolta = false
    private var isReceiverRegistered: Boolean = false
    private var booleanBroadInternet: Boolean = false
    var toolbar: Toolbar? = null
    /**
     * Gates setarPrimeiraTelaDoApp; onStop sets it back to false.
     */
    private var isActive = false
    /**
     * Set to true only after the reorder check in onCreate has passed.
     */
    private var activityStarted = false
    private var dialog: SpotsDialog? = null
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    private var objectMapper: ObjectMapper? = null
    private var datasource: DBAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The early finish needs both conditions: activityStarted is already true, and the launch
        // intent carries FLAG_ACTIVITY_REORDER_TO_FRONT. The bitwise and isolates that single flag
        // bit.
        if (activityStarted == true) {
            if (intent != null) {
                if (intent.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0) {
                    finish()
                    return
                }
            }
        }

        context = this
        //================ FIREBASE
        objectMapper = ObjectMapper()
        // Unknown JSON properties are ignored instead of making deserialization throw.
        objectMapper!!.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false)

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context as Context)
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context as Context)
        // Reports the screen name "Principal" to Analytics.
        mFirebaseAnalytics.setCurrentScreen(this, "Principal", null /* class override */)

        // Built from context, so context must be assigned first, as it is above.
        dialog = SpotsDialog(this.context)

        activityStarted = true
        setContentView(R.layout.atividade_principal)

        datasource = DBAdapter(context as AtividadePrincipal)

        //Reseta valores do singleton - mensagens
        MeuSingleton.instance.chamouActionSend = false
        // Clears the shared message state in the singleton each time this activity is created.
        MeuSingleton.instance.contadorPushMsgs = 0

        //Collect title:
        mTitle = resources.getString(R.string.app_name2)

        //identify ui item - duo drawerlayout
        mDrawerLayout = findViewById(R.id.drawer_layout) as DuoDrawerLayout

        //Disable swiping:
        mDrawerLayout!!.setDrawerLockMode(1)

        //identify ui item - menu listview
        mDrawerList = findViewById(R.id.list_slidermenu) as ListView

        //identify ui item - left_drawer
        leftDrawer = findViewById(R.id.left_drawer) as LinearLayout

        //Creating an ArrayList of menu items
        listaMenuAppItens = ArrayList()

        //identify ui item - toolbar
        toolbar = findViewById(R.id.toolbar) as Toolbar

        //Set onclick listener
        mDrawerList!!.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            // position is the index of the tapped row and goes straight to displayView.
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                //Displaying a fragment view
                displayView(position)
            }
        })

        //Setup the main toolbar
        toolbar!!
                .setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        // Ties the toolbar's navigation button to the drawer; both description strings are
        // app_name2.
        mDrawerToggle = object : DuoDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name2, R.string.app_name2) {

            //Called when the navigation drawer has closed
            override fun onDrawerClosed(drawerView: View) {
                // Restores the stored title, then invalidateOptionsMenu makes the options menu be
                // rebuilt for the closed state.
                supportActionBar!!.title = mTitle
                invalidateOptionsMenu()
            }

            //Called when a navigation drawer is opened
            override fun onDrawerOpened(drawerView: View) {
                val dc = context!!
                supportActionBar!!.title = (dc.getResources().getString(R.string.app_name2))
                invalidateOptionsMenu()
            }


            // The home button toggles the drawer open or closed. The method always returns false,
            // so the event is never reported as consumed here.
            override fun onOptionsItemSelected(item: MenuItem?): Boolean {
                if (item != null && item.itemId == android.R.id.home) {
                    if (mDrawerLayout!!.isDrawerOpen()) {
                        mDrawerLayout!!.closeDrawer()
                    } else {
                        mDrawerLayout!!.openDrawer()
                    }
                }

                return false
            }
        }

        //Setup drawer toggle:
        mDrawerToggle!!.syncState()

        //Set scale level:
        mDrawerLayout!!.setContentScaleOpen((0.75).toFloat())

        //INstanciar metrico p descobrir tamanho altura
        val displayMetrics = resources.displayMetrics

        // This is the strip left above or below the content once it is scaled to 0.75. For
        // example, 1920 px tall gives (1920 − 1440) / 2 = 240 px.
        val heightViewME = (displayMetrics.heightPixels.toDouble() - 0.75 * displayMetrics.heightPixels.toDouble()) / 2

        //Instanciar apoio
        val ca : ClasseApoio = ClasseApoio(this)
        // The header is resized only when pixelToDip of that strip exceeds 80. Only its height
        // changes; the width is copied back unchanged.
        if (ca.pixelToDip(heightViewME.toFloat()) > 80) {
            val listaDeEventos = findViewById(R.id.layoutViewME) as RelativeLayout
            val relativeParams = (findViewById(R.id.layoutViewME) as RelativeLayout).layoutParams

            relativeParams.width = (findViewById(R.id.layoutViewME) as RelativeLayout).layoutParams.width
            relativeParams.height = heightViewME.toInt()

            listaDeEventos.layoutParams = relativeParams
        }

        //Listener para a view minhaLista do menu
        (findViewById(R.id.layoutViewME) as RelativeLayout).setOnClickListener(object : View.OnClickListener {

            // A header tap shows UsuarioMeuEvento under the tag "usuariomeuevento", checks
            // position -1 in the list, blanks the title and closes the drawer.
            override fun onClick(v: View?) {
                //COLOCA MY EVENTS COMO A TELA A SER MOSTRADA
                val listaDeEventos = UsuarioMeuEvento()

                val fragmentManager = supportFragmentManager
                val fragmentTransaction2 = fragmentManager.beginTransaction()
                fragmentTransaction2.replace(R.id.frame_container, listaDeEventos as Fragment, "usuariomeuevento").commit()

                //setar que esse ?e o item selecionado
                mDrawerList!!.setItemChecked(-1, true)

                //titulo da barra seta o nome desse menu descrito na variavel
                title = ""

                // The singleton title is cleared as well, so code that reads tituloBarra sees the
                // same empty title.
                MeuSingleton.instance.tituloBarra = ""

                //fecha o menu
                mDrawerLayout!!.closeDrawer()
            }
        })

        //Enable top toolbar:
        setSupportActionBar(toolbar)

        // Both home flags are needed for the navigation icon to show and respond as the up/home
        // button.
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeButtonEnabled(true)
        }

        //Set toolbar title:
        supportActionBar!!.title = mTitle

        //Attach toggle to drawer:
        mDrawerLayout!!.setDrawerListener(mDrawerToggle!!)

        //Set mDrawerToggle:
        mDrawerLayout!!.setDrawerListener(mDrawerToggle!!)

        //************* IS ACTIVITY FIRST RUN?**************
        if (savedInstanceState == null) {
            //Define fragment as the pricipal one
            val inicioFragmentCustomizavel = InicioFragmentCustomizavel()

            // This runs only on first creation. After recreation the fragment manager restores the
            // previous fragments itself, and adding one here would replace them.
            val fragmentManager = supportFragmentManager
            val fragmentTransaction2 = fragmentManager.beginTransaction()
            fragmentTransaction2.replace(R.id.frame_container, inicioFragmentCustomizavel as Fragment).commit()

            //Verificar qual a primeira tela desse app
            setarPrimeiraTelaDoApp()
        }

        //************* COLOCA AS INFORMAÇÕES DA PESSOA LOGADA NO MENU *******************
        val user = DBAdapter(context!!).buscarUsuario(ClasseApoio(context!!).idDeLogin())
        // The header is filled only when a stored user matches the login id; otherwise it keeps
        // its layout defaults.
        if (user != null) {
            setarInfosDeUsuario(user)
        }
        window
                .setBackgroundDrawable(null)

    }

    // ==================================================================
    // ==================== PREENCHE DADOS DO USUARIO NO MENU ===========
    // ==================================================================

    fun setarInfosDeUsuario(user: Usuario) {

        //INSERIR MEUS DADOS
        //nome
        val nome = (findViewById(R.id.tvNomeUsuarioMenu) as TextView)
        // The name goes in as is, and a null name leaves the field empty.
        nome.text = user.nome

        //Graphical asset:
        Picasso.get().cancelRequest(findViewById(R.id.ivFotoUsuarioMenu) as ShapedImageView)
        // The earlier Picasso request for this view was cancelled just above, so a late result
        // cannot overwrite the placeholder set here.
        val placeHolderImg = VerificaDrawable().getDrawable(this, R.drawable.foto_padrao)
        (findViewById(R.id.ivFotoUsuarioMenu) as ShapedImageView).setImageDrawable(placeHolderImg)


        // foto must be non-null here. An empty string keeps the placeholder. NO_CACHE skips the
        // memory cache so a changed photo at the same URL is fetched again.
        if (user.foto!!.length > 0) {
            Picasso.get().load(user.foto).memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(placeHolderImg)
                    .into(findViewById(R.id.ivFotoUsuarioMenu) as ShapedImageView)
        }
    }

    // ==================================================================
    // ======================= SETAR PRIMEIRA TELA DO APLICATIVO ========
    // ==================================================================
    fun setarPrimeiraTelaDoApp() {
        //Verifica qual a tela que o aplicativo considera principal
        if (listaMenuAppItens!!.size > 0 && isActive) {

            // The first entry whose nomeFragmentAd is "InicioFragmentCustomizavel" wins; the break
            // below stops the scan after one load is scheduled.
            for (mp in listaMenuAppItens!!) {
                if (mp.nomeFragmentAd != null) {
                    if (mp.nomeFragmentAd == "InicioFragmentCustomizavel") {
                        val handler = Handler()
                        // The swap runs 500 ms later on the main thread's Handler.
                        handler.postDelayed(object : Runnable {
                            override fun run() {
                                //Abre a tela seguinte
                                val inicioFragmentCustomizavel = InicioFragmentCustomizavel()

                                //Seta no bundle que esse ?e o menu icone
                                val args = Bundle()
                                // The MenuIconeAtivo argument and veioDeRequisicaoInicial = "sim"
                                // are what set this instance apart from the plain start fragment
                                // added in onCreate.
                                args.putBoolean("MenuIconeAtivo", true)
                                MeuSingleton.instance.veioDeRequisicaoInicial = "sim"

                                inicioFragmentCustomizavel.setArguments(args)

                                val fragmentManager = supportFragmentManager
                                val fragmentTransaction2 = fragmentManager.beginTransaction()
                                fragmentTransaction2.replace(R.id.frame_container, inicioFragmentCustomizavel as Fragment).commit()

                                //Setar que passou pela tela inicial
                                val p = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                val editor = p.edit()
                                // Records in the default preferences that the start screen was
                                // reached; apply writes to disk asynchronously.
                                editor.putBoolean("setTelaInicial", true)
                                editor.apply()

                                //Seta selecionado
                                indexSelecionadoMenu = listaMenuAppItens!!.indexOf(mp)

                                // indexOf gives mp's position, so the checked row matches the
                                // entry that was found.
                                mDrawerList!!.setItemChecked(indexSelecionadoMenu, true)
                            }
                        }, 500)

                        break
                    }
                }
            }
        }

    }



    override fun onPause() {
        // Cleared on every pause, together with the flags below.
        atualizouTudoNaVolta = false

        LocalBroadcastManager.getInstance(this as Context).unregisterReceiver(gcmBroadcastReveiver)

        this.unregisterReceiver(networkStateReceiver)
        passouReqTelaInicial = false
        // This is a chained assignment, so passouReqTelaInicial, booleanBroadInternet and
        // isReceiverRegistered all end up false.
        booleanBroadInternet = passouReqTelaInicial
        isReceiverRegistered = booleanBroadInternet

        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        // From here on, setarPrimeiraTelaDoApp will not schedule a screen change.
        isActive = false

    }

    private fun registerReceiver() {
        // The flag prevents registering twice. The method adds a local listener for
        // "registrationComplete" and a system listener for connectivity changes, and both are
        // undone in onPause.
        if (!isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this as Context).registerReceiver(gcmBroadcastReveiver,
                    IntentFilter("registrationComplete"))
            //Registrar o aviso de que a rede foi ativada
            val filter = IntentFilter()
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            this.registerReceiver(networkStateReceiver, filter)
            isReceiverRegistered = true
        }
    }




}
