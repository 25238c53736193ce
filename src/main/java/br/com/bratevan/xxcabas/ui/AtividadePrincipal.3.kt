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
package br.com.bratevan.xxcabas.ui

import android.app.AlertDialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.AtualizacaoApp
import br.com.bratevan.xxcabas.bean.MenuApp
import br.com.bratevan.xxcabas.interfaces.AlertDialogSimples
import br.com.bratevan.xxcabas.model.DBAdapter
import br.com.bratevan.xxcabas.model.MeuSingleton
import com.onesignal.OneSignal
import dmax.dialog.SpotsDialog
import nl.psdcompany.duonavigationdrawer.views.DuoDrawerLayout
import nl.psdcompany.duonavigationdrawer.widgets.DuoDrawerToggle

class AtividadePrincipal : AppCompatActivity() {

    //VARIAVEIS DE SUPPORT

    private var mTitle: CharSequence? = null   //String com o titulo atual
    private var context: Context? = null //Contexto da Atividade
    /**
     * Set to true in onResume.
     */
    private var isActive = false          //false-> App inativo, true-> App ativo
    private var indexSelecionadoMenu = 0  //Índice referente ao menu selecionado
    /**
     * Replaced with a new instance each time it is shown; the result handler dismisses whichever
     * instance is current.
     */
    private var dialog: SpotsDialog? = null      //Loading inicial
    private var leuAtualizacao: Boolean? = null
    private var contadorAtualizadas = 0   //Contador de telas atualizadas baseadas nas atualizações
    private var atualizouTudoNaVolta = false
    /**
     * Indexed by drawer position in displayView, so positions must match this list's order.
     */
    private var listaMenuAppItens: ArrayList<MenuApp>? = null
    private var drawerOpen = false
    private var primeiroCarregmentoFeito = false
    private var datasource: DBAdapter? = null
    private var tagJsonFalha: String? = null     //Tag JSON que falhou no carregamento
    private var falhouCarregamentoTotal = false  //Indica que não há dados para carregar
    /**
     * Set true when onResume starts a request, and set false again when loading fails with no
     * cached data.
     */
    private var booleanResume = false
    private var bdTodosUsuarios: Boolean? = null
    private var listAtualizacaoApp: ArrayList<AtualizacaoApp>? = null
    /**
     * Once the user accepts loading saved data, later failures with a cache reuse it without
     * asking again.
     */
    private var clicouOkAvisoSemConexao = false
    /**
     * While true, onResume does not start the news or update requests.
     */
    private var booleanBroadInternet = false

    // Sidebar
    private var mDrawerLayout: DuoDrawerLayout? = null
    private var mDrawerToggle: DuoDrawerToggle? = null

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
        if (app.keyMenu != "") {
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
        if (primeiroCarregmentoFeito && atualizouTudoNaVolta && tagJson != "Push") {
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
}
