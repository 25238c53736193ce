/*
 * Runs the first login screen, which has two paths. In the first, TarefaBdLogin checks the email
 * and password against a remote server. In the second, a Facebook login starts through
 * LoginManager and its result returns via onActivityResult into the CallbackManager;
 * TarefaBdLoginFB sends Facebook profile fields to the server. Both tasks post a parameter map,
 * read the reply on the main thread, copy a missing profile into the local DBAdapter store, write
 * logado and idLogin to the UsuarioInfo preferences, and then call irAtividadePrincipal. A local
 * broadcast receiver is registered in onCreate and onResume and removed in onPause; it counts push
 * messages in MeuSingleton and shows a notice asking the user to log in.
 */
package br.com.bratevan.xxcabas.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Interesses
import br.com.bratevan.xxcabas.bean.Usuario
import br.com.bratevan.xxcabas.interfaces.AlertDialogSimples
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.interfaces.FecharTeclado
import br.com.bratevan.xxcabas.model.ConexaoInternet
import br.com.bratevan.xxcabas.model.ConexaoServidor
import br.com.bratevan.xxcabas.model.DBAdapter
import br.com.bratevan.xxcabas.model.MeuSingleton

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.firebase.analytics.FirebaseAnalytics
import com.onesignal.OneSignal

import dmax.dialog.SpotsDialog

import java.lang.ref.WeakReference

import org.json.JSONArray

/**
 * Implements the focus and click listener interfaces itself, so the edit texts and buttons wired
 * in inicializarWidgets all route to onFocusChange and onClick on this instance.
 */
class AtividadeLoginInicial : Activity(), View.OnFocusChangeListener, View.OnClickListener {

    /**
     * Set to this in onCreate before inicializarWidgets runs, because the drawables and the push
     * alert read it; being lateinit, reading it earlier throws.
     */
    lateinit var mcontext: Context
    private var dialog: AlertDialog? = null
    private var btEntrar: Button? = null
    private var btCadastrar: Button? = null
    private var etSenha: EditText? = null
    private var etEmail: EditText? = null
    private var btRecuperarSenha: Button? = null
    private var btFacebook: ImageButton? = null
    private var datasource: DBAdapter? = null//BD

    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    private var callbackManager: CallbackManager? = null
    private var layoutMaster: View? = null

    private var activityStarted = false
    /**
     * Last push text seen by the receiver, used to ignore a repeated delivery of the same message;
     * it is overwritten with every value received, including null.
     */
    private var pushMsg: String? = ""

    /**
     * Guards LocalBroadcastManager registration so a fresh launch, which calls registerReceiver
     * from both onCreate and onResume, registers only once; onPause clears it so the next onResume
     * registers again.
     */
    private var isReceiverRegistered: Boolean = false

