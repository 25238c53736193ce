/*
 * Main activity that hosts a sliding drawer menu and two broadcast receivers, and shares state
 * with them through its fields and the MeuSingleton counter. The push receiver raises that
 * counter, then either refreshes the GCM_Fragment shown in frame_container or redraws the menu and
 * the visible start screen. The network receiver acts only after a total load failure while
 * booleanResume is false. In that case it clears the failure flag, picks a news or update load
 * from the stored preferences, and shows a progress dialog that the user cannot dismiss.
 */
/*
 * Hosts the main screen: a scaling side drawer with a menu list, a header showing the logged-in
 * user's name and photo, and a frame_container whose fragment is swapped by menu taps and by a
 * header shortcut. onCreate builds everything in a fixed order: analytics, the dialog, the layout,
 * the drawer views, the toggle, the toolbar, the start fragment, and then the user info read from
 * DBAdapter by the login id. setarPrimeiraTelaDoApp can later replace the start fragment after a
 * delay and check the matching menu row. onPause unregisters the two receivers that
 * registerReceiver adds and resets the flag that guards registration.
 */
/*
 * Main activity that hosts a side drawer of fragments and coordinates loading the app's data from
 * the server into SQLite. onResume reads push counters from preferences, then uses a request
 * counter to decide whether to start loading news or updates behind a blocking loading dialog, and
 * may choose the first screen. Server replies come back through recebeuResultadosDoServidor, which
 * stores them or, on failure, offers cached data or a retry for that tag. The drawer is toggled by
 * the Menu key and the home button, displayView swaps fragments into frame_container, and Back is
 * passed to the visible fragment first. The flags and the shared dialog field carry state between
 * resume, the result handler and its alert buttons.
 */
/*
 * Downloads the event's data tables and hands each JSON response to a background parsing task,
 * keeping the cached user list and device calendar in step with the server. Each manipularBd
 * method fills a DataChamadaRequisicao with an endpoint and table-name parameters and starts a
 * TarefaManipularBd tagged with a label; each matching carregarJson method passes a response
 * string, together with this activity, to its own task. Users are loaded in a chain:
 * manipularBdMeuUsuario leads to manipularBdUsuarios, which either counts a finished table and
 * calls checarArrayAtualizacoes in update mode, or continues to manipularBdGCM. The nullable
 * fields and two preference keys ("Usuarios_ultimoId", "Usuarios_chamaBd") are the shared state;
 * the fields are read with !!, so they must be set before these methods run.
 */
/*
 * Runs the main screen's server calls and data loads on background threads and applies the results
 * on the main thread. The request task posts a url and its params through ConexaoServidor. It then
 * hands the reply, with the tag it was built with, to recebeuResultadosDoServidor. The news and
 * menu tasks parse a JSON array reply into beans, sort them and publish them in MeuSingleton. Each
 * task then does one of two things: during an update check it counts itself and calls
 * checarArrayAtualizacoes, otherwise it starts the next load, so news leads to the menu and the
 * menu leads to the start screen.
 */
/*
 * Two background tasks parse JSON arrays, one of home-screen items and one of exhibitors, and put
 * the results into MeuSingleton. Each task then looks in listAtualizacaoApp for its table's update
 * number and stores it in the preferences from getPreferenciasAtualizacoes. Both tasks read
 * objectMapper, listAtualizacaoApp and leuAtualizacao through a weak reference to the activity, so
 * these must be set before the tasks run. When leuAtualizacao is true, each finished task
 * increments contadorAtualizadas and calls checarArrayAtualizacoes. Otherwise the tasks form a
 * chain: TarefaTelaInicial calls manipularBdExp, and TarefaExpositor calls manipularBdProg.
 */
/*
 * Two background tasks turn JSON array text into lists of schedule items (Programa) and content
 * items (Conteudo), publish them in MeuSingleton, and store each table's update number in the
 * update preferences. Both tasks reach the activity through a WeakReference and read its
 * objectMapper, datasource, listAtualizacaoApp and leuAtualizacao, so these must be set before
 * either task runs. When leuAtualizacao is true, a finished task increments contadorAtualizadas
 * and calls checarArrayAtualizacoes. Otherwise the tasks form a chain: the schedule task calls
 * manipularBdConteudo, and the content task calls manipularBdPatrocinadores.
 */
/*
 * Turns a JSON array of sponsors into Patrocinador objects off the main thread and publishes them
 * through the shared singleton. The nested task reads its parser, the update list and the read
 * flag from the owning activity, so these must be set before the task runs. After parsing, it
 * stores the table's update number in preferences. It then either advances the activity's update
 * counter and checks the next table, or hands control to the banner database step.
 */
/*
 * Loads banner data on a background task owned by this activity and caches it for later runs. The
 * task turns a JSON array of banners into Banners objects, downloading their images when online or
 * decoding cached Base64 images when offline. It saves the rebuilt array through DBAdapter. On the
 * main thread it hands the list to MeuSingleton and records a Banners update number in shared
 * preferences. The task reads and writes the activity's fields through a weak reference, so
 * leuAtualizacao and listAtualizacaoApp must be set before it runs.
 */
/*
 * Parses JSON server responses for courses and visits, works and the signed-in user's profile on
 * background threads, then stores the results in MeuSingleton, the local database and preferences.
 * Each task reads shared activity fields (objectMapper, listAtualizacaoApp, leuAtualizacao,
 * condicaoBD, bdTodosUsuarios), so these must be set before the task runs. When leuAtualizacao is
 * true, each task adds one to contadorAtualizadas and calls checarArrayAtualizacoes. Otherwise the
 * tasks run as a chain: CursosVisitas leads to manipularBdTrabalhos, Trabalhos leads to
 * manipularBdMeuUsuario, and the user profile leads to manipularBdUsuarios. The tasks reach the
 * activity only through weak references.
 */
/*
 * Hosts shared state that two nested AsyncTasks reach through a weak reference: the JSON mapper,
 * the local database adapter, the loading dialog, the update flag and counter, and the fragment
 * delegate. TarefaBDUsuario loads the cached user list from the database and requests users after
 * the stored cursor id. When the result arrives it moves the cursor forward and merges the new
 * users into the cache. It then hands the serialized list back to the activity. TarefaGCM fetches
 * push records, stores them in the singleton, advances the update check or closes the dialog, and
 * notifies the visible fragment.
 */
package br.com.bratevan.xxcabas.ui

import android.Manifest
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.provider.CalendarContract
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.AtualizacaoApp
import br.com.bratevan.xxcabas.bean.Banners
import br.com.bratevan.xxcabas.bean.Conteudo
import br.com.bratevan.xxcabas.bean.CursosVisitas
import br.com.bratevan.xxcabas.bean.CustomInicio
import br.com.bratevan.xxcabas.bean.Expositor
import br.com.bratevan.xxcabas.bean.Gcm
import br.com.bratevan.xxcabas.bean.MenuApp
import br.com.bratevan.xxcabas.bean.Noticia
import br.com.bratevan.xxcabas.bean.Patrocinador
import br.com.bratevan.xxcabas.bean.Programa
import br.com.bratevan.xxcabas.bean.Trabalho
import br.com.bratevan.xxcabas.bean.Usuario
import br.com.bratevan.xxcabas.interfaces.AlertDialogSimples
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.interfaces.DelegateAtividadePrincipal
import br.com.bratevan.xxcabas.interfaces.VerificaDrawable
import br.com.bratevan.xxcabas.model.ConexaoInternet
import br.com.bratevan.xxcabas.model.ConexaoServidor
import br.com.bratevan.xxcabas.model.DBAdapter
import br.com.bratevan.xxcabas.model.MenuAppListAdapter
import br.com.bratevan.xxcabas.model.MeuSingleton
import cn.gavinliu.android.lib.shapedimageview.ShapedImageView
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.firebase.analytics.FirebaseAnalytics
import com.onesignal.OneSignal
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

import dmax.dialog.SpotsDialog
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import nl.psdcompany.duonavigationdrawer.views.DuoDrawerLayout
import nl.psdcompany.duonavigationdrawer.widgets.DuoDrawerToggle
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// The app's main screen. Its nested background tasks send requests, load news
// and menu items, store the results and then refresh the drawer and the start screen.
/**
 * Holds the state that the nested tasks read and change through their activity reference.
 */
class AtividadePrincipal : AppCompatActivity() {

    // classe de banco de dados
    /**
     * Read through buscarJson("Usuarios"), whose result is indexed like a list with the cached
     * JSON text at position 1.
     */
    private var datasource: DBAdapter? = null


    private var isReceiverRegistered = false



    //Índice referente ao menu selecionado
    /**
     * Position in listaMenuAppItens of the checked drawer row, marked again each time the menu
     * adapter is replaced; atualizaMenuEmGCMFragment sets it and it starts at 0.
     */
    private var indexSelecionadoMenu: Int = 0

    /**
     * When true, carregarJsonUsuarios saves the ListaUsuarios update number; it is read with !!,
     * so it must be set first.
     * When true, the user task always asks for a database call and resets the stored last id to
     * "0".
     */
    private var bdTodosUsuarios: Boolean?=null
    /**
     * Replaced with a new instance each time it is shown; the result handler dismisses whichever
     * instance is current.
     */
    //Loading inicial
    private var dialog: SpotsDialog? = null
    /**
     * Chooses the branch every load task takes when it finishes: true means an update check is
     * running (count the table, then checarArrayAtualizacoes), false means the initial load chain
     * continues with the next step. It is read with !!, so it must be set before a task finishes.
     */
    private var leuAtualizacao: Boolean?=null
    /**
     * Set true when onResume starts a request, and set false again when loading fails with no
     * cached data.
     * While true, the network receiver ignores connectivity changes.
     */
    private var booleanResume:Boolean=false
    /**
     * Marca que a tela inicial customizada estava visível quando a requisição da tela inicial terminou
     */
    private var passouReqTelaInicial:Boolean=false
    private var primeiroCarregamentoFeito:Boolean=false
    /**
     * While true, onResume does not start the news or update requests.
     */
    private var booleanBroadInternet:Boolean=false

    /**
     * Set to true only after the reorder check in onCreate has passed.
     */
    private var activityStarted: Boolean = false
    /**
     * Table names flagged for refresh; containing "Banners" forces the first image to be
     * re-encoded and prevents the early return before saving.
     */
    private var arrayTabelaAtualizadas: ArrayList<String>? = null
    private var arrayTabelaCarregarJson: ArrayList<String>? = null
    /**
     * Once the user accepts loading saved data, later failures with a cache reuse it without
     * asking again.
     * Set back to false each time a user list is loaded.
     */
    private var clicouOkAvisoSemConexao: Boolean = false
    // condicao para as requisicoes das tabelas
    /**
     * When this equals "CursosVisitas", the courses task marks the first load as done.
     */
    private var condicaoBD: String? = null
    private var conteudojson: Boolean = false
    //Contexto da Atividade
    /**
     * Holds this activity; it is cast back to AtividadePrincipal for DBAdapter and used for
     * preferences, the content resolver and every request descriptor. Several reads use !!.
     */
    private var context: Context? = null
    private var cursosvisitasjson: Boolean = false
    private var delegateAtividadePrincipal: DelegateAtividadePrincipal? = null
    private var drawerOpen: Boolean = false
    private var expositoresjson: Boolean = false
    //Indica que não há dados para carregar
    /**
     * Gates the network retry, which sets it back to false before reloading.
     */
    private var falhouCarregamentoTotal: Boolean = false
    /**
     * Set while banners are processed; when true, the stored Banners update number becomes 0, and
     * onPostExecute clears it after each run.
     */
    private var faltouBitmap: Boolean = false
    /**
     * Gates setarPrimeiraTelaDoApp; onStop sets it back to false.
     * Set to true in onResume.
     */
    //false-> App inativo, true-> App ativo
    private var isActive: Boolean = false
    private var leftDrawer: LinearLayout? = null
    /**
     * Starts empty in onCreate; setarPrimeiraTelaDoApp does nothing while it has no entries.
     * Indexed by drawer position in displayView, so positions must match this list's order.
     */
    private var listaMenuAppItens: ArrayList<MenuApp>? = null
    var mAdapter: MenuAppListAdapter? = null
    // Sidebar
    private var mDrawerLayout: DuoDrawerLayout? = null
    var mDrawerList: ListView? = null
    var mDrawerToggle: DuoDrawerToggle? = null
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    // used to store app title
    //VARIAVEIS DE SUPPORT
    //String com o titulo atual
    private var mTitle: CharSequence? = null
    // para evitar atualizar varias vezes caso a tabela seja requisitada e esteja vazia
    private var menuappjson: Boolean = false
    private var noticiasjson: Boolean = false
    /**
     * Turns each JSON object into a bean, in manipularBdUsuarios and on the load tasks' worker
     * threads, so it must be set before they run.
     */
    private var objectMapper: ObjectMapper? = null
    private var patrocinadoresjson: Boolean = false
    private var programacaojson: Boolean = false
    private var telainicialjson: Boolean = false
    var toolbar: Toolbar? = null
    private var trabalhosjson: Boolean = false

    private val gcmBroadcastReceiver = object: BroadcastReceiver(){

        override fun onReceive(context: Context, intent: Intent) {

             // Only intents carrying the extra named by this string resource are handled; all
             // others are ignored.
             if ( intent.hasExtra(resources.getString(R.string.key_msg_gcm_php)) ){

                    // The non-null assertion holds because hasExtra returned true.
                    val timeString = intent.extras!!.getString(resources.getString(R.string.key_msg_gcm_php))

                    MeuSingleton.instance.contadorPushMsgs++

                    val preferencias = getPreferencias(context)
                    val editor = preferencias.edit()
                    // A missing entry reads as "0". The value is parsed and written back, so a
                    // non-numeric stored string makes parseInt throw NumberFormatException.
                    val valorAtual = preferencias.getString("contadorPushsNovos", "0")
                    editor.putString(
                        "contadorPushsNovos",
                        Integer.toString(Integer.parseInt(valorAtual!!))
                    ).apply()

                 if(timeString!=null){

                     when(supportFragmentManager.findFragmentById(R.id.frame_container)){

                         is GCM_Fragment->
                             (supportFragmentManager.findFragmentById(R.id.frame_container) as GCM_Fragment).atualizarFragment()

                         else->
                            mostrarAvisosDeNotificacao()

                     }

                 }



            }

        }

    }


    /**
     * Redraws the drawer rows and then the notification layout of the first visible
     * InicioFragmentCustomizavel; break stops after one.
     */
    private fun mostrarAvisosDeNotificacao(){
        if (mAdapter != null) {
            mAdapter!!.notifyDataSetChanged()
        }

        for (fragment in supportFragmentManager.fragments) {

            if (fragment is InicioFragmentCustomizavel) {

                if(fragment.isVisible){
                    fragment.getInstance().atualizaLayoutNotificacao()
                    break
                }


            }

        }

    }

    fun atualizaMenuEmGCMFragment(){

        // Throws if the menu list is still null. Only the first GCM_Fragment entry is checked, and
        // with no match the index stays unchanged.
        for (menu in listaMenuAppItens!!) {
            if (menu.nomeFragmentAd == "GCM_Fragment") {

                indexSelecionadoMenu = listaMenuAppItens!!.indexOf(menu)
                mDrawerList!!.setItemChecked(indexSelecionadoMenu, true)
                break
            }
        }


    }

    private var atualizouTudoNaVolta:Boolean=false


    //Contador de telas atualizadas baseadas nas atualizações
    /**
     * Raised by one on the main thread by each task that finishes while leuAtualizacao is true,
     * just before checarArrayAtualizacoes runs; reset to 0 before each update pass.
     */
    private var contadorAtualizadas: Int = 0
    /**
     * Table update entries; each task looks for the first entry whose NomeTabela matches its table
     * (carregarJsonUsuarios for "ListaUsuarios") and saves that entry's AtualizacaoNumero under the
     * table name. It must be non-null by then.
     */
    private var listAtualizacaoApp: ArrayList<AtualizacaoApp>?=null
    //Tag JSON que falhou no carregamento
    private var tagJsonFalha: String?=null