    /**
     * Reacts only to broadcasts carrying the key_msg_gcm extra. Example: messages A, A, null, A
     * give two alerts, since the second A equals pushMsg and null resets pushMsg without counting.
     */
    private val meuBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.hasExtra(resources.getString(R.string.key_msg_gcm))) {
                val msg:String? = intent.extras!!.getString(resources.getString(R.string.key_msg_gcm))
                if (pushMsg != msg) {
                    if (msg != null) {//nova mensagem de push:
                        // The increment is consumed at once, because mostrarAlertaNotificacao
                        // resets the counter to 0 before showing its dialog.
                        MeuSingleton.instance.contadorPushMsgs++
                        mostrarAlertaNotificacao()
                    }
                }
                pushMsg = msg
            }
        }
    }

    /**
     * Picks the singular text only when exactly one message is pending and the plural text
     * otherwise, then zeroes the shared counter. Example: onResume loads 3 from
     * contadorPushsNovos, so the plural text appears; a counter of 0 also yields the plural text.
     */
    private fun mostrarAlertaNotificacao() {
        val msgRecebida:String
        if (MeuSingleton.instance.contadorPushMsgs == 1) {
            msgRecebida = resources.getString(R.string.Vocêrecebeuumanovanotificação_Façaseuloginparavisualizála_)
        }else{
            msgRecebida = resources.getString(R.string.Vocêrecebeunovasnotificações_Façaseuloginparavisualizálas_)
        }
        MeuSingleton.instance.contadorPushMsgs = 0

        val stringTitulo = resources.getString(R.string.Aviso)

        AlertDialog.Builder(mcontext)
                .setTitle(stringTitulo)
                .setMessage(msgRecebida)
                .setPositiveButton("Ok", AtividadeLoginInicialAlertaPositiveListener)
                .setNegativeButton(resources.getString(R.string.Cancelar), AtividadeLoginInicialAlertaNegativeListener)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show()
    }

    /**
     * Order matters: the layout is inflated before widgets are looked up, and mcontext is assigned
     * before inicializarWidgets reads it for drawables.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(activityStarted && intent != null && (intent.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0){
            finish()
            return
        }
        activityStarted = true

        setContentView(R.layout.atividade_login_inicial)

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)//GA

        //Prepara o Facebook SDK:
        callbackManager = CallbackManager.Factory.create()

        OneSignal.idsAvailable { _, _ -> }

        mcontext = this

        //inicializando o Banco de Dados
        datasource = DBAdapter(applicationContext)
        //registrando o Receiver para Push Notification:
        registerReceiver()
        //inicializando os widgets:
        inicializarWidgets()

        //Detecção de teclado na view:
        val alturaInicial = intArrayOf(0)
        // The first layout pass records the full height as the reference and clears focus. Later,
        // a shorter height (keyboard open) keeps focus, and any height at least equal to the
        // reference clears it, which hides the cursor through onFocusChange. Example: 1200 is
        // stored; 700 keeps focus; back to 1200 clears it.
        layoutMaster!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val altura = layoutMaster!!.height
                if(alturaInicial[0] == 0 || altura >= alturaInicial[0]) {
                    layoutMaster!!.clearFocus()
                }
                if (alturaInicial[0] == 0) alturaInicial[0] = layoutMaster!!.height
            }
        })

    }

    /**
     * Runs on every return to the screen. It re-registers the receiver removed in onPause and
     * loads the pending push count. If the chegouPush flag is set, it also clears it, removes
     * OneSignal notifications from the status bar and shows the alert.
     */
    override fun onResume() {
        super.onResume()

        //GA: define que a atividade atual é esta (e o seu nome):
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "Login Inicial", null)

        registerReceiver()

        //Recuperando  informações persistidas:
        val mPref = PreferenceManager.getDefaultSharedPreferences(mcontext)
        val editor = mPref.edit()

        // The count is stored as a string and parsed with toInt, so the stored value must be a
        // decimal integer; when the key is absent, the default "0" yields 0.
        MeuSingleton.instance.contadorPushMsgs = mPref.getString("contadorPushsNovos", "0")!!.toInt()

        val push = mPref.getBoolean("chegouPush", false)

        //notificacao clicada, esta ativa, zera flag;
        if(push){
            // Clearing the flag before showing the alert means one push produces the notice once,
            // not on every later onResume.
            editor.putBoolean("chegouPush", false)
            editor.apply()

            //apaga push da barra de notificacoes do Android:
            OneSignal.clearOneSignalNotifications()

            mostrarAlertaNotificacao()
        }
    }

    /**
     * Unregistering here and registering in onResume limits push alerts to the time the screen is
     * in the foreground.
     */
    override fun onPause() {
        //Desregistrar recepção de notificações:
        LocalBroadcastManager.getInstance(this).unregisterReceiver(meuBroadcastReceiver)

        // Resetting the flag is what lets the next registerReceiver call register again.
        isReceiverRegistered = false
        super.onPause()
    }

    /**
     * While already registered, a second call before onPause does nothing.
     */
    private fun registerReceiver() {
        if (!isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(meuBroadcastReceiver, IntentFilter("registrationComplete"))
            isReceiverRegistered = true
        }
    }

    /**
     * Looks up every widget and assigns this activity as listener; the !! dereferences assume each
     * id exists in atividade_login_inicial.
     */
    private fun inicializarWidgets() {
        layoutMaster = findViewById<View>(R.id.layoutMasterLogin)
        btEntrar = findViewById(R.id.btEntrar)
        btEntrar!!.setOnClickListener(this)
        // mutate gives this button its own drawable state, so coloring the shape layer does not
        // alter other users of the same drawable resource.
        val gradientDrawable = ContextCompat.getDrawable(mcontext, R.drawable.borda_arredondada_azul_50)!!.mutate() as LayerDrawable
        (gradientDrawable.findDrawableByLayerId(R.id.shape) as GradientDrawable).setColor(Color.parseColor("#f15243"))
        btEntrar!!.background = gradientDrawable

        //Encontra widgets e atribui de Listeners e valores:
        //Define Cor de fundo:
        val gradientDrawableEditTexts = ContextCompat.getDrawable(mcontext, R.drawable.borda_arredondada_azul_50)!!.mutate() as LayerDrawable
        (gradientDrawableEditTexts.findDrawableByLayerId(R.id.shape) as GradientDrawable).setColor(Color.parseColor("#376e48"))

        etSenha = findViewById(R.id.etSenha)
        etSenha!!.background = gradientDrawableEditTexts
        etSenha!!.onFocusChangeListener = this

        etEmail = findViewById(R.id.etEmail)
        etEmail!!.background = gradientDrawableEditTexts;
        etEmail!!.onFocusChangeListener = this

        btRecuperarSenha = findViewById(R.id.btRecuperarSenha)
        btRecuperarSenha!!.setOnClickListener(this)

        btCadastrar = findViewById(R.id.btCadastrar)
        btCadastrar!!.setOnClickListener(this)

        btFacebook = findViewById<View>(R.id.btConectarComFB) as ImageButton
        btFacebook!!.setOnClickListener(this)
    }

    /**
     * Registered only on etSenha and etEmail, so the cast holds; the cursor is visible only while
     * a field has focus.
     */
    override fun onFocusChange(v:View, hasFocus: Boolean){
        (v as EditText).isCursorVisible = hasFocus
    }

    /**
     * Compares the clicked view against the stored widgets; a view matching none of them is
     * ignored.
     */
    override fun onClick(v: View) {
        when (v) {
            btRecuperarSenha, btCadastrar -> {
                // Both buttons share one branch and differ only in target: the password-recovery
                // screen or the first registration screen.
                val telaDestino: Class<*>? = if (v === btRecuperarSenha) {
                    AtividadeLoginRecuperaSenha::class.java
                } else {
                    AtividadeCadastro1::class.java
                }

                startActivity(Intent(this, telaDestino))
            }
            btEntrar -> {
                // All spaces are stripped from both fields before validation and sending, so " ab
                // c " becomes "abc" and a value of only spaces counts as empty.
                val email = etEmail!!.text.toString().replace(" ", "")
                val senha = etSenha!!.text.toString().replace(" ", "")
                if (!(email.isNotEmpty() && senha.isNotEmpty())) {
                    val titulo = resources.getString(R.string.Atencao)
                    val mensagem = resources.getString(R.string.Preenchatodososcampos)
                    AlertDialogSimples(this, titulo, mensagem)
                }else {
                    // THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it behind
                    // other AsyncTasks; TarefaBdLogin reads this array as email at index 0 and
                    // senha at index 1.
                    TarefaBdLogin(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arrayOf(email, senha))
                }
            }
            btFacebook -> {
                //Verifica conectividade; se estiver offline, mostra um aviso:
                if(!ConexaoInternet().isOnline(this)) {
                    ConexaoInternet().mostrarAvisoSemInternet(this, findViewById<View>(R.id.layoutMasterLogin) as RelativeLayout)
                }else{

                    (v as ImageButton).isEnabled = false

                    LoginManager.getInstance().logInWithReadPermissions(this, listOf("public_profile", "email"))

                    // The callback object receives this activity and the disabled button, and it
                    // is registered on every tap. The login result reaches it only through
                    // onActivityResult.
                    LoginManager.getInstance().registerCallback(callbackManager!!, AtividadeLoginInicialLoginFacebookCallback(this, v))
                }
            }
        }
    }

    /**
     * Forwarding to callbackManager is what delivers the Facebook login result to the callback
     * registered in onClick; without it, that callback never runs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        callbackManager!!.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Takes the activity explicitly because the tasks call it through their context reference.
     * NEW_TASK with CLEAR_TASK discards the current task, so Back from AtividadePrincipal does not
     * return to this screen.
     */
    private fun irAtividadePrincipal(activity: AtividadeLoginInicial) {
        if (dialog != null) {
            dialog!!.dismiss()
        }

        FecharTeclado(activity)

        val intent = Intent(activity, AtividadePrincipal::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

        // The MeuSingleton flag is consumed once: the extra push_de_login=sim is added and the
        // flag is reset, so later launches carry no extra until it is set again.
        if (MeuSingleton.instance.deLoginParaGcmFrag) {
            intent.putExtra("push_de_login", "sim")
            MeuSingleton.instance.deLoginParaGcmFrag = false
        }

        activity.startActivity(intent)
    }

    /**
     * Holds the context weakly so the task does not keep the activity alive, and onPostExecute
     * does nothing once it is gone. onPostExecute casts the context to AtividadeLoginInicial, so
     * the task must be created with that activity.
     */
    class TarefaBdLoginFB : AsyncTask<Array<String>, Unit, String> {
        private var mDialog: AlertDialog? = null
        private var array: Array<String>? = null
        private var contextRef: WeakReference<Context>? = null

        constructor(context: Context) {
            contextRef = WeakReference(context)
        }

        override fun onPreExecute() {
            super.onPreExecute()
            val context = contextRef!!.get()
            if (context != null) {
                // The waiting dialog cannot be dismissed by touch or Back; it is closed by
                // onPostExecute.
                mDialog = SpotsDialog(context, context.resources.getString(R.string.Aguarde___), R.style.CustomSpotsDialog)
                mDialog!!.setCanceledOnTouchOutside(false)
                mDialog!!.setCancelable(false)
                mDialog!!.show()
            }
        }

        override fun doInBackground(vararg strings: Array<String>): String {
            // Kept in a field so onPostExecute can reuse the Facebook data when the server sends
            // the user to registration.
            array = strings[0]

            //Parâmetros da requisição do servidor:
            val map = LinkedHashMap<String, String>()
            map["tabela"] = "xxcabas_visitantes"
            map["tabela_relacao"] = "xxcabas_rel_vis_inter"
            map["tabela_interesses"] = "xxcabas_interesses"
            map["condicao"] = "verificaCadastroFB"
            // Indexes follow the caller's array order: 0 nome, 1 emaillogin, 2 tipologin, 3
            // urlfoto, 4 idFB; a shorter array throws ArrayIndexOutOfBoundsException.
            map["tipologin"] = array!![2]
            map["emaillogin"] = array!![1]
            map["nome"] = array!![0]
            map["urlfoto"] = array!![3]
            map["idFB"] = array!![4]
            //Enviando requisição para o servidor:
            return ConexaoServidor.executaHttpPostParametros("https://www.app-server.example/app/config/visitantes2018.php", map, contextRef!!.get()!!)
        }

        /**
         * The replies erro and the no-internet message are matched exactly and only show a notice.
         * For any other reply, the id comes from the first JSON object and the local store
         * decides: a known user logs in directly, ir para tela Cadastro opens registration, and
         * any other non-empty reply is parsed, saved and logged in.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)

            val context = contextRef!!.get()
            if (context != null) {
                var irLogin = true

                if (result == "erro") {
                    if (mDialog != null) {
                        mDialog!!.dismiss()
                        mDialog = null
                    }
                    val titulo = context.resources.getString(R.string.Aviso)
                    val mensagem = context.resources.getString(R.string.Falhanaconexãocomoservidor_Tentenovamente_)
                    AlertDialogSimples(context, titulo, mensagem)
                } else if (result == "Você não está conectado à internet") {
                    if (mDialog != null) {
                        mDialog!!.dismiss()
                        mDialog = null
                    }
                    val titulo = context.resources.getString(R.string.Semacessoàinternet)
                    val mensagem = context.resources.getString(R.string.Verifiquesuaconexãocomainternet_)
                    AlertDialogSimples(context, titulo, mensagem)
                } else {
                    var idLoginString = ""

                    try {
                        // A plain-text reply such as ir para tela Cadastro, or an empty array,
                        // throws here and leaves idLoginString empty.
                        idLoginString = JSONArray(result).getJSONObject(0).getString("id")
                    } catch (e: Exception) { //JSON VAZIO
                    }

                    val datasource = DBAdapter(context)
                    val usuario = datasource.buscarUsuario(idLoginString)
                    if (usuario != null) {
                        irLogin = true //já recuperou informações do banco de dados do usuário
                    }else{
                        // Registration receives a Usuario built only from the Facebook fields,
                        // serialized by Jackson into the usuario extra; irLogin set to false keeps
                        // this path from marking the user as logged in.
                        if (result!! == "ir para tela Cadastro") {
                            irLogin = false
                            val usuarioFB = Usuario()
                            usuarioFB.nome = array!![0]
                            usuarioFB.emaillogin = array!![1]
                            usuarioFB.foto = array!![3]
                            usuarioFB.idFB = array!![4]

                            //tela cadastro, uma vez que o usuario deste facebook não tem cadastro no xxcabas:
                            val mapper = ObjectMapper()
                            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

                            val usuarioJson = mapper.writeValueAsString(usuarioFB)

                            //Incializando a atividade:
                            val irCadastro = Intent(context as AtividadeLoginInicial, AtividadeCadastro1::class.java)

                            //Adicionando o objeto usuario serializado:
                            irCadastro.putExtra("usuario", usuarioJson)

                            context.startActivity(irCadastro)
                        }else{
                            if (!result.isEmpty()) {
                                // Every key below is read with getString, which throws
                                // JSONException when a key is missing, so the reply must carry all
                                // of them.
                                val infos = JSONArray(result)
                                val info = infos.getJSONObject(0)
                                val nome = info.getString("nome")
                                val emaillogin = info.getString("emaillogin")
                                val empresa = info.getString("empresa")
                                val cargo = info.getString("cargo")
                                val id = info.getString("id")
                                val tipologinbd = info.getString("tipologin")
                                val foto = info.getString("foto")
                                val site = info.getString("site")
                                val telefone = info.getString("telefone")
                                val cidade = info.getString("cidade")
                                val pais = info.getString("pais")
                                val infosadicionais = info.getString("infosadicionais")

                                val usuarioBd = Usuario()
                                usuarioBd.nome = nome
                                usuarioBd.emaillogin = emaillogin
                                usuarioBd.senha = "0"//persistir senha = 0
                                usuarioBd.empresa = empresa
                                usuarioBd.cargo = cargo
                                usuarioBd.id = id
                                usuarioBd.tipologin = tipologinbd
                                usuarioBd.foto = foto
                                usuarioBd.site = site
                                usuarioBd.telefone = telefone
                                usuarioBd.cidade = cidade
                                usuarioBd.pais = pais
                                usuarioBd.infosadicionais = infosadicionais

                                //recuperando os interesses:
                                val listInteresses = ArrayList<Interesses>()
                                // interesses is itself a JSON array encoded as a string. Each id
                                // is matched against the full list from ClasseApoio, the first
                                // match is added, and ids with no match are dropped. Example:
                                // ["2","9"] against known ids 1 to 5 yields only interest 2.
                                val jsonInteresses = info.getString("interesses")
                                //Se o usuario tem interesses:
                                val arrayInteresses = JSONArray(jsonInteresses)
                                val size = arrayInteresses.length()
                                for (i in 0 until size) {
                                    val id_interesse = arrayInteresses.getString(i)//Busca os interesses do usuário:
                                    //Comparando os IDs de Interesses enviados peloServidor com todos os Interesses possíveis:
                                    val todosInteresses = ClasseApoio(null).listarInteresses()

                                    for (interesse in todosInteresses) {

                                        //se os IDs são iguais:
                                        if (interesse.id == id_interesse) {
                                            listInteresses.add(interesse)
                                            break
                                        }
                                    }
                                }

                                //Atribuindo os interesses ao modelo:
                                usuarioBd.listaInteresses = listInteresses

                                // Saved only when the user was missing locally, so a later login
                                // finds it through buscarUsuario.
                                datasource.inserirUsuario(usuarioBd)
                            }
                        }
                    }

                    // Writes the session flags to UsuarioInfo before leaving, so other screens can
                    // read logado and idLogin; apply writes asynchronously.
                    if (irLogin) {
                        //persistência no dispositivo:
                        val pref = context.getSharedPreferences("UsuarioInfo", Context.MODE_PRIVATE)
                        val editor = pref.edit()
                        editor.putBoolean("logado", true)
                        editor.putString("idLogin", idLoginString)
                        editor.apply()

                        //Logado, vai para a atividade principal...
                        (context as AtividadeLoginInicial).irAtividadePrincipal(context)
                    }
                }

                //CANCELANDO O PROGRESSDIALOG, QUANDO NECESSÁRIO:
                if (mDialog != null) {
                    // Reached after every branch, including registration and login, so the waiting
                    // dialog does not outlive the reply handling; the two error branches have
                    // already cleared it.
                    mDialog!!.dismiss()
                    mDialog = null
                }
            }
        }
    }

    /**
     * Has the same structure as TarefaBdLoginFB but for email and password. The reply leads to an
     * error notice, a not-found notice, or a login that copies the profile into the local store
     * when it is missing there.
     */
    class TarefaBdLogin(context: Context) : AsyncTask<Array<String>, Unit, String>() {
        private var mDialog: AlertDialog? = null
        private var contextRef: WeakReference<Context>? = null
        private var array:Array<String>? = null

        init{
            contextRef = WeakReference(context)
        }

        override fun onPreExecute() {
            super.onPreExecute()
            val context = contextRef!!.get()
            if (context != null) {
                mDialog = SpotsDialog(context, context.resources.getString(R.string.Aguarde___), R.style.CustomSpotsDialog)
                mDialog!!.setCanceledOnTouchOutside(false)
                mDialog!!.setCancelable(false)
                mDialog!!.show()
            }
        }

        /**
         * Uses the same table parameters as the Facebook task; only condicao and the credential
         * fields differ, with email at index 0 and senha at index 1.
         */
        override fun doInBackground(vararg strings: Array<String>): String {
            array = strings[0]

            val map = LinkedHashMap<String, String>()
            map["tabela"] = "xxcabas_visitantes"
            map["tabela_relacao"] = "xxcabas_rel_vis_inter"
            map["tabela_interesses"] = "xxcabas_interesses"
            map["condicao"] = "buscaCadastroLogin"
            map["emaillogin"] = array!![0]
            map["senha"] = array!![1]

            return ConexaoServidor.executaHttpPostParametros("https://www.app-server.example/app/config/visitantes2018.php", map, contextRef!!.get()!!)
        }

        /**
         * Unlike the Facebook task, an empty reply here means the email and password matched no
         * user, and it shows a not-found notice.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)

            val context = contextRef!!.get()
            if (context != null) {
                if (result == "erro") {
                    if (mDialog != null){
                        mDialog!!.dismiss()
                        mDialog = null
                    }

                    val inicial = context as AtividadeLoginInicial
                    val titulo = inicial.resources.getString(R.string.Aviso)
                    val mensagem = inicial.resources.getString(R.string.Falhanaconexãocomoservidor_Tentenovamente_)
                    AlertDialogSimples(inicial, titulo, mensagem)
                }else if (result == "Você não está conectado à internet") {
                    if (mDialog != null){
                        mDialog!!.dismiss()
                        mDialog = null
                    }

                    val inicial = context as AtividadeLoginInicial
                    val titulo = inicial.resources.getString(R.string.Semacessoàinternet)
                    val mensagem = inicial.resources.getString(R.string.Verifiquesuaconexãocomainternet_)
                    AlertDialogSimples(inicial, titulo, mensagem)
                }else if (result!!.isEmpty()) {
                    if (mDialog != null){
                        mDialog!!.dismiss()
                        mDialog = null
                    }

                    val inicial = context as AtividadeLoginInicial
                    val titulo = inicial.resources.getString(R.string.Usuárionãoencontrado_)
                    val mensagem = inicial.resources.getString(R.string.Verifiqueoseuemaileasuasenha_)
                    AlertDialogSimples(inicial, titulo, mensagem)
                }else {
                    // A non-empty reply that is not a JSON array whose first object has an id is
                    // treated as a server failure: the dialog is closed, a notice is shown, and
                    // the return skips every login step below.
                    var idLogin = ""
                    try {//JSON VAZIO
                        val aux = JSONArray(result)
                        val jsonUsuario = aux.getJSONObject(0)
                        idLogin = jsonUsuario.getString("id")
                    } catch (e: Exception) {
                        mDialog!!.dismiss()
                        mDialog = null
                        AlertDialogSimples(context as AtividadeLoginInicial, context.resources.getString(R.string.Aviso), context.resources.getString(R.string.Falhanaconexãocomoservidor_Tentenovamente_))
                        return
                    }

                    // The session flags are written before the local store is consulted.
                    val pref = context.getSharedPreferences("UsuarioInfo", Context.MODE_PRIVATE)
                    val editor = pref.edit()
                    editor.putBoolean("logado", true)
                    editor.putString("idLogin", idLogin)
                    editor.apply()

                    val mDatasourceAux = DBAdapter(context)
                    val usuario_db = mDatasourceAux.buscarUsuario(idLogin)

                    //usuário ainda não está no banco de dados local:
                    if (usuario_db == null) {

                        // Only a user absent from the local store is parsed and inserted; an
                        // existing local record is kept as it is and not refreshed from the reply.
                        val info = JSONArray(result).getJSONObject(0)

                        val nome = info.getString("nome")
                        val emaillogin = info.getString("emaillogin")
                        val empresa = info.getString("empresa")
                        val cargo = info.getString("cargo")
                        val id = info.getString("id")
                        val tipologinbd = info.getString("tipologin")
                        val foto = info.getString("foto")
                        val site = info.getString("site")
                        val telefone = info.getString("telefone")
                        val cidade = info.getString("cidade")
                        val pais = info.getString("pais")
                        val infosadicionais = info.getString("infosadicionais")

                        val usuarioBd = Usuario()
                        usuarioBd.nome = nome
                        usuarioBd.emaillogin = emaillogin
                        usuarioBd.senha = "0"//persistir senha = 0
                        usuarioBd.empresa = empresa
                        usuarioBd.cargo = cargo
                        usuarioBd.id = id
                        usuarioBd.tipologin = tipologinbd
                        usuarioBd.foto = foto
                        usuarioBd.site = site
                        usuarioBd.telefone = telefone
                        usuarioBd.cidade = cidade
                        usuarioBd.pais = pais
                        usuarioBd.infosadicionais = infosadicionais

                        //recuperando os interesses:
                        val listInteresses = ArrayList<Interesses>()

                        val jsonInteresses = info.getString("interesses")

                        //Se o usuario tem interesses:
                        val arrayInteresses = JSONArray(jsonInteresses)
                        val size = arrayInteresses.length()
                        // Same matching as in TarefaBdLoginFB: each server id adds at most one
                        // known interest, and unknown ids are skipped.
                        for (i in 0 until size) {
                            val id_interesse = arrayInteresses.getString(i)//Busca os interesses do usuário:

                            //Comparando os IDs de Interesses enviados pelo servidor com todos os Interesses possíveis:
                            val todosInteresses = ClasseApoio(null).listarInteresses()//INTERESSES EXISTENTES
                            for (interesse in todosInteresses) {

                                //se os IDs são iguais:
                                if (interesse.id == id_interesse) {
                                    listInteresses.add(interesse)
                                    break
                                }
                            }
                        }

                        //Atribuindo os interesses ao modelo:
                        usuarioBd.listaInteresses = listInteresses

                        mDatasourceAux.inserirUsuario(usuarioBd)
                    }

                    editor.putBoolean("logado", true)
                    editor.putString("idLogin", idLogin)
                    editor.apply()

                    //Logado, vai para a atividade principal...
                    (context as AtividadeLoginInicial).irAtividadePrincipal(context)

                    // The waiting dialog is dismissed only after AtividadePrincipal has been
                    // started.
                    if (mDialog != null){
                        mDialog!!.dismiss()
                    }
                }
            }
        }
    }
}