    private val networkStateReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // Holds any active network, not only Wi-Fi, and is null when the device is offline.
            val redeAtiva = cm.activeNetworkInfo
            if (redeAtiva != null&&falhouCarregamentoTotal&&!booleanResume) {

                booleanBroadInternet=true
                passouReqTelaInicial=false
                // passouReqTelaInicial was just set to false, so this clears the failure flag and
                // stops later broadcasts from starting a second reload.
                falhouCarregamentoTotal=passouReqTelaInicial

                // A stored MenuApp value of 0, or no value at all, triggers the news load; any
                // other value runs the update pass.
                if(getPreferenciasAtualizacoes(context).getInt("MenuApp",0)==0){
                    manipularBdNoticias()
                }else{
                    contadorAtualizadas = 0
                    manipularBdAtualizacao()
                }


                // The null check keeps repeated broadcasts from stacking dialogs. The dialog is
                // not cancelable, so the user waits for the reload to finish.
                if (dialog==null){
                    dialog = SpotsDialog(context, resources.getString(R.string.Atualizandodados___),R.style.CustomSpotsDialog)
                    dialog!!.setCanceledOnTouchOutside(false)
                    dialog!!.setCancelable(false)
                    dialog!!.show()
                }

            }

        }

    }



    private var bannerjson: Boolean = false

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
        // Reports the screen name "Principal" to Analytics.
        mFirebaseAnalytics!!.setCurrentScreen(this, "Principal", null /* class override */)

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
                supportActionBar!!.title = (context!!.getResources().getString(R.string.app_name2))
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
        val classeApoio = ClasseApoio(this)
        // The header is resized only when pixelToDip of that strip exceeds 80. Only its height
        // changes; the width is copied back unchanged.
        if (classeApoio.pixelToDip(heightViewME.toFloat()) > 80) {
            val layoutViewME = findViewById(R.id.layoutViewME) as RelativeLayout
            val relativeParams = (findViewById(R.id.layoutViewME) as RelativeLayout).layoutParams

            relativeParams.width = (findViewById(R.id.layoutViewME) as RelativeLayout).layoutParams.width
            relativeParams.height = heightViewME.toInt()

            layoutViewME.layoutParams = relativeParams
        }

        //Listener para a view minhaLista do menu
        (findViewById(R.id.layoutViewME) as RelativeLayout).setOnClickListener(object : View.OnClickListener {

            // A header tap shows UsuarioMeuEvento under the tag "usuariomeuevento", checks
            // position -1 in the list, blanks the title and closes the drawer.
            override fun onClick(v: View?) {
                //COLOCA MY EVENTS COMO A TELA A SER MOSTRADA
                val listaDeEventos = UsuarioMeuEvento()

                val fragmentManager = supportFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.replace(R.id.frame_container, listaDeEventos, "usuariomeuevento").commit()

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
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.frame_container, inicioFragmentCustomizavel).commit()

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
                                val fragmentTransaction = fragmentManager.beginTransaction()
                                fragmentTransaction.replace(R.id.frame_container, inicioFragmentCustomizavel).commit()

                                //Setar que passou pela tela inicial
                                val preferencias = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                val editor = preferencias.edit()
                                // Records in the default preferences that the start screen was
                                // reached; apply writes to disk asynchronously.
                                editor.putBoolean("setTelaInicial", true)
                                editor.apply()

                                //Seta selecionado
                                indexSelecionadoMenu = listaMenuAppItens!!.indexOf(mp)

                                // indexOf gives mp's position, so the checked row matches the
                                // entry that was found.
                                mDrawerList!!.setItemChecked(indexSelecionadoMenu, true)

                                //Veio do aviso de push no login: abre as notificações
                                if (intent.getStringExtra("push_de_login") == "sim") {
                                    supportFragmentManager.beginTransaction().replace(R.id.frame_container, GCM_Fragment(), "GCM_Fragment").commit()
                                    atualizaMenuEmGCMFragment()
                                }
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

        LocalBroadcastManager.getInstance(this).unregisterReceiver(gcmBroadcastReceiver)
        // O aviso de push do login vale só para esta visita
        intent.removeExtra("push_de_login")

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
            LocalBroadcastManager.getInstance(this).registerReceiver(gcmBroadcastReceiver,
                    IntentFilter("registrationComplete"))
            //Registrar o aviso de que a rede foi ativada
            val filter = IntentFilter()
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            this.registerReceiver(networkStateReceiver, filter)
            isReceiverRegistered = true
        }
    }

    /**
     * Each resume starts with a fresh update list and the all-users flag cleared before any
     * loading is started.
     */
    override fun onResume() {
        super.onResume()
        isActive = true
        bdTodosUsuarios = false
        listAtualizacaoApp = ArrayList()
        registerReceiver()
        // When the singleton flag is set, this resume skips every refresh step and only clears the
        // flag, so just one resume is skipped.
        if (!MeuSingleton.instance.chamouActionSend) {
            val preferencias = getPreferencias(this.context!!)
            // The stored counter is a string; the default "0" gives a count of zero.
            val contadorPushs = preferencias.getString("contadorPushsNovos", "0")!!
            MeuSingleton.instance.contadorPushMsgs = Integer.parseInt(contadorPushs)

            val chegouPush = preferencias.getBoolean("chegouPush", false)
            val contadorPushsNovos = preferencias.getString("contadorPushsNovos", "0")
            if (chegouPush) {
                if (Integer.parseInt(contadorPushsNovos!!) > 0) {
                    // A banner click stored under key_gcm_clicoubanner suppresses the notice and
                    // leaves chegouPush true, but notifications are cleared in both cases.
                    if (!preferencias.getBoolean(
                            this.resources.getString(R.string.key_gcm_clicoubanner),
                            false))
                    //Exibindo notificação de pushs novos
                        mostrarAvisosDeNotificacao()

                    //Limpando toda e qualquer notificação anterior
                    OneSignal.clearOneSignalNotifications()

                    //Definindo nas preferências pushs que todos já foram exibidos
                    if (!preferencias.getBoolean(
                            this.resources.getString(R.string.key_gcm_clicoubanner),
                            false)) {
                        val editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit()
                        editor.putBoolean("chegouPush", false)
                        editor.apply()
                    }
                }
            }

            val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                this.applicationContext)

            //Esta contagem serve para que, independente de mudanças nos servidores, o app irá atualizar a cada 4 requisições
            val contagem = defaultSharedPreferences.getInt("contagemParaRequisicao", 4)

            // A missing counter defaults to 4, so the first run refreshes; a stored 1 becomes 2
            // and no request is made.
            if (contagem >= 3) {
                // A zero "MenuApp" value in the update preferences loads news; any other value
                // runs the update check with the screen counter reset.
                if (getPreferenciasAtualizacoes(this.context).getInt("MenuApp", 0) == 0) {

                    leuAtualizacao = false

                    //Manipulando dados da Lista de Notícias
                    if (!booleanBroadInternet) {
                        manipularBdNoticias()
                        booleanResume = true
                    }
                }//Fim if(MenuApp = 0)
                else {//else  se   "MenuApp" != 0

                    leuAtualizacao = false

                    contadorAtualizadas = 0


                    if (!booleanBroadInternet) {
                        manipularBdAtualizacao()
                        booleanResume = true
                    }
                }//Fim   else   MenuApp != 0
                //Define o progress dialog
                if (!dialog!!.isShowing) {

                    // Built only when no dialog is showing; it cannot be dismissed by touch or
                    // Back, so it stays up until a result handler dismisses it.
                    dialog = SpotsDialog(this.context,
                        this.resources.getString(R.string.Atualizandodados___),R.style.CustomSpotsDialog)

                    dialog!!.setCanceledOnTouchOutside(false)
                    dialog!!.setCancelable(false)


                    //Inicia o Dialog
                    dialog!!.show()
                }


            } else {
                // apply() updates the in-memory preferences at once, so the read below sees the
                // incremented value.
                val editor = defaultSharedPreferences.edit()
                editor.putInt("contagemParaRequisicao", contagem + 1)
                editor.apply()
            }

            // The first screen is set unless already marked done or the counter now equals 3; a
            // stored 2 becomes 3 here and skips it.
            if (!defaultSharedPreferences.getBoolean("setTelaInicial", false) &&
                defaultSharedPreferences.getInt("contagemParaRequisicao", 0) != 3)
                setarPrimeiraTelaDoApp()


        } else
            MeuSingleton.instance.chamouActionSend = false

    }

    //FECHA O MENU E REPASSA O VOLTAR AO FRAGMENT VISÍVEL
    override fun onBackPressed() {
        // The drawer is closed before Back is handled, even when the fragment then consumes the
        // press.
        mDrawerLayout!!.closeDrawer()

        val fragmentManager = supportFragmentManager
        val fragments = fragmentManager.fragments

        // The most recently added fragment is treated as the one on screen.
        val fragment = fragments.last()

        // If that fragment is null or hidden, Back does nothing beyond closing the drawer.
        if (fragment != null && fragment.isVisible) {
            if (fragment is Notas_Escrever_fragment) {
                // Each listed fragment decides through clicouBotaoVoltar; the activity only pops
                // when it returns true.
                if (fragment.clicouBotaoVoltar())
                    super.onBackPressed()
            } else if (fragment is Prg_Fragment) {
                if (fragment.clicouBotaoVoltar())
                    super.onBackPressed()
            } else if (fragment is Exp_Fragment) {
                if (fragment.clicouBotaoVoltar())
                    super.onBackPressed()
            } else if (fragment is UsuarioConexoes) {
                if (fragment.clicouBotaoVoltar())
                    super.onBackPressed()
            } else if (fragment is ProgramaFiltroFragment) {
                if (fragment.clicouBotaoVoltar())
                    super.onBackPressed()
            } else if (fragment is ProgramaDetalhes_Fragment) {
                if (fragment.clicouBotaoVoltar())
                    super.onBackPressed()
            } else if (fragment is Perguntas_Fragment) {
                if (fragment.clicouBotaoVoltar())
                    super.onBackPressed()
            } else if (fragment is Pales_Fragment) {
                if (fragment.clicouBotaoVoltar())
                    super.onBackPressed()
            } else if (fragment is ExpositoresDetalhes_Fragment) {
                if (fragment.clicouBotaoVoltar())
                    super.onBackPressed()
            } else if (fragment is TabelaVerMais_Fragment) {
                if (fragment.clicouBotaoVoltar())
                    super.onBackPressed()
            } else
                super.onBackPressed()

        }


    }

    /**
     * The hardware Menu key toggles the drawer and returns true, so the default handling of that
     * key does not run.
     */
    override fun onKeyDown(keyCode: Int, e: KeyEvent): Boolean {
        // Handle the Menu key event to open and close the drawer
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (!mDrawerLayout!!.isDrawerOpen) {
                mDrawerLayout!!.openDrawer()
            } else {
                mDrawerLayout!!.closeDrawer()
            }
            return true
        }

        return super.onKeyDown(keyCode, e)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu, menu)

        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Returns false whenever the drawer toggle handles the item, so the rest of the item
        // handling is skipped.
        if (mDrawerToggle!!.isDrawerIndicatorEnabled && mDrawerToggle!!.onOptionsItemSelected(item)) {
            return false
        }

        if (mDrawerToggle!!.onOptionsItemSelected(item)) {
            return false
        }

        // Home defers to the toggle while its drawer indicator is enabled; otherwise it acts as
        // Back and reports the item handled.
        return if (item.itemId == android.R.id.home) {
            if (mDrawerToggle!!.isDrawerIndicatorEnabled)
                mDrawerToggle!!.onOptionsItemSelected(item)
            else {
                onBackPressed()
                true
            }
        } else super.onOptionsItemSelected(item)

    }

    /**
     * Every action bar item is hidden while the drawer is open and shown again once it closes.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        var mContentVisible = true
        drawerOpen = mDrawerLayout!!.isDrawerOpen
        val size = menu.size()

        for (i in 0 until size) {
            val item = menu.getItem(i)
            mContentVisible = if (drawerOpen)
                false
            else
                true
            item.isVisible = mContentVisible
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * position must be a valid index into listaMenuAppItens; the fragment class is found by
     * appending nomeFragmentAd to the ui package name.
     */
    private fun displayView(position: Int) {
        val app = listaMenuAppItens!![position]
        val bundle = Bundle()
        bundle.putBoolean("MenuIconeAtivo", true)
        val supportFragmentManager = supportFragmentManager
        this.indexSelecionadoMenu = listaMenuAppItens!!.indexOf(app)
        // Fragment.instantiate needs that class to exist and to have a public no-argument
        // constructor.
        val fragment = Fragment.instantiate(this.context,
            "br.com.bratevan.xxcabas.ui." + app.nomeFragmentAd)

        // An empty keyMenu means the fragment gets only the MenuIconeAtivo argument.
        if (app.keyMenu == "tabconexões") bundle.putInt(app.keyMenu, app.valueMenu!!.toInt()) else if (app.keyMenu != "") {
            bundle.putString(app.keyMenu, app.valueMenu)
        }

        fragment.arguments = bundle
        val transaction = supportFragmentManager.beginTransaction()
        // Replaces whatever is in frame_container and tags the new fragment with its class name.
        transaction.replace(R.id.frame_container, fragment, app.nomeFragmentAd)

        transaction.commit()

        // Goes through the overridden setTitle, so the action bar shows the menu entry's title.
        title = app.tituloBarra
        MeuSingleton.instance.tituloBarra = app.tituloBarra

        // close the drawer

        mDrawerLayout!!.closeDrawer()


    }

    override fun setTitle(title: CharSequence) {
        mTitle = title
        // Does nothing when the activity has no support action bar.
        supportActionBar?.setTitle(mTitle)
    }


    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Brings the drawer indicator in line with the drawer state restored after onCreate.
        mDrawerToggle!!.syncState()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Pass any configuration change to the drawer toggle
        mDrawerToggle!!.onConfigurationChanged(newConfig)
    }

    private fun recebeuResultadosDoServidor(tagJson: String, resultadoServidor: String) {
        // The cached result is wrapped in a one-element array so the Ok button lambda can replace
        // it with another tag's cache.
        val arrayResultadosSQLite = arrayOf(datasource!!.buscarJson(tagJson))

        var msg: String? = null

        // After the first load and a full update on return, any reply except for Push only
        // dismisses the loading dialog and is not stored.
        if (primeiroCarregamentoFeito && atualizouTudoNaVolta && tagJson != "Push") {
            if (dialog!!.isShowing)
                dialog!!.dismiss()
        } else {
            // Only these two exact strings count as failure; any other reply is stored as data
            // below.
            if (resultadoServidor == "erro" || resultadoServidor == "Você não está conectado à internet") {
                //Caso o servidor não tenha tido uma resposta satisfatória (ou houve erro, ou não há internet)
                //Vamos verificar se os dados ainda existem no banco de dados
                if (resultadoServidor == "erro")
                    msg = this.resources.getString(R.string.Falhanaconexãocomoservidor_Desejacarregarosdadosjásalvosnoaplicativo)
                else if (resultadoServidor == "Você não está conectado à internet")
                    msg =
                            this.resources.getString(R.string.Nãoháconexãocomainternet_Desejacarregarosdadosjásalvosnoaplicativo)

                // Cached data is reused silently only for Push or after the user has accepted
                // saved data once; otherwise the user is asked.
                if (arrayResultadosSQLite[0].isNotEmpty() && (clicouOkAvisoSemConexao || tagJson == "Push")) {
                    // The cache's element at index 1 is stored in place of the server reply.
                    atualizarOuInserirJsonNoSQLite(arrayResultadosSQLite[0], arrayResultadosSQLite[0][1], tagJson)
                } else {
                    // A Push failure with no usable cache shows nothing and stores nothing.
                    if (tagJson != "Push") {
                        val builder = AlertDialog.Builder(this.context)
                        builder.setMessage(msg)

                        builder.setTitle("Aviso")

                        builder.setIcon(android.R.drawable.ic_dialog_alert)

                        // Runs the loader for this tag again; tags not listed do nothing.
                        builder.setPositiveButton(resources.getString(R.string.Nãotentarnovamente)) { _, _ ->
                            // Repete a requisição referente à tag
                            when (tagJson) {
                                "Noticias" -> manipularBdNoticias()
                                "Atualizacoes" -> manipularBdAtualizacao()
                                "MenuApp" -> manipularBdMenuApp()
                                "TelaInicial" -> manipularBdTelaInicial()
                                "Expositores" -> manipularBdExp()
                                "Programacao" -> manipularBdProg()
                                "Conteudo" -> manipularBdConteudo()
                                "Patrocinadores" -> manipularBdPatrocinadores()
                                "Banners" -> manipularBdBanners()
                                "CursosVisitas" -> manipularBdCursosVisitas()
                                "Trabalhos" -> manipularBdTrabalhos()
                                "MeuUsuario" -> manipularBdMeuUsuario()
                                "Usuarios" -> manipularBdUsuarios()
                            }
                        }

                        // A clicklistener for Ok button
                        builder.setNegativeButton("Ok") { di, _ ->
                            var tagCarregar = tagJson

                            // A failed update check falls back to the cached news, loaded and
                            // stored under the Noticias tag.
                            if (tagCarregar == "Atualizacoes") {
                                tagCarregar = "Noticias"
                                arrayResultadosSQLite[0] = datasource!!.buscarJson(tagCarregar)
                            }
                            if (arrayResultadosSQLite[0].isNotEmpty()) {

                                atualizarOuInserirJsonNoSQLite(arrayResultadosSQLite[0], arrayResultadosSQLite[0][1], tagCarregar)

                                // The current loading dialog is replaced by one with the
                                // loading-data message while the cached data is stored.
                                dialog!!.dismiss()
                                dialog = SpotsDialog(this.context,
                                    this.resources.getString(R.string.Carregandoosdados___),R.style.CustomSpotsDialog)

                                dialog!!.setCanceledOnTouchOutside(false)
                                dialog!!.setCancelable(false)
                                dialog!!.show()
                                clicouOkAvisoSemConexao = true
                            } else {
                                // With no cache, loading stops: the failing tag is recorded and
                                // the total-failure flag set.
                                AlertDialogSimples(this.context,
                                    this.resources.getString(R.string.Aviso),
                                    this.resources.getString(R.string.Nãofoipossívelutilizarsuaconexãoparacarregarosdados_Porfavorabraseuaplicativonovamente_))

                                tagJsonFalha = tagJson
                                falhouCarregamentoTotal = true
                                booleanResume = false
                                dialog!!.dismiss()
                            }

                            di.cancel()
                        }

                        builder.create()
                        builder.show()
                    }
                }
            } else {
                // A successful reply is stored as received under its tag.
                atualizarOuInserirJsonNoSQLite(arrayResultadosSQLite[0], resultadoServidor, tagJson)
            }

        }

    }

    /**
     * Request descriptor that carries the endpoint, context and POST-style parameters to
     * TarefaManipularBd. The field is typed HashMap, but callers assign a LinkedHashMap, which
     * keeps the parameters in insertion order. context must be an AtividadePrincipal, because the
     * request task casts it to one.
     */
	inner class DataChamadaRequisicao {
		var url : String? = null
		var params : HashMap<String,Any>? = null
		var context : Context? = null
	}

	private fun atualizarOuInserirJsonNoSQLite(arstrs: Array<String>?,
	                                           strjson : String, tagJson : String?) {

		// gravar o JSON recebido no SQLite
		if (strjson.length>0) datasource!!.manipularJson(
			arrayOf(if (arstrs!!.isEmpty())  "" else arstrs[0], strjson, tagJson!!))
		val arrsSQL = datasource!!.buscarJson(tagJson!!)

		if (arrsSQL.isNotEmpty()) {
			val jsonSalvo = arrsSQL[1] // buscar o JSON carregado
			Log.i("REQUISICAO", tagJson)
			// carregar o JSON nos objetos
			when (tagJson) {
				"Atualizacoes" -> carregarJsonAtualizacao(jsonSalvo)
				"Noticias" -> {
					if (jsonSalvo.contains("[]") && !noticiasjson) {
						manipularBdNoticias()
						noticiasjson = !noticiasjson
					} else carregarJsonNoticias(jsonSalvo)
				}
				"Banners" -> {
					if (jsonSalvo.contains("[]") && !bannerjson) {
						manipularBdBanners()
						bannerjson = !bannerjson
					} else carregarJsonBanners(jsonSalvo)
				}
				"MenuApp" -> {
					if (jsonSalvo.contains("[]") && !menuappjson) {
						manipularBdMenuApp()
						menuappjson = !menuappjson
					} else carregarJsonMenuApp(jsonSalvo)
				}
				"TelaInicial" -> {
					if (jsonSalvo.contains("[]") && !telainicialjson) {
						manipularBdTelaInicial()
						telainicialjson = !telainicialjson
					} else carregarJsonIFC(jsonSalvo)
				}
				"Conteudo" -> {
					if (jsonSalvo.contains("[]") && !conteudojson) {
						manipularBdConteudo()
						conteudojson = !conteudojson
					} else carregarJsonConteudo(jsonSalvo)
				}
				"Programacao" -> {
					if (jsonSalvo.contains("[]") && !programacaojson) {
						manipularBdProg()
						programacaojson = !programacaojson
					} else carregarJsonProgramacao(jsonSalvo)
				}
				"Trabalhos" -> {
					if (jsonSalvo.contains("[]") && !trabalhosjson) {
						manipularBdTrabalhos()
						trabalhosjson = !trabalhosjson
					} else carregarJsonTrabalhos(jsonSalvo)
				}
				"Expositores" -> {
					if (jsonSalvo.contains("[]") && !expositoresjson) {
						manipularBdExp()
						expositoresjson = !expositoresjson
					} else carregarJsonExpositor(jsonSalvo)
				}
				"Patrocinadores" -> {
					if (jsonSalvo.contains("[]") && !patrocinadoresjson) {
						manipularBdPatrocinadores()
						patrocinadoresjson = !patrocinadoresjson
					} else carregarJsonPatrocinadores(jsonSalvo)
				}
				"CursosVisitas" -> {
					if (jsonSalvo.contains("[]") && !cursosvisitasjson) {
						manipularBdCursosVisitas()
						cursosvisitasjson = !cursosvisitasjson
					} else carregarJsonCursosVisitas(jsonSalvo)
				}
				"MeuUsuario" ->
					carregarJsonMeuUsuario(jsonSalvo)
				"Usuarios" -> {
					carregarJsonUsuarios(jsonSalvo)
				}
				"Push" -> carregarJsonGCM(jsonSalvo)
			}
		} else {
			// sem JSON salvo: requisitar a tabela ao servidor
			when (tagJson) {
				"Atualizacoes" -> manipularBdAtualizacao()
				"MenuApp" -> manipularBdMenuApp()
				"TelaInicial" -> manipularBdTelaInicial()
				"Programacao" -> manipularBdProg()
				"Expositores" -> manipularBdExp()
				"Conteudo" -> manipularBdConteudo()
				"Patrocinadores" -> manipularBdPatrocinadores()
				"CursosVisitas" -> manipularBdCursosVisitas()
				"Trabalhos" -> manipularBdTrabalhos()
				"Usuarios" -> manipularBdUsuarios()
				"Banners" -> manipularBdBanners()
				"MeuUsuario" ->
					manipularBdMeuUsuario()
				"Noticias" -> manipularBdNoticias()
			}
		}
	}

	// admnistrar controle de versão das tabelas
	private fun manipularBdAtualizacao() {
		val requisicao = DataChamadaRequisicao()
		requisicao.url = "http://servidor.example/app/config/buscasSimples.php"
		requisicao.context = context
		requisicao.params = LinkedHashMap<String, Any>()
		requisicao.params!!.put("tabela", "xxcabas_atualizacoes_android")
		TarefaManipularBd("Atualizacoes").executeOnExecutor (
			AsyncTask.THREAD_POOL_EXECUTOR, requisicao)
	}

	private fun carregarJsonAtualizacao(json : String) {
		try {
			arrayTabelaAtualizadas = ArrayList<String>()
			arrayTabelaCarregarJson = ArrayList<String>()

			arrayTabelaAtualizadas!!.add("Noticias")
			arrayTabelaAtualizadas!!.add("MeuUsuario")
			arrayTabelaAtualizadas!!.add("Usuarios")
			val jsonArray = JSONArray(json)
			// obter os números de versão atuais e atualizar se for necessário
			val prefs = PreferenceManager.getDefaultSharedPreferences(context)
			val idioma = prefs.getString("idiomaDoApp", "")
			// idioma do aparelho mudou: atualizar todas as tabelas
			val completarAtualizacaoTudo = !(Locale.getDefault().getLanguage().contains(idioma!!))
			for (k in 0 until jsonArray.length()) {
				val jsonobject = jsonArray.getJSONObject(k)

				val atualizacaoApp : AtualizacaoApp =
					objectMapper!!.readValue(jsonobject.toString(), AtualizacaoApp::class.java)
				listAtualizacaoApp!!.add(atualizacaoApp)
				if (completarAtualizacaoTudo)  {
					bdTodosUsuarios = true
					arrayTabelaAtualizadas!!.add(
						jsonobject.getString("NomeTabela")) // adicionarTodos
				} else // comparar com a versão salva nas preferências
					if (jsonobject.getInt("AtualizacaoNumero") !=
						AtividadePrincipal.getPreferenciasAtualizacoes(context).getInt(
							jsonobject.getString("NomeTabela"), 0)) {
						if (jsonobject.getString("NomeTabela") ==
							"ListaUsuarios") {
							bdTodosUsuarios = true
						}
						arrayTabelaAtualizadas!!.add(
							jsonobject.getString("NomeTabela"))
					} else {
						if (jsonobject.getString("NomeTabela") !=
							"ListaUsuarios") {
							// versão igual: carregar o JSON já salvo
							arrayTabelaCarregarJson!!.add(
								jsonobject.getString("NomeTabela"))
						}
					}
			}

			// administrar Push
			arrayTabelaAtualizadas!!.add("Push")
			// atualizar preferências
			val editor = prefs.edit()
			editor.putString("idiomaDoApp", Locale.getDefault().getLanguage())
			editor.apply()
			checarArrayAtualizacoes()

		} catch (ignore: Exception) {}
	}

	private fun checarArrayAtualizacoes() {
		leuAtualizacao = true
		if (arrayTabelaAtualizadas != null && arrayTabelaAtualizadas!!.size > 0) {
			// a última tabela do array encerra as atualizações
			if (arrayTabelaAtualizadas!![arrayTabelaAtualizadas!!.size - 1] == condicaoBD) {
				if (primeiroCarregamentoFeito) atualizouTudoNaVolta = true
				if (dialog!!.isShowing) {
					dialog!!.dismiss()
					dialog = SpotsDialog(context, resources.getString(R.string.Carregandoosdados___),
						R.style.CustomSpotsDialog)
					dialog!!.setCanceledOnTouchOutside(false)
					dialog!!.setCancelable(false)
					dialog!!.show()
				}
				contadorAtualizadas = 0
				condicaoBD = ""
				checarArrayCarregarJson()
			} else {
				condicaoBD = arrayTabelaAtualizadas!![contadorAtualizadas]
				condicaoBD = if (condicaoBD == "ListaUsuarios")
					"Push" else condicaoBD
				when (condicaoBD) {
					"Conteudo" -> manipularBdConteudo()
					"Expositores" -> manipularBdExp()
					"Programacao" -> manipularBdProg()
					"CursosVisitas" -> manipularBdCursosVisitas()
					"Patrocinadores" -> manipularBdPatrocinadores()
					"MenuApp" -> manipularBdMenuApp()
					"TelaInicial" -> manipularBdTelaInicial()
					"Trabalhos" -> manipularBdTrabalhos()
					"Usuarios" -> manipularBdUsuarios()
					"Noticias" -> manipularBdNoticias()
					"MeuUsuario" -> manipularBdMeuUsuario()
					"Push" -> manipularBdGCM()
					"Banners" -> manipularBdBanners()
				}
			}
		} else if (arrayTabelaAtualizadas != null && arrayTabelaAtualizadas!!.size == 0) {
			checarArrayCarregarJson()
		}
	}

	private fun checarArrayCarregarJson() {
		leuAtualizacao = true
		// carrega do SQLite o JSON das tabelas sem atualização
		arrayTabelaAtualizadas = ArrayList<String>()
		if (!(arrayTabelaCarregarJson!!.size > 0
			&& arrayTabelaCarregarJson!![arrayTabelaCarregarJson!!.size - 1] == condicaoBD
			&& primeiroCarregamentoFeito) && arrayTabelaCarregarJson!!.size != 0) {
			condicaoBD = arrayTabelaCarregarJson!![contadorAtualizadas]
			atualizarOuInserirJsonNoSQLite(null, "", condicaoBD)
		} else {
			// zerar a contagem de requisições
			val prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
			val editor = prefs.edit()
			editor.putInt("contagemParaRequisicao", 0)
			editor.apply()
			if (dialog!!.isShowing) dialog!!.dismiss()
		}
	}

	private fun manipularBdNoticias() {
		val requisicao = DataChamadaRequisicao()
		requisicao.url = "http://servidor.example/app/config/noticias2018.php"
		requisicao.context = context
		requisicao.params = LinkedHashMap<String, Any>()
		requisicao.params!!.put("condicao", "buscar")
		requisicao.params!!.put("limiteInicial", "" + 0)
		requisicao.params!!.put("tabela_noticia", "xxcabas_noticias")
		TarefaManipularBd("Noticias").executeOnExecutor(
			AsyncTask.THREAD_POOL_EXECUTOR, requisicao)
	}

	private fun carregarJsonNoticias(json: String) {
		TarefaNoticia(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, json)
	}

	private fun manipularBdMenuApp() {
		val requisicao = DataChamadaRequisicao()
		requisicao.url = "http://servidor.example/app/config/buscasSimples.php"
		requisicao.context = context
		requisicao.params = LinkedHashMap<String, Any>()
		requisicao.params!!.put("tabela", "xxcabas_menuapp")
		TarefaManipularBd("MenuApp").executeOnExecutor(
			AsyncTask.THREAD_POOL_EXECUTOR, requisicao)
	}

	private fun carregarJsonMenuApp(json: String) {
		TarefaMenuApp(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, json)
	}

	private fun manipularBdTelaInicial() {
		val requisicao = DataChamadaRequisicao()
		requisicao.url = "http://servidor.example/app/config/buscasSimples.php"
		requisicao.context = context
		requisicao.params = LinkedHashMap<String, Any>()
		requisicao.params!!.put("tabela", "xxcabas_telainicial")
		TarefaManipularBd("TelaInicial").executeOnExecutor(
			AsyncTask.THREAD_POOL_EXECUTOR, requisicao)
	}

	private fun carregarJsonIFC(json: String) {
		TarefaTelaInicial(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, json)
	}

    /**
     * Sends the exhibitor list, exhibitor-product relation and product table names under fixed
     * keys; the task is tagged "Expositores".
     */
    private fun manipularBdExp() {
        val dc = DataChamadaRequisicao()
        dc.url = "https://www.servidor-app.example/app/config/expositores2018.php"
        dc.context = context
        dc.params = LinkedHashMap()
        dc.params?.put("tabelaexpositores", "xxcabas_expo_lista")
        dc.params?.put("tabelarelacao", "xxcabas_rel_expo_prod")
        dc.params?.put("tabelaprodutos", "xxcabas_expo_produtos")
        // Executa a tarefa assincrona.
        TarefaManipularBd("Expositores").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dc)
    }

    /**
     * Parsing runs on the thread pool so that a large response does not block the UI thread.
     */
    private fun carregarJsonExpositor(response: String) {
        // Executa a tarefa assincrona.
        TarefaExpositor(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response)
    }

    /**
     * Sends the program table along with the speaker and add-on tables and their relation tables,
     * five names in all, tagged "Programacao".
     */
    private fun manipularBdProg() {
        val dc = DataChamadaRequisicao()
        dc.url = "https://www.servidor-app.example/app/config/programacao2018.php"
        dc.context = context
        dc.params = LinkedHashMap()
        dc.params?.put("tabelaprograma", "xxcabas_programa")
        dc.params?.put("tabelarelprgpales", "xxcabas_rel_prog_pales")
        dc.params?.put("tabelapalestrantes", "xxcabas_palestrantes")
        dc.params?.put("tabelarelprgadi", "xxcabas_rel_prog_adi")
        dc.params?.put("tabelaadicionais", "xxcabas_programa_adicionais")
        // Executa a tarefa assincrona.
        TarefaManipularBd("Programacao").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dc)
    }

    private fun carregarJsonProgramacao(response: String) {
        // Executa a tarefa assincrona.
        TarefaProgramacao(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response)
    }

    /**
     * Titles are compared as exact strings. Example: downloaded titles [A, B] and cached titles
     * [A, C] leave A alone and remove C's calendar event. A null title in either list throws
     * because of !!.
     */
    private fun verificarEventosCalendario(listaDaInternet: ArrayList<Programa>, programasSqLite: ArrayList<Programa>) {
        val arrayTituloBd = ArrayList<String>()
        for (prog in listaDaInternet) {
            arrayTituloBd.add(prog.titulo!!)
        }
        //percorre a lista do sqlite, se nao tiver algum titulo igual ao da internet remove do calendario
        for (prog in programasSqLite) {
            if (!arrayTituloBd.contains(prog.titulo!!)) {
                removerEventoCalendario(prog)
            }
        }
    }

    private fun removerEventoCalendario(prog: Programa) {
        var permissaoConfirmada = true
        // From API 23 the permission is checked at run time; when it is missing, a request is made
        // and this call returns without deleting anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR), 0)
                permissaoConfirmada = false
            }
        }
        if (permissaoConfirmada) {
            //Preparando a query para o content resolver
            val projection = arrayOf(CalendarContract.Events._ID, CalendarContract.Events.TITLE)
            //id do calendário principal
            val calendarId: Long = 1
            val uri = CalendarContract.Events.CONTENT_URI
            // Queries every event with only the ID and title columns and no filter, so the whole
            // table is scanned on the client.
            val cur = context!!.contentResolver.query(uri, projection, null, null, null)
            val column_title = cur!!.getColumnIndexOrThrow(CalendarContract.Events.TITLE)
            // Stops at the first event whose title matches, then issues one delete limited to
            // calendar 1, that title and location "Sala: <sala>". A match with another calendar or
            // location deletes nothing.
            while (cur.moveToNext()) {
                if (cur.getString(column_title) == prog.titulo) {
                    context!!.contentResolver.delete(CalendarContract.Events.CONTENT_URI, "calendar_id=? and title=? and eventLocation=?", arrayOf(calendarId.toString(), prog.titulo, "Sala: ${prog.sala}"))
                    break
                }
            }
            // The cursor is closed once the scan or the delete is done; a null cursor from the
            // query would already have thrown at cur!!.
            cur.close()
        }
    }

    /**
     * Simple query endpoint: only the "tabela" parameter changes between content, sponsors,
     * banners, courses and visits, works and notifications.
     */
    private fun manipularBdConteudo() {
        val dc = DataChamadaRequisicao()
        dc.url = "https://www.servidor-app.example/app/config/buscasSimples.php"
        dc.context = context
        dc.params = LinkedHashMap()
        dc.params?.put("tabela", "xxcabas_conteudo")
        // Executa a tarefa assincrona.
        TarefaManipularBd("Conteudo").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dc)
    }

    private fun carregarJsonConteudo(response: String) {
        // Executa a tarefa assincrona.
        TarefaConteudo(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response)
    }

    /**
     * Same simple endpoint as the content request, for the sponsors table, tagged
     * "Patrocinadores".
     */
    private fun manipularBdPatrocinadores() {
        val dc = DataChamadaRequisicao()
        dc.url = "https://www.servidor-app.example/app/config/buscasSimples.php"
        dc.context = context
        dc.params = LinkedHashMap()
        dc.params?.put("tabela", "xxcabas_patrocinadores")
        // Executa a tarefa assincrona.
        TarefaManipularBd("Patrocinadores").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dc)
    }

    private fun carregarJsonPatrocinadores(response: String) {
        // Executa a tarefa assincrona.
        TarefaPatrocinadores(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response)
    }

    /**
     * Same simple endpoint, banners table, tagged "Banners".
     */
    private fun manipularBdBanners() {
        val dc = DataChamadaRequisicao()
        dc.url = "https://www.servidor-app.example/app/config/buscasSimples.php"
        dc.context = context
        dc.params = LinkedHashMap()
        dc.params?.put("tabela", "xxcabas_banners")
        // Executa a tarefa assincrona.
        TarefaManipularBd("Banners").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dc)
    }

    private fun carregarJsonBanners(response: String) {
        // Executa a tarefa assincrona.
        TarefaBanners(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response)
    }

    /**
     * Same simple endpoint, courses and visits table, tagged "CursosVisitas".
     */
    private fun manipularBdCursosVisitas() {
        val dc = DataChamadaRequisicao()
        dc.url = "https://www.servidor-app.example/app/config/buscasSimples.php"
        dc.context = context
        dc.params = LinkedHashMap()
        dc.params?.put("tabela", "xxcabas_cursos_visitas")
        // Executa a tarefa assincrona.
        TarefaManipularBd("CursosVisitas").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dc)
    }

    private fun carregarJsonCursosVisitas(response: String) {
        // Executa a tarefa assincrona.
        TarefaCursosVisitas(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response)
    }

    /**
     * Same simple endpoint, works table, tagged "Trabalhos".
     */
    private fun manipularBdTrabalhos() {
        val dc = DataChamadaRequisicao()
        dc.url = "https://www.servidor-app.example/app/config/buscasSimples.php"
        dc.context = context
        dc.params = LinkedHashMap()
        dc.params?.put("tabela", "xxcabas_trabalhos")
        // Executa a tarefa assincrona.
        TarefaManipularBd("Trabalhos").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dc)
    }

    private fun carregarJsonTrabalhos(response: String) {
        // Executa a tarefa assincrona.
        TarefaTrabalhos(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response)
    }


    // manipular a tabela Meu Usuario ou
    // enviar para o json a informação do usuario para a tarefa chamar a tabela usuarios
    // e ao terminar, chamar a tabela gcm
    private fun manipularBdMeuUsuario() {
        // Atualiza os visitantes somente se a tabela estiver vazia
        if (getPreferencias(context).getString("Usuarios_ultimoId", "") == "") {
            // Seta semafaro de verificação se existe dados locais
            val editor = getPreferencias(context).edit()
            // An empty "Usuarios_ultimoId" means no local user data, so the id is reset to "0" and
            // "Usuarios_chamaBd" is set to "sim", which makes manipularBdUsuarios take its
            // download branch.
            editor.putString("Usuarios_ultimoId", "0")
            editor.putString("Usuarios_chamaBd", "sim")
            editor.apply()
            // In update mode the table is only counted and the next update is checked; no user
            // download starts from here.
            if (leuAtualizacao!!) {
                contadorAtualizadas += 1
                checarArrayAtualizacoes()
            } else {
                manipularBdUsuarios()
            }
        } else {
            //seguir checagem de semáfaro
            // Obtem o JSON em uma tarefa assincrona.
            val dc = DataChamadaRequisicao()
            // With local data present, asks for only the logged-in user's record, with its
            // relation and interests tables, using the condition "buscaUsuario" and the id from
            // idDeLogin.
            dc.url = "https://www.servidor-app.example/app/config/visitantes2018.php"
            dc.context = context
            dc.params = LinkedHashMap()
            dc.params?.put("tabela", "xxcabas_visitantes")
            dc.params?.put("tabela_relacao", "xxcabas_rel_vis_inter")
            dc.params?.put("tabela_interesses", "xxcabas_interesses")
            dc.params?.put("condicao", "buscaUsuario")
            dc.params?.put("user_id", ClasseApoio(context!!).idDeLogin())
            // Executa a tarefa assincrona.
            TarefaManipularBd("MeuUsuario").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dc)
        }
    }

    private fun carregarJsonMeuUsuario(response: String) {
        // Executa a tarefa assincrona.
        TarefaMeuUsuario(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response)
    }

    //tanto do sqlite como da chamada a internet ocorre aqui
    private fun manipularBdUsuarios() {
        //checa se tabela usuarios tem dados no sqlite
        if (getPreferencias(context!!).getString("Usuarios_chamaBd", "") == "sim" || datasource!!.buscarJson("Usuarios").isEmpty() || datasource!!.buscarJson("Usuarios")[1].length <= 2) {
            //se nao tiver dados no sqlite ou for para chamar usuario na internet
            //seta tabela Usuarios como sem informação local
            if (datasource!!.buscarJson("Usuarios").isEmpty() || datasource!!.buscarJson("Usuarios")[1].length <= 2) {
                // The id goes back to "0" when the cache is missing or its JSON text is two
                // characters or fewer (for example "[]"), so the download starts from the
                // beginning.
                val editor = getPreferencias(context!!).edit()
                editor.putString("Usuarios_ultimoId", "0")
                editor.apply()
            }
            // Executa a tarefa assincrona.
            TarefaBDUsuario(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        } else{
            // Reached only when the flag is not "sim" and the cache holds more than an empty
            // array.
            val jsonUsuariosSQlite = datasource!!.buscarJson("Usuarios")
            if (jsonUsuariosSQlite.isEmpty()) {
                // Executa a tarefa assincrona.
                TarefaBDUsuario(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            } else {
                //Carregar lista de usuários a partir do JSON
                try {
                    // Element 1 of the cached record is the JSON text; the result is cast to
                    // ArrayList so that colors can be assigned by index.
                    val listaUsuarios = objectMapper!!
                            .readValue<List<Usuario>>(jsonUsuariosSQlite[1], object : TypeReference<List<Usuario>>() {}) as ArrayList<Usuario>
                    // Colors are assigned after sorting, cycling through three with i % 3. For
                    // example, the fifth user in order (index 4) gets color 1.
                    ClasseApoio(this).colocarEmOrdemAlfabeticaUsuarios(listaUsuarios)
                    //adiciona a label de cada usuario //pegar at Array de label cor
                    val listCoresTvIniciaisNome = ClasseApoio(this).listarCoresTvIniciaisNome()
                    (0 until listaUsuarios.size).forEach { i ->
                        listaUsuarios[i].corLabel = listCoresTvIniciaisNome[i % 3]
                    }
                    // The sorted list is published through the singleton for the rest of the app.
                    MeuSingleton.instance.listaUsuarios = listaUsuarios
                    clicouOkAvisoSemConexao = false
                    //se for atualização avise a tabela atualizações da finalização da tarefa
                    if (leuAtualizacao!!) {
                        contadorAtualizadas += 1
                        //Passar para a próxima tabela
                        checarArrayAtualizacoes()
                    } else {
                        manipularBdGCM()
                    }
                    // Returns at once, so the chain continues only through checarArrayAtualizacoes
                    // or manipularBdGCM above.
                    return
                } catch (e: IOException) {
                    // On a parse failure the stack trace is printed and the chain stops: no
                    // counter change, no next table and no notification request.
                    e.printStackTrace()
                    return
                }

            }
        }

    }

    /**
     * The parse is done by listarUsuarios with false as its second argument.
     */
    private fun carregarJsonUsuarios(response: String) {
        //Carregar lista de parametros a partir do JSON
        MeuSingleton.instance.listaUsuarios = ClasseApoio(this).listarUsuarios(response,false)
        //atualiza o numero de atualizacao da ListaUsuarios
        if (bdTodosUsuarios!!) {
            // Saves the first matching record's AtualizacaoNumero as an int. For example, "7" is
            // stored as 7 under "ListaUsuarios"; text that is not a number throws
            // NumberFormatException.
            val editor = getPreferenciasAtualizacoes(context).edit()
            for (atualizar in listAtualizacaoApp!!) {
                if (atualizar.NomeTabela == "ListaUsuarios") {
                    editor.putInt("ListaUsuarios", Integer.parseInt(atualizar.AtualizacaoNumero)).apply()
                    break
                }
            }
        }
        // Then the same branch as the cached path: count and check the next update, or go on to
        // notifications.
        clicouOkAvisoSemConexao = false
        //se for atualização avise a tabela atualizações da finalização da tarefa
        if (leuAtualizacao!!) {
            contadorAtualizadas += 1
            //Passar para a próxima tabela
            checarArrayAtualizacoes()
        } else {
            manipularBdGCM()
        }
    }

    /**
     * Notifications use the simple endpoint with the tag "Push".
     */
    private fun manipularBdGCM() {
        val dc = DataChamadaRequisicao()
        dc.url = "https://www.servidor-app.example/app/config/buscasSimples.php"
        dc.context = context
        dc.params = LinkedHashMap()
        dc.params?.put("tabela", "xxcabas_notificacoes")
        // Executa a tarefa assincrona.
        TarefaManipularBd("Push").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dc)
    }

    private fun carregarJsonGCM(response: String) {
        // Executa a tarefa assincrona.
        TarefaGCM(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response)
    }

    /**
     * Builds the list of notifications whose time has been reached, with text in Portuguese or
     * English.
     */
    private fun listarPushs(response: String): ArrayList<Gcm> {
        val lista = ArrayList<Gcm>()
        try {
            // Pega o vetor de dados.
            val dados = JSONArray(response)
            // Percorre cada um dos itens.
            for (i in 0 until dados.length()) {
                // Pega o item atual da iteração como um objeto.
                val item = dados.getJSONObject(i)
                val notMsg = Gcm()
                notMsg.data = item.getString("data")
                // The current time is formatted and parsed again at minute precision, so a push in
                // the same minute counts as equal. For example, now at 14:05:37 becomes 14:05: a
                // push at 14:05 is kept and one at 14:06 is dropped.
                val formatoDeEntrada = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
                val dataAtual = formatoDeEntrada.parse(formatoDeEntrada.format(Date()))
                val dataLida = formatoDeEntrada.parse(notMsg.data)
                //Verificar se a data atual é igual ou superior a data do push
                if (dataAtual.after(dataLida) || dataAtual == dataLida) {
                    //Verificar se o idioma é PT ou diferente do que pode ser lido
                    val lang = Locale.getDefault().language
                    // Any language code containing "pt" uses the Portuguese fields; every other
                    // language reads "mensagemEn" and "conteudoEn".
                    if (lang.contains("pt")) {
                        notMsg.mensagem = item.getString("mensagem")
                        notMsg.conteudo = item.getString("conteudo")
                    } else {
                        notMsg.mensagem = item.getString("mensagemEn")
                        notMsg.conteudo = item.getString("conteudoEn")
                    }
                    lista.add(notMsg)
                }
            }
        } catch (e: Exception) {
        }
        // Any exception, such as bad JSON, a missing key or an unparsable date, ends the loop and
        // returns what was collected so far, which is empty if parsing fails at the start.
        return lista
    }

    /**
     * Keeps the tag and returns it with the server reply, so the activity can tell which request
     * answered.
     */
    class TarefaManipularBd(tagJson : String): AsyncTask<DataChamadaRequisicao, Unit, String>() {

        private var activityReference: WeakReference<AtividadePrincipal>? = null
        private var tagjson : WeakReference<String>? = null
        init {
            tagjson = WeakReference(tagJson)
        }

        override fun doInBackground(vararg paramsreq: DataChamadaRequisicao): String {

            // Only the first request argument is used; any further ones are ignored.
            activityReference = WeakReference(paramsreq[0].context as AtividadePrincipal)

            return ConexaoServidor.executaHttpPostParametros(paramsreq[0].url!!, paramsreq[0].params!!, paramsreq[0].context!!)
        }

        override fun onPostExecute(resultadoServidor: String?){
            super.onPostExecute(resultadoServidor)
            activityReference!!.get()!!.recebeuResultadosDoServidor(tagjson!!.get()!!,resultadoServidor!!)
        }

    }


    class TarefaNoticia(context: Context) : AsyncTask<String, Unit, ArrayList<Noticia>>() {
        private var activityReference: WeakReference<AtividadePrincipal>? = null
        private var contextref : WeakReference<Context>? = null

        init {
            activityReference = WeakReference(context as AtividadePrincipal)
            contextref = WeakReference(context)
        }

        /**
         * Builds one Noticia per array element. On a device whose language does not contain pt,
         * the title and text come from tituloEn and textoEn. Any error stops the whole loop and
         * returns the items read so far, so bad input gives a partial or empty list.
         */
        override fun doInBackground(vararg params: String): ArrayList<Noticia>? {

            val lista = ArrayList<Noticia>()

            try {
                val arrayServidor = JSONArray(params[0])
                for (i in 0 until arrayServidor.length()) {
                    val json = arrayServidor.getJSONObject(i)

                    val noticia = activityReference!!.get()!!.objectMapper!!.readValue(json.toString(), Noticia::class.java)
                    val idiomaCelular = Locale.getDefault().language

                    if(!idiomaCelular.contains("pt")) {
                        noticia.titulo = json.getString("tituloEn")
                        noticia.texto = json.getString("textoEn")
                    }
                    lista.add(noticia)
                }
            } catch (e: Exception) {
            }

            return lista
        }

        override fun onPostExecute(lista: ArrayList<Noticia>) {
            super.onPostExecute(lista)

            // Sorting happens on the main thread before publishing, so readers of MeuSingleton
            // always see OrdenacaoNoticiaPorData order.
            lista.sortWith(OrdenacaoNoticiaPorData)
            MeuSingleton.instance.listaNoticias = lista

            if(activityReference!!.get()!!.leuAtualizacao!!) {
                activityReference!!.get()!!.contadorAtualizadas++
                activityReference!!.get()!!.checarArrayAtualizacoes()

            } else{
                activityReference!!.get()!!.manipularBdMenuApp()
            }

        }

    }


    class TarefaMenuApp(context: Context) : AsyncTask<String, Unit, ArrayList<MenuApp>>() {
        private var activityReference: WeakReference<AtividadePrincipal>? = null
        private var contextref : WeakReference<Context>? = null

        init {
            activityReference = WeakReference(context as AtividadePrincipal)
            contextref = WeakReference(context)
        }

        override fun doInBackground(vararg params: String): ArrayList<MenuApp>? {

            val lista = ArrayList<MenuApp>()
            val arrayAudio = JSONArray()

            try {
                val arrayServidor = JSONArray(params[0])

                for (i in 0 until arrayServidor.length()) {
                    val json = arrayServidor.getJSONObject(i)

                    // Only elements with a non-empty ordemAd become menu entries; if the key is
                    // missing, an exception ends parsing and keeps the entries read so far.
                    val ordemAd = json.getString("ordemAd")

                    if(ordemAd.isNotEmpty()) {

                        val menuApp = activityReference!!.get()!!.objectMapper!!.readValue(json.toString(), MenuApp::class.java)

                        val idiomaCelular = Locale.getDefault().language

                        if(!idiomaCelular.contains("pt")) {
                            menuApp.tituloMenu = json.getString("tituloMenuEn")
                            menuApp.tituloBarra = json.getString("tituloBarraEn")
                        }

                        arrayAudio.put(json)

                        lista.add(menuApp)
                    }
                }
            } catch (e: Exception) {}

            return lista
        }

        override fun onPostExecute(lista: ArrayList<MenuApp>) {
            super.onPostExecute(lista)

            lista.sortWith(OrdenacaoMenuAppPorOrdem)
            MeuSingleton.instance.listaMenu = lista
            activityReference!!.get()!!.listaMenuAppItens = lista
            // Replaces the drawer adapter with one built from the new list, then checks the stored
            // row again so the selection stays marked after the reload.
            activityReference!!.get()!!.mAdapter = MenuAppListAdapter(contextref!!.get()!!, lista)


            activityReference!!.get()!!.mDrawerList!!.setAdapter(activityReference!!.get()!!.mAdapter)
            activityReference!!.get()!!.mDrawerList!!.setItemChecked(activityReference!!.get()!!.indexSelecionadoMenu, true)

            // The start screen is rebuilt only when the customizable start fragment is visible at
            // this moment.
            val fragments = activityReference!!.get()!!.supportFragmentManager.getFragments()
            for (fragment in fragments) {
                //Se o fragmento inicial está visível, recarrega a primeira tela do app
                if (fragment is InicioFragmentCustomizavel && fragment.isVisible){

                    activityReference!!.get()!!.setarPrimeiraTelaDoApp()
                    break
                }
            }

            //salvar o número da atualização do MenuApp no SharedPreferences
            val editor = AtividadePrincipal.getPreferenciasAtualizacoes(contextref!!.get()).edit()
            // Saves the server's update number for MenuApp; for example, an entry with
            // AtualizacaoNumero 7 stores 7 under the key MenuApp.
            var achei = false
            for (atualizacaoApp in activityReference!!.get()!!.listAtualizacaoApp!!) {
                if (atualizacaoApp.NomeTabela == "MenuApp"){
                    editor.putInt("MenuApp", atualizacaoApp.AtualizacaoNumero.toInt())
                    achei = true
                    break
                }
            }

            if(activityReference!!.get()!!.leuAtualizacao!!) {
                activityReference!!.get()!!.contadorAtualizadas++
                activityReference!!.get()!!.checarArrayAtualizacoes()

            } else{

                // In the initial load, a missing MenuApp entry still stores 1; during an update
                // check nothing is stored in that case.
                if(!achei) {
                    editor.putInt("MenuApp", 1)
                }
                activityReference!!.get()!!.manipularBdTelaInicial()
            }
            // Runs after the next step has been started; apply updates the preferences in memory
            // at once and writes them to disk in the background.
            editor.apply()


        }

    }

    /**
     * Expects the home-screen JSON array text in params[0]; the init cast requires the context to
     * be an AtividadePrincipal.
     */
    class TarefaTelaInicial(context: Context) : AsyncTask<String, Unit, Unit>() {

        private var activityReference: WeakReference<AtividadePrincipal>? = null
        private var contextref: WeakReference<Context>? = null

        init {
            activityReference = WeakReference(context as AtividadePrincipal)
            contextref = WeakReference(context)
        }

        override fun doInBackground(vararg params: String) {
            val listTelaInicialTotal: ArrayList<CustomInicio> = ArrayList<CustomInicio>()
            try {
                val telaInicialJson = JSONArray(params[0])
                // An empty array gives the range 0..-1, so the loop does not run and an empty list
                // is published.
                for (i in 0..telaInicialJson.length() - 1) {
                    val tela = telaInicialJson.getJSONObject(i)
                    val customInicio = activityReference!!.get()!!.objectMapper!!.readValue(tela.toString(), CustomInicio::class.java)
                    // In any locale whose language code does not contain "pt", the label is
                    // replaced by labelEn.
                    if (!Locale.getDefault().language.contains("pt")) {
                        customInicio.label = tela.getString("labelEn")
                    }
                    // A "destaques" item is kept only when its ordem is not empty, because ordem
                    // decides its position later.
                    if (customInicio.tipo == "destaques") {
                        if (customInicio.ordem.length > 0) {
                            listTelaInicialTotal.add(customInicio)
                        }
                    } else {
                        listTelaInicialTotal.add(customInicio)
                    }
                    // The item is already in the list, so the list entry gets this fresh image
                    // list too.
                    customInicio.listBitmapImages = ArrayList()
                }
            } catch (e: Exception) {
            }
            // Destaques ordenados primeiro, depois os demais itens na ordem recebida
            val listTelaInicial: ArrayList<CustomInicio> = java.util.ArrayList<CustomInicio>()
            // If parsing fails partway, the items collected before the failure are still ordered
            // and published.
            listTelaInicialTotal
                    .filter { return@filter it.tipo == "destaques" }
                    .toCollection(listTelaInicial)

            // ordem is compared as text, so "10" sorts before "2".
            listTelaInicial.sortWith(Comparator { c1, c2 -> c1.ordem.compareTo(c2.ordem) })

            listTelaInicialTotal
                    .filter { return@filter it.tipo != "destaques" }
                    .toCollection(listTelaInicial)

            // The singleton is assigned here, on the worker thread, before onPostExecute runs.
            MeuSingleton.instance.listaTelaInicial = listTelaInicial
        }


        override fun onPostExecute(result: Unit?) {
            super.onPostExecute(result)
            // Edits collect in this editor and are written only by the apply call at the end.
            var editor = getPreferenciasAtualizacoes(contextref!!.get()).edit()
            var atualizacaoPossivel = false
            for (atualizacao in activityReference!!.get()!!.listAtualizacaoApp!!) {
                if (atualizacao.NomeTabela == "TelaInicial") {
                    editor.putInt("TelaInicial", atualizacao.AtualizacaoNumero.toInt())
                    atualizacaoPossivel = true
                    break
                }
            }

            val fm = activityReference!!.get()!!.supportFragmentManager
            val fragments = fm.fragments
            // Only a visible InicioFragmentCustomizavel sets passouReqTelaInicial, and it is set
            // before setarPrimeiraTelaDoApp runs.
            for (f in fragments) {
                if (f is InicioFragmentCustomizavel) {
                    if (f.isVisible) {
                        activityReference!!.get()!!.passouReqTelaInicial = true
                        activityReference!!.get()!!.setarPrimeiraTelaDoApp()
                        break
                    }
                }
            }

            if (activityReference!!.get()!!.leuAtualizacao!!) {
                activityReference!!.get()!!.contadorAtualizadas++
                activityReference!!.get()!!.checarArrayAtualizacoes()
            } else {
                // When no update entry named TelaInicial exists, 1 is stored as the version.
                if (!atualizacaoPossivel) {
                    editor.putInt("TelaInicial", 1)
                }
                activityReference!!.get()!!.manipularBdExp()
            }
            editor.apply()
        }
    }

    /**
     * Expects the exhibitor JSON array text in params[0]; categories are gathered while parsing.
     */
    class TarefaExpositor(context: Context) : AsyncTask<String, Unit, ArrayList<Expositor>>() {
        /**
         * Filled in doInBackground and read in onPostExecute; AsyncTask runs these two in that
         * order.
         */
        private val listCategorias = ArrayList<String>()
        private var activityReference: WeakReference<AtividadePrincipal>? = null
        private var contextref: WeakReference<Context>? = null

        init {
            activityReference = WeakReference(context as AtividadePrincipal)
            contextref = WeakReference(context)
        }

        override fun doInBackground(vararg params: String): ArrayList<Expositor> {
            val listExpositor = ArrayList<Expositor>()
            try {
                val expositorJson = JSONArray(params[0])
                for (i in 0 until expositorJson.length()) {
                    val jsonExpositor = expositorJson.getJSONObject(i)
                    // Entries with an empty empresa are skipped entirely.
                    if (jsonExpositor.getString("empresa") != "") {
                        val expositor = activityReference!!.get()!!.objectMapper!!.readValue(jsonExpositor.toString(), Expositor::class.java)
                        if (!Locale.getDefault().language.contains("pt")) {
                            expositor.perfil = jsonExpositor.getString("perfilEn")
                            expositor.produtos = jsonExpositor.getString("produtosEn")
                        }
                        expositor.nomeContato = jsonExpositor.getString("nome")
                        expositor.telefoneContato = jsonExpositor.getString("telefone")
                        expositor.siteContato = jsonExpositor.getString("site")
                        expositor.emailContato = jsonExpositor.getString("email")
                        // The produtos text is split next. For example, "A|B|A|" splits into A, B,
                        // A and an empty string; the trailing empty string is dropped, and A is
                        // added only once. Outside "pt" locales the categories come from
                        // produtosEn.
                        listExpositor.add(expositor)
                        // As categorias vêm no campo produtos, separadas por "|"
                        expositor.produtos!!.split("|").dropLastWhile { it.isEmpty() }.forEach { str: String -> if ((str.length > 0) && !listCategorias.contains(str)) listCategorias.add(str) }
                    }
                }
            } catch (e: Exception) {
                // On failure the exhibitors parsed so far are still returned and published.
                Log.i("Erro expo", e.toString()+"")
            }
            return listExpositor
        }

        override fun onPostExecute(lista: ArrayList<Expositor>) {
            super.onPostExecute(lista)
            // Sorting ignores case, and a null empresa sorts as an empty string.
            lista.sortWith(Comparator { e1, e2 -> e1.empresa.orEmpty().compareTo(e2.empresa.orEmpty(), ignoreCase = true) })
            if (listCategorias.size > 0) {
                listCategorias.sortWith(Comparator { c1, c2 -> c1.compareTo(c2, ignoreCase = true) })
            }
            MeuSingleton.instance.listCategorias = listCategorias
            MeuSingleton.instance.listExpositoresTotais = lista
            val editor = getPreferenciasAtualizacoes(contextref!!.get()).edit()
            var atualizacaoPossivel = false
            for (atualizacao in activityReference!!.get()!!.listAtualizacaoApp!!) {
                if (atualizacao.NomeTabela == "Expositores") {
                    editor.putInt("Expositores", atualizacao.AtualizacaoNumero.toInt())
                    atualizacaoPossivel = true
                    break
                }
            }
            // This uses the same branching as TarefaTelaInicial. The fallback path stores 1 for
            // Expositores and continues with manipularBdProg.
            if (activityReference!!.get()!!.leuAtualizacao!!) {
                activityReference!!.get()!!.contadorAtualizadas++
                activityReference!!.get()!!.checarArrayAtualizacoes()
            } else {
                if (!atualizacaoPossivel) {
                    editor.putInt("Expositores", 1)
                }
                activityReference!!.get()!!.manipularBdProg()
            }
            editor.apply()
        }
    }

    /**
     * The context must be an AtividadePrincipal, or the cast throws ClassCastException when the
     * task is built.
     */
    class TarefaProgramacao(context: Context) : AsyncTask<String, Unit, ArrayList<Programa>>() {
        private val activityReference: WeakReference<AtividadePrincipal> = WeakReference(context as AtividadePrincipal)
        private val contextref: WeakReference<Context> = WeakReference(context)

        /**
         * params[0] is JSON array text. Any exception in the outer try ends the loop silently, so
         * the method returns only the items parsed before the failure.
         */
        override fun doInBackground(vararg params: String): ArrayList<Programa>? {
            var json: JSONObject
            val listaTotalgeral = ArrayList<Programa>()

            var programa: Programa?
            val listaSQLite = ArrayList<Programa>()
            val atividadePrincipal = activityReference.get()!!

            val dbAdapter = atividadePrincipal.datasource
            val jsonSQLite = dbAdapter!!.buscarJson("Programacao")
            try {
                val jsonArray = JSONArray(params[0])
                for (i in 0 until jsonArray.length()) {
                    json = jsonArray.getJSONObject(i)
                    programa = null
                    try {
                        val objectMapper = atividadePrincipal.objectMapper
                        programa = objectMapper!!.readValue(json.toString(), Programa::class.java)
                        val idiomaDefault = Locale.getDefault().language

                        // If the default language code does not contain "pt", the English fields
                        // replace the Portuguese ones. A missing "...En" key throws JSONException,
                        // which the inner catch does not handle, so it ends the whole loop.
                        if (!idiomaDefault.contains("pt")) {
                            programa.minicv = json.getString("minicvEn")
                            programa.tipoatividade = json.getString("tipoatividadeEn")
                            programa.titulo = json.getString("tituloEn")
                            programa.subtitulo = json.getString("subtituloEn")
                            programa.briefing = json.getString("briefingEn")
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                    // If readValue failed, programa is still null and this line throws; the outer
                    // catch then stops parsing. A missing "trabtitulo" or "trabautores" key gives
                    // an empty string.
                    programa!!.tituloTrab = if (json.has("trabtitulo")) json.getString("trabtitulo") else ""
                    programa.autoresTrab = if (json.has("trabautores")) json.getString("trabautores") else ""
                    listaTotalgeral.add(programa)
                }

            } catch (je: Exception) {
            }

            // A comparação com o SQLite só é feita depois de mais de 4 chamadas
            val preferencias = PreferenceManager.getDefaultSharedPreferences(contextref.get())
            // The counter starts at 1 and rises by one per call while it is 4 or less. For
            // example, on the call that reads 5, the comparison runs if stored JSON exists and the
            // counter is reset to 1. If the counter is above 4 but the stored JSON is empty,
            // neither branch runs and the counter stays as it is.
            var contagemChecarProgramacao = preferencias.getInt("contagem_checarprogramacao", 1)
            val editor = preferencias.edit()

            if (jsonSQLite.isNotEmpty() && contagemChecarProgramacao > 4) {
                try {
                    // Only the first object of the array held at index 1 of the stored record is
                    // compared.
                    json = JSONArray(jsonSQLite[1]).getJSONObject(0)

                    var programaSQLite: Programa? = null
                    try {
                        programaSQLite = atividadePrincipal.objectMapper!!.readValue(json.toString(), Programa::class.java)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                    programaSQLite!!.tituloTrab = if (json.has("trabtitulo")) json.getString("trabtitulo") else ""
                    programaSQLite.autoresTrab = if (json.has("trabautores")) json.getString("trabautores") else ""
                    listaSQLite.add(programaSQLite)
                } catch (ioe: JSONException) {
                    ioe.printStackTrace()
                }

                contagemChecarProgramacao = 1
                editor.putInt("contagem_checarprogramacao", contagemChecarProgramacao)
                editor.apply()
                // This is called on the background thread, with the freshly parsed list and the
                // single stored item.
                atividadePrincipal.verificarEventosCalendario(listaTotalgeral, listaSQLite)
            } else if (contagemChecarProgramacao <= 4) {
                contagemChecarProgramacao++
                editor.putInt("contagem_checarprogramacao", contagemChecarProgramacao)
                editor.apply()
            }

            return listaTotalgeral
        }

        /**
         * The list must hold at least one item, and every mesAno must be non-null with two leading
         * digits, because index 0 and substring(0, 2) are used directly.
         */
        override fun onPostExecute(lista: ArrayList<Programa>) {

            super.onPostExecute(lista)
            var listaTotalgeral = lista
            // Sorting uses the whole mesAno string, so the first two digits are read as the month.
            // For example, "01..." sorts before "12...".
            listaTotalgeral.sortWith(Comparator { p1, p2 -> compareValues(p1.mesAno, p2.mesAno) })

            val atividadePrincipal = activityReference.get()!!

            var listaGeral = ArrayList<Programa>()
            val listaOutroMes = ArrayList<Programa>()
            // Items whose month matches the first item's month go to listaGeral. All others go to
            // listaOutroMes, even if they span several months.
            val mesAtual = listaTotalgeral[0].mesAno!!.substring(0, 2).toInt()
            for (programa in listaTotalgeral) {
                val mesProgr = programa.mesAno!!.substring(0, 2).toInt()
                if (mesAtual == mesProgr) {
                    listaGeral.add(programa)
                } else {
                    listaOutroMes.add(programa)
                }
            }
            // Junta as duas listas com o mês de menor número primeiro
            if (listaOutroMes.size != 0) {
                val mes1 = listaGeral[0].mesAno!!.substring(0, 2).toInt()
                val mes2 = listaOutroMes[0].mesAno!!.substring(0, 2).toInt()
                val toSort = if (mes1 < mes2) listaOutroMes else listaGeral
                val ajuste = if (mes1 < mes2) listaGeral else listaOutroMes
                for (sort in toSort) {
                    ajuste.add(sort)
                }
                listaGeral = ajuste
            }

            listaTotalgeral = listaGeral

            val singleton = MeuSingleton.instance
            singleton.listProgramacaoTotal = listaTotalgeral
            val preferences = getPreferenciasAtualizacoes(contextref.get())
            val editor = preferences.edit()
            var jaIncl = false

            // Stores the "Programacao" entry's AtualizacaoNumero as an int. parseInt throws on
            // non-numeric text, and listAtualizacaoApp must be non-null.
            for (atualiza in atividadePrincipal.listAtualizacaoApp!!) {
                if (atualiza.NomeTabela == "Programacao") {
                    val novoNumeroProgramacao = Integer.parseInt(atualiza.AtualizacaoNumero)
                    editor.putInt("Programacao", novoNumeroProgramacao)
                    jaIncl = true
                    break
                }
            }

            val fragmentManager = atividadePrincipal.supportFragmentManager
            val fragmentList = fragmentManager.fragments
            // If the visible start fragment is on screen, the first screen is rebuilt so it uses
            // the list just published.
            for (f in fragmentList) {
                if (f is InicioFragmentCustomizavel && f.isVisible) {
                    atividadePrincipal.setarPrimeiraTelaDoApp()
                    break
                }
            }

            if (atividadePrincipal.leuAtualizacao!!) {
                atividadePrincipal.contadorAtualizadas++
                atividadePrincipal.checarArrayAtualizacoes()
            } else {
                // Outside update mode, a table with no update entry is recorded as version 1.
                if (!jaIncl) editor.putInt("Programacao", 1)
                atividadePrincipal.manipularBdConteudo()
            }
            // apply runs after the next step has been triggered, so that step may still see the
            // old update number.
            editor.apply()
        }
    }

    /**
     * Works like TarefaProgramacao for content items, with no count-based stored comparison. The
     * context must again be an AtividadePrincipal.
     */
    class TarefaConteudo(context: Context) : AsyncTask<String, Unit, ArrayList<Conteudo>>() {
        private val activityReference: WeakReference<AtividadePrincipal> = WeakReference(context as AtividadePrincipal)

        private val contextref: WeakReference<Context> = WeakReference(context)

        override fun doInBackground(vararg params: String): ArrayList<Conteudo>? {

            var conteudo: Conteudo?
            val listaTotal = ArrayList<Conteudo>()
            val arrayConteudoJson = JSONArray()

            try {
                val jsonArray = JSONArray(params[0])
                for (i in 0 until jsonArray.length()) {
                    val json = jsonArray.getJSONObject(i)
                    // The activity is fetched again for each item. Neither a readValue failure nor
                    // a missing English key is handled here, so either one ends the loop through
                    // the outer catch.
                    conteudo = activityReference.get()!!.objectMapper!!.readValue(json.toString(), Conteudo::class.java)
                    val idiomaDefault = Locale.getDefault().language

                    if (!idiomaDefault.contains("pt")) {
                        conteudo.titulo = json.getString("tituloEn")
                        conteudo.conteudo = json.getString("conteudoEn")
                        conteudo.tituloBotao = json.getString("tituloBotaoEn")
                    }

                    arrayConteudoJson.put(json)
                    listaTotal.add(conteudo)
                }
            } catch (je: Exception) {
            }

            return listaTotal
        }

        override fun onPostExecute(lista: ArrayList<Conteudo>) {
            super.onPostExecute(lista)

            val singleton = MeuSingleton.instance
            singleton.listConteudo = lista
            // chegouPush is read through getPreferencias but cleared in the default preferences.
            // The stored counter defaults to "0", and it must parse as an integer.
            val sharedPreferencesPush = getPreferencias(contextref.get())

            val chegouPush = sharedPreferencesPush.getBoolean("chegouPush", false)
            val contadorNovosPush = sharedPreferencesPush.getString("contadorPushsNovos", "0")

            if (chegouPush && Integer.parseInt(contadorNovosPush!!) > 0) {
                //Marca como lido
                val preferenciasTopo = PreferenceManager.getDefaultSharedPreferences(contextref.get())
                val editorTopo = preferenciasTopo.edit()
                editorTopo.putBoolean("chegouPush", false)
                editorTopo.apply()
            }

            val preferences = getPreferenciasAtualizacoes(contextref.get())
            val editor = preferences.edit()
            var jaIncl = false

            val atividadePrincipal = activityReference.get()

            // listAtualizacaoApp must be non-null, and a "Conteudo" entry with non-numeric
            // AtualizacaoNumero throws.
            for (atualiza in atividadePrincipal!!.listAtualizacaoApp!!) {
                if (atualiza.NomeTabela == "Conteudo") {
                    val novoNumeroConteudo = Integer.parseInt(atualiza.AtualizacaoNumero)
                    editor.putInt("Conteudo", novoNumeroConteudo)

                    jaIncl = true
                    break
                }
            }

            if (atividadePrincipal.leuAtualizacao!!) {
                atividadePrincipal.contadorAtualizadas++
                atividadePrincipal.checarArrayAtualizacoes()
            } else {
                // Outside update mode, a missing "Conteudo" entry is recorded as version 1 before
                // the sponsors step starts.
                if (!jaIncl) editor.putInt("Conteudo", 1)
                atividadePrincipal.manipularBdPatrocinadores()
            }
            editor.apply()
        }
    }

    /*
    *
    * Tarefa de obter e processar os dados obtidos da tabela Patrocinadores do Web Service
    *
    *   Parâmetro de entrada:
    *       A string String que contém o nó JSON da tabela
    *
    *   Parâmetro de saída:
    *       O parâmetro deve ser uma classe wrapper do array de objetos com os dados
    */
    class TarefaPatrocinadores(context: Context) : AsyncTask<String, Unit, ArrayList<Patrocinador>>() {

        private val contextref: WeakReference<Context>
        private val activityReference: WeakReference<AtividadePrincipal>

        /**
         * The given context is cast to AtividadePrincipal, so any other context type makes the
         * constructor throw.
         */
        init {
            activityReference = WeakReference(context as AtividadePrincipal)

            contextref = WeakReference(context)
        }

        override fun doInBackground(vararg params: String): ArrayList<Patrocinador>? {

            val patrocinadores_filtrados = ArrayList<Patrocinador>()

            val array_filtrar =  JSONArray()


            try {

                // Only the first argument is read. Any exception stops the loop, and the sponsors
                // collected so far are returned.
                val patrocinadores_json = JSONArray(params[0])

                // Pega a cada loop um anuncio diferente
                for (i in 0 until (patrocinadores_json.length())) {

                    val jsonPatrocinador = patrocinadores_json.getJSONObject(i)

                    // String de ordem do patrocinador (nó do json)
                    val linha_ordem = jsonPatrocinador.getString("ordem")

                    // Ignora os nós do json com a ordem vazia
                    if (linha_ordem.isNotEmpty()) {

                        // Converte cada nó do json em um objeto patrocinador
                        val patrocind: Patrocinador = activityReference.get()!!.objectMapper!!.readValue( jsonPatrocinador.toString(), Patrocinador::class.java )

                        // É preciso verificar a localidade do dispositivo e inserir o nome em seu respectivo atributo
                        if (!Locale.getDefault().language.contains("pt")) {

                            // getString throws when "tipoEn" is missing, so parsing ends at this
                            // node, and this sponsor is left out because it is added only below.
                            patrocind.tipo = jsonPatrocinador.getString("tipoEn")

                        }

                        patrocinadores_filtrados.add(patrocind)

                        array_filtrar.put(jsonPatrocinador)

                    }

                }


            }
            catch(er: Exception) {

            }


            return patrocinadores_filtrados

        }

        override fun onPostExecute(result: ArrayList<Patrocinador>) {

            super.onPostExecute(result)


            // Coloca no singleton o resultado do parsing
            MeuSingleton.instance.listPatrocinadores = result


            // Nothing written through this editor is stored until apply runs at the end.
            val getPref = getPreferenciasAtualizacoes(contextref.get())

            val editor = getPref.edit()

            var jaInseriuPreferencia = false

            for (atualizacao in activityReference.get()!!.listAtualizacaoApp!!) {

                if (atualizacao.NomeTabela == "Patrocinadores") {

                    editor.putInt("Patrocinadores", atualizacao.AtualizacaoNumero.toInt())

                    jaInseriuPreferencia = true

                    break

                }

            }


            // Se as atualizações já foram lidas, conta esta tabela e segue para a próxima
            if (activityReference.get()!!.leuAtualizacao!!) {

                activityReference.get()!!.contadorAtualizadas++

                activityReference.get()!!.checarArrayAtualizacoes()

            }
            else {

                // With no matching update entry, the value 1 is stored instead.
                if (!jaInseriuPreferencia)
                    editor.putInt("Patrocinadores", 1)

                activityReference.get()!!.manipularBdBanners()

            }

            // Runs only after checarArrayAtualizacoes or manipularBdBanners has been called, so
            // the preference write comes after those calls start.
            editor.apply()

        }

    }

    // Loads the banners and their images, caches them as JSON and records the update state.
    class TarefaBanners(context: Context) : AsyncTask<String, Unit, ArrayList<Banners>>() {
        /**
         * The constructor casts the given context to AtividadePrincipal, so the task must be
         * created with this activity.
         */
        private val activityReference: WeakReference<AtividadePrincipal> = WeakReference(context as AtividadePrincipal)
        private val contextref : WeakReference<Context> = WeakReference(context)
        override fun doInBackground(vararg params: String): ArrayList<Banners>? {
            val listaBanners = ArrayList<Banners>()
            val jsonArraySalvar = JSONArray()
            try {
               // params[0] must be a JSON array of banner objects; any exception in parsing,
               // downloading or saving is caught, and the banners built so far are still returned.
               val jsonArray = JSONArray(params[0])
               (0 until jsonArray.length()).forEach {
                   val obj = jsonArray.getJSONObject(it)
                   val nomeImg = obj.getString("imagem")
                   // Objects whose "imagem" is empty are neither returned nor saved.
                   if (nomeImg.isNotEmpty()){
                      //noinspection BlockingMethodInNonBlockingContext
                      val banners = activityReference.get()!!.objectMapper!!.readValue(obj.toString(), Banners::class.java) //Jackson
                      listaBanners.add(banners)
                      banners.listBitmapImages = ArrayList()
                        if (ConexaoInternet().isOnline(contextref.get()!!)) {
                            var images : String = banners.imagem!!
                            val delimiter : String = ","
                            // "imagem" may hold several comma-separated URLs, each passed to
                            // getBitmapFromURL; for example "a.png,b.png," yields two URLs because
                            // trailing empty entries are dropped.
                            val array: Array<String> = images.split(delimiter.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            array.forEach { urls ->
                                banners.getBitmapFromURL(urls)
                            }
                            // Only the first bitmap is stored, as PNG in Base64 under "bitmapStr",
                            // and only when Banners is flagged for refresh or leuAtualizacao is
                            // false.
                            if ((activityReference.get()!!.arrayTabelaAtualizadas != null && activityReference.get()!!.arrayTabelaAtualizadas!!.contains("Banners")) || !activityReference.get()!!.leuAtualizacao!!) {
                                val bitmapImg = banners.listBitmapImages!![0]
                                val baos = ByteArrayOutputStream()
                                bitmapImg.compress(Bitmap.CompressFormat.PNG, 100, baos)
                                val imagem = baos.toByteArray()
                                val encodedImage = Base64.encodeToString(imagem, Base64.DEFAULT)
                                obj.put("bitmapStr", encodedImage)
                            }
                        }
                      // Offline, images come from the cached "bitmapStr", split on commas like the
                      // URLs and each piece decoded back into a bitmap.
                      if (!ConexaoInternet().isOnline(contextref.get()!!)){
                          val nomeImg1 : String = obj.getString("imagem")
                          if (nomeImg1.isNotEmpty() && obj.has("bitmapStr")) {
                              val strBitmap : String = obj.getString("bitmapStr")
                              val delimiter : String = ","
                              val array: Array<String> = strBitmap.split(delimiter.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                              array.forEach { strImagem ->
                                  val encodeByte = Base64.decode(strImagem, Base64.DEFAULT)
                                  val bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.size)
                                  banners.listBitmapImages!!.add(bitmap)
                              }
                          } else {
                              activityReference.get()!!.faltouBitmap = true
                          }
                      } else {
                          activityReference.get()!!.faltouBitmap = true
                      }
                      // Every kept object is saved, whether or not it carries "bitmapStr".
                      jsonArraySalvar.put(obj)
                  }
               }
                // The new array is not saved when Banners isn't flagged, the no-connection warning
                // was acknowledged, and either update info was read or the device is offline.
                if (activityReference.get()!!.arrayTabelaAtualizadas == null || !activityReference.get()!!.arrayTabelaAtualizadas!!.contains("Banners")) {
                    if (activityReference.get()!!.clicouOkAvisoSemConexao &&
                            (activityReference.get()!!.leuAtualizacao!! || !ConexaoInternet().isOnline(contextref.get()!!))) {
                        return listaBanners
                    }
                }
                val jsonBanners = activityReference.get()!!.datasource!!.buscarJson("Banners")
                // Keeps the first and third entries of the stored "Banners" record and replaces
                // the second with the newly built array before manipularJson writes it back.
                val dados = arrayOf(jsonBanners[0],
                        jsonArraySalvar.toString(),
                        jsonBanners[2])
                if (dados.isNotEmpty()) {
                    activityReference.get()!!.datasource!!.manipularJson(dados)
                }
            }catch (e : Exception){
            }
            return listaBanners
        }
        override fun onPostExecute(lista: ArrayList<Banners>) {
            super.onPostExecute(lista)
            // The list is published even when the catch block cut processing short.
            MeuSingleton.instance.listaBanners = lista
            val preferences: SharedPreferences = getPreferenciasAtualizacoes(contextref.get())
            val editor: SharedPreferences.Editor = preferences.edit()
            var leuNoServidor = false
            for (atualizacao in activityReference.get()!!.listAtualizacaoApp!!) {
                if (atualizacao.NomeTabela == "Banners") {
                    // Stores the server's update number for Banners, or 0 when faltouBitmap is
                    // set.
                    editor.putInt("Banners", if (activityReference.get()!!.faltouBitmap) 0 else atualizacao.AtualizacaoNumero.toInt())
                    leuNoServidor = true
                    break
                }
            }
            if (activityReference.get()!!.leuAtualizacao!!){
                ++activityReference.get()!!.contadorAtualizadas
                activityReference.get()!!.checarArrayAtualizacoes()
            }else{
                // When no update info was read and the server list has no Banners entry, stores 1,
                // or 0 if an image was missing.
                if (!leuNoServidor) editor.putInt("Banners", if (activityReference.get()!!.faltouBitmap) 0 else 1)
                activityReference.get()!!.manipularBdCursosVisitas()
            }
            // The edits are committed once after both branches.
            editor.apply()
            activityReference.get()!!.faltouBitmap = false
        }
    }

    /**
     * The constructor casts context to AtividadePrincipal, so it must be given this activity or it
     * throws ClassCastException.
     */
    class TarefaCursosVisitas(context: Context) : AsyncTask<String, Unit, ArrayList<CursosVisitas>>() {
        private lateinit var activityReference: WeakReference<AtividadePrincipal>
        private lateinit var contextref: WeakReference<Context>

        init {
            activityReference = WeakReference(context as AtividadePrincipal)
            contextref = WeakReference(context)
        }

        /**
         * params[0] is JSON array text, and each element is mapped by Jackson. Any exception ends
         * the loop but keeps what was already parsed; for example, if the third element fails, the
         * result holds the first two.
         */
        override fun doInBackground(vararg params: String): ArrayList<CursosVisitas>? {

            var listResultados: ArrayList<CursosVisitas> = ArrayList()
            var resposta = params[0]

            try {
                var array = JSONArray(resposta)

                for (i in 0 until array.length()) {

                    var json = array.getJSONObject(i)
                    var cursoVisita = activityReference.get()!!.objectMapper!!.readValue(json.toString(), CursosVisitas::class.java)

                    val currentLocale: Locale = Locale.getDefault()
                    // For any language without "pt", such as "en", the English fields replace the
                    // defaults; if one is missing, getString throws and parsing stops at that
                    // element.
                    if (!currentLocale.language.contains("pt")) {
                        cursoVisita.titulo = json.getString("tituloEn")
                        cursoVisita.conteudo = json.getString("conteudoEn")
                        cursoVisita.botao_inscricao = json.getString("botao_inscricaoEn")
                    }

                    listResultados.add(cursoVisita)
                }
            } catch (ex: Exception) {


            }

            return listResultados
        }

        /**
         * Runs on the main thread with the list from doInBackground, which may be empty.
         */
        override fun onPostExecute(lista: ArrayList<CursosVisitas>) {
            super.onPostExecute(lista)

            MeuSingleton.instance.listaCursosVisitas = lista

            var sp = getPreferenciasAtualizacoes(contextref.get())
            var spEditAtualizacoes = sp.edit()
            var elementoAtualizacao: Boolean = false

            // The loop stops at the first matching entry.
            for (itemAtualizacao in activityReference.get()!!.listAtualizacaoApp!!) {
                if (itemAtualizacao.NomeTabela.equals("CursosVisitas")) {
                    elementoAtualizacao = true
                    spEditAtualizacoes.putInt("CursosVisitas", itemAtualizacao.AtualizacaoNumero.toInt())
                    break
                }
            }

            if (activityReference.get()!!.condicaoBD != null) {

                if (activityReference.get()!!.condicaoBD == "CursosVisitas") {
                    activityReference.get()!!.primeiroCarregamentoFeito = true
                }
            }

            if (activityReference.get()!!.leuAtualizacao!!) {
                activityReference.get()!!.contadorAtualizadas = activityReference.get()!!.contadorAtualizadas + 1
                activityReference.get()!!.checarArrayAtualizacoes()
            } else {
                // With no matching update entry in the chained load, the stored version defaults
                // to 1.
                if (!elementoAtualizacao) {
                    spEditAtualizacoes.putInt("CursosVisitas", 1)
                }

                activityReference.get()!!.manipularBdTrabalhos()
            }

            // This apply runs after both branches, so the default of 1 is saved too.
            spEditAtualizacoes.apply()
        }
    }

    class TarefaTrabalhos(context: Context) : AsyncTask<String, Unit, ArrayList<Trabalho>>() {
        private lateinit var activityReference: WeakReference<AtividadePrincipal>
        private lateinit var contextref: WeakReference<Context>

        init {
            activityReference = WeakReference(context as AtividadePrincipal)
            contextref = WeakReference(context)
        }

        override fun doInBackground(vararg params: String): ArrayList<Trabalho>? {

            var listResultados: ArrayList<Trabalho> = ArrayList()
            val resposta = params[0]

            try {
                val array = JSONArray(resposta)

                for (i in 0 until array.length()) {

                    var json = array.getJSONObject(i)
                    var trabalho = activityReference.get()!!.objectMapper!!.readValue(json.toString(), Trabalho::class.java)

                    listResultados.add(trabalho)
                }
            } catch (ex: Exception) {


            }

            return listResultados
        }

        override fun onPostExecute(lista: ArrayList<Trabalho>) {
            super.onPostExecute(lista)

            MeuSingleton.instance.listTrabalhos = lista

            val sp = getPreferenciasAtualizacoes(contextref.get())
            val spEditAtualizacoes = sp.edit()
            var elementoAtualizacao = false

            for (itemAtualizacao in activityReference.get()!!.listAtualizacaoApp!!) {
                if (itemAtualizacao.NomeTabela.equals("Trabalhos")) {
                    elementoAtualizacao = true
                    spEditAtualizacoes.putInt("Trabalhos", itemAtualizacao.AtualizacaoNumero.toInt())
                    break
                }
            }

            // This apply runs before the branch, so a default of 1 needs its own apply below.
            spEditAtualizacoes.apply()

            if (activityReference.get()!!.leuAtualizacao!!) {
                activityReference.get()!!.contadorAtualizadas = activityReference.get()!!.contadorAtualizadas + 1
                activityReference.get()!!.checarArrayAtualizacoes()
            } else {
                if (!elementoAtualizacao) {
                    spEditAtualizacoes.putInt("Trabalhos", 1)
                    spEditAtualizacoes.apply()
                }

                activityReference.get()!!.manipularBdMeuUsuario()
            }
        }
    }

    class TarefaMeuUsuario(context: Context) : AsyncTask<String, Unit, JSONObject>() {
        private lateinit var activityReference: WeakReference<AtividadePrincipal>
        private lateinit var contextref: WeakReference<Context>

        init {
            activityReference = WeakReference(context as AtividadePrincipal)
            contextref = WeakReference(context)
        }

        /**
         * Only the first element of the array is used; if parsing fails, an empty JSONObject is
         * returned, so the getJSONArray call in onPostExecute throws, the exception is caught and
         * no next step runs.
         */
        override fun doInBackground(vararg params: String): JSONObject? {

            var resposta = params[0]
            var result = JSONObject()

            try {
                val array = JSONArray(resposta)
                result = array.getJSONObject(0)

            } catch (ex: Exception) {
                Log.i("tag", ex.message)
            }

            return result
        }

        override fun onPostExecute(jsonRecebe: JSONObject) {
            super.onPostExecute(jsonRecebe)

            try {
                // Expects the keys "meuperfil" and "ultimoid", each holding an array whose first
                // object is read.
                val arrayMeuPerfil : JSONArray = jsonRecebe.getJSONArray("meuperfil")
                val arrayUltimoId : JSONArray = jsonRecebe.getJSONArray("ultimoid")
                val objUsuario: JSONObject = arrayMeuPerfil.getJSONObject(0)

                var usuarioConectado: Usuario? = activityReference.get()!!.objectMapper!!.readValue(objUsuario.toString(), Usuario::class.java)

                activityReference.get()!!.setarInfosDeUsuario(usuarioConectado!!)

                // The password is taken from the user saved on the device under idDeLogin, not
                // from the server response.
                val usuarioSaved = activityReference.get()!!.datasource!!.buscarUsuario(ClasseApoio(contextref.get()!!).idDeLogin())!!

                //convertendo os favoritos do array em string
                val arrFav: JSONArray = objUsuario.getJSONArray("interesses")
                val tamanho = arrFav.length()
                var meuFav = ""

                // Joins the interests with "|"; for example, ["a","b","c"] becomes "a|b|c", and an
                // empty array gives "".
                for (i in 0 until tamanho) {
                    val elemento = arrFav.getString(i)
                    meuFav = if (meuFav.isEmpty()) {
                        "$meuFav$elemento"
                    } else {
                        "$meuFav|$elemento"
                    }
                }

                // The 14 slots are filled in a fixed order and passed whole to atualizarUsuario; a
                // null profile field throws at its !! and skips everything that follows.
                val dados = arrayOfNulls<String>(14)

                dados[0] = usuarioConectado.nome!!
                dados[1] = usuarioConectado.emaillogin!!
                dados[2] = usuarioSaved.senha!!
                dados[3] = usuarioConectado.foto!!
                dados[4] = usuarioConectado.tipologin!!
                dados[5] = usuarioConectado.id!!
                dados[6] = usuarioConectado.empresa!!
                dados[7] = usuarioConectado.cargo!!
                dados[8] = usuarioConectado.site!!

                dados[9] = usuarioConectado.telefone!!
                dados[10] = usuarioConectado.cidade!!
                dados[11] = usuarioConectado.pais!!
                dados[12] = usuarioConectado.infosadicionais!!
                dados[13] = meuFav

                activityReference.get()!!.datasource!!.atualizarUsuario(dados.requireNoNulls())

                //VERIFICANDO SE A TABELA USUARIOS NO APARELHO É IGUAL AO DO BANCO
                val ultimoId = arrayUltimoId.getJSONObject(0).getString("id")
                // These defaults are what gets saved when no last id is stored yet: "0" and "sim".
                var elementolast = "0"
                var precisaChamarBd = "sim"

                // The database call is skipped only if a stored last id exists and equals the
                // server's. For example, stored "57" and server "57" gives "nao"; server "60"
                // gives "sim", and "57" is written back, not "60".
                if (!activityReference.get()!!.bdTodosUsuarios!!) {
                    if (getPreferencias(contextref.get()).getString("Usuarios_ultimoId", "") != "") {
                        elementolast = getPreferencias(contextref.get()).getString("Usuarios_ultimoId", "")!!
                        // A non-numeric id makes toInt throw NumberFormatException, which is
                        // caught by the outer catch so nothing is saved or chained.
                        if (elementolast.toInt() == ultimoId.toInt()) {
                            precisaChamarBd = "nao"
                        }
                    }
                } else {
                    precisaChamarBd = "sim"
                    elementolast = "0"
                }

                val sp = getPreferencias(contextref.get())
                val speditor = sp.edit()
                speditor.putString("Usuarios_ultimoId", elementolast)
                speditor.putString("Usuarios_chamaBd", precisaChamarBd)
                speditor.apply()

                // The same mode switch as the other tasks; in the chained load,
                // manipularBdUsuarios is the next step.
                if (activityReference.get()!!.leuAtualizacao!!) {
                    activityReference.get()!!.contadorAtualizadas = activityReference.get()!!.contadorAtualizadas + 1
                    activityReference.get()!!.checarArrayAtualizacoes()
                } else {
                    activityReference.get()!!.manipularBdUsuarios()
                }

            } catch (ex: Exception) {

            }
        }
    }

    companion object {

        /**
         * Default preferences hold the user sync cursor "Usuarios_ultimoId" and the
         * "Usuarios_chamaBd" flag that TarefaBDUsuario writes.
         */
        fun getPreferencias(context: Context?): SharedPreferences {
            return PreferenceManager.getDefaultSharedPreferences(context)
        }


        /**
         * The context is force-unwrapped, so a null context throws here, unlike getPreferencias.
         */
        fun getPreferenciasAtualizacoes(context: Context?): SharedPreferences {
            return context!!.getSharedPreferences("xxcabas_atualizacoes", Context.MODE_PRIVATE)
        }


    }


    /**
     * The constructor casts the context to AtividadePrincipal, so any other Context throws
     * ClassCastException.
     */
    class TarefaBDUsuario(context: Context) : AsyncTask<Unit, Unit, String>() {
        private var activityReference: WeakReference<AtividadePrincipal>?
        private var contextref: WeakReference<Context>?
        private var listaSQLite: ArrayList<Usuario>
        /**
         * Captured at construction, so the merge test in onPostExecute sees the cursor from before
         * this run, even though onPostExecute overwrites the stored value.
         */
        private val ultimoId: String



        init {
            activityReference = WeakReference(context as AtividadePrincipal)
            contextref = WeakReference(context)
            listaSQLite = ArrayList<Usuario>()
            ultimoId = getPreferencias(contextref!!.get()).getString("Usuarios_ultimoId", "")!!
        }


        override fun doInBackground(vararg params: Unit): String? {


            val listaJSON = activityReference!!.get()!!.datasource!!.buscarJson("Usuarios")

            // The cache is parsed only when the lookup returned entries, and the element at index
            // 1 is read as the list. A parse failure leaves listaSQLite empty, so no merge happens
            // later.
            if (listaJSON.size > 0) {
                try {
                    listaSQLite = activityReference!!.get()!!.objectMapper!!.readValue(listaJSON[1], object : TypeReference<ArrayList<Usuario>>() {

                    })

                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }

            // LinkedHashMap keeps the parameters in insertion order for the POST body.
            val parametros = LinkedHashMap<String, String>()
            parametros["tabela"] = "xxcabas_visitantes"
            parametros["tabela_relacao"] = "xxcabas_rel_vis_inter"
            parametros["tabela_interesses"] = "xxcabas_interesses"
            parametros["condicao"] = "buscaUsuarios"
            parametros["idrequerido"] = getPreferencias(contextref!!.get()).getString("Usuarios_ultimoId", "")!!


            return ConexaoServidor.executaHttpPostParametros("https://www.servidor-eventos.example/app/config/visitantes2018.php", parametros, contextref!!.get()!!)
        }


        override fun onPostExecute(resultadoServidor: String) {
            super.onPostExecute(resultadoServidor)

            var listaNovos = ClasseApoio(contextref!!.get()).listarUsuarios(resultadoServidor, true)

            val editor = getPreferencias(contextref!!.get()).edit()
            // The last user's id becomes the next cursor. If the new users end with id 57, the
            // next run sends idrequerido 57.
            editor.putString("Usuarios_ultimoId", listaNovos[listaNovos.size - 1].id)
            editor.putString("Usuarios_chamaBd", "nao")
            editor.apply()

            // Junta os usuários novos aos que já estavam salvos localmente
            if (listaSQLite.size > 0 && this.ultimoId != "0") {
                // With 3 cached users and 2 new ones, the list passed on holds 5, with the cached
                // users first. When the cursor was "0", the cache is dropped and only the server
                // result is used.
                for (usuario in listaNovos) {
                    listaSQLite.add(usuario)
                }
                listaNovos = listaSQLite
            }


            try {
                // The whole list is serialized back to a JSON string and handed to the activity
                // under the key "Usuarios".
                activityReference!!.get()!!.recebeuResultadosDoServidor("Usuarios", activityReference!!.get()!!.objectMapper!!.writeValueAsString(listaNovos))
            } catch (e: JsonProcessingException) {
                e.printStackTrace()
            }

        }

    }

    class TarefaGCM(context: Context) : AsyncTask<String, Any, List<Gcm>>() {
        private var activityReference: WeakReference<AtividadePrincipal>?
        private var contextref: WeakReference<Context>?


        init {
            activityReference = WeakReference(context as AtividadePrincipal)
            contextref = WeakReference(context)
        }

        override fun doInBackground(vararg params: String?): List<Gcm>? {
            // Reads only the first argument, which must be non-null.
            return activityReference!!.get()!!.listarPushs(params[0]!!)

        }


        override fun onPostExecute(lista: List<Gcm>) {
            super.onPostExecute(lista)
            activityReference!!.get()!!.clicouOkAvisoSemConexao = false
            // Stores the list in the singleton so other screens can read it.
            MeuSingleton.instance.listaGCM = lista as ArrayList<Gcm>?
            if (activityReference!!.get()!!.leuAtualizacao!!) {
                activityReference!!.get()!!.contadorAtualizadas++
                activityReference!!.get()!!.checarArrayAtualizacoes()
            } else {
                if (activityReference!!.get()!!.dialog!!.isShowing)
                    activityReference!!.get()!!.dialog!!.dismiss()
            }

            // Avisa o fragment visível que a atualização terminou
            val fragments = activityReference!!.get()!!.supportFragmentManager.fragments

            // The loop stops at the first visible fragment whatever its type, so a visible
            // fragment outside the listed types means no notification is sent.
            for (f in fragments) {
                if (f != null && f.isVisible) {
                    if (f is InicioFragmentCustomizavel || f is UsuarioMeuEvento || f is Conteudo_Fragment || f is Prg_Fragment || f is Exp_Fragment ||
                            f is AcontecendoAgora_Fragment || f is Pales_Fragment || f is Cursos_Visitas_Fragment || f is Planta_Feira_Fragment) {
                        // Each listed fragment type is cast to DelegateAtividadePrincipal, so it
                        // must implement that interface.
                        activityReference!!.get()!!.delegateAtividadePrincipal = f as DelegateAtividadePrincipal
                        activityReference!!.get()!!.delegateAtividadePrincipal!!.avisoAtualizacaoAcabou()
                    }

                    break
                }
            }


        }
    }
}
