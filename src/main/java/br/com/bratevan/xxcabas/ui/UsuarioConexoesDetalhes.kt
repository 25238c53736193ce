/*
 * Shows the detail screen for one connection, read from the fragment arguments as a Usuario under
 * "user" with a tab index under "tabposição". onCreateView inflates the layout, configures the
 * host AtividadePrincipal's toolbar and analytics screen name, then calls setInfosDoUsuario, which
 * fills the views and registers this fragment as click listener on the buttons and rows. onClick
 * dispatches by clicked view: save contact, send email, toggle favourite, open the site in a web
 * fragment, or place a call. On API 23+, contact saving and calls go through checkPermissions;
 * when a permission request is needed, onRequestPermissionsResult finishes the same action using
 * request codes 100 and 101.
 */
package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Usuario
import br.com.bratevan.xxcabas.interfaces.AlertDialogSimples
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.interfaces.VerificaDrawable
import br.com.bratevan.xxcabas.model.DBAdapter
import br.com.bratevan.xxcabas.model.MeuSingleton

import cn.gavinliu.android.lib.shapedimageview.ShapedImageView

import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

class UsuarioConexoesDetalhes : Fragment(), View.OnClickListener {

    /**
     * Tab the screen was opened from; when it is 0 and the user unfavourites, it is written to
     * MeuSingleton in onClick.
     */
    private var tabPosicao: Int = 0

    /**
     * Set to the hosting activity in onCreateView; the `!!` reads elsewhere assume onCreateView
     * has already run.
     */
    private var mcontext: Context? = null
    private var fotopadrao: Drawable? = null
    private var usuarioSelecionado: Usuario? = null
    /**
     * Local database adapter that reads and toggles the favourite state of usuarioSelecionado by
     * id.
     */
    private var datasource: DBAdapter? = null
    private var aP: AtividadePrincipal? = null
    /**
     * Read by setInfosDoUsuario and onClick, so both may only run after onCreateView has assigned
     * it.
     */
    private lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.usuario_conexoes_detalhes_fragment, container, false)
        // Throws if the fragment is not attached, since activity is null then.
        mcontext = activity!!

        fotopadrao = VerificaDrawable().getDrawable(mcontext, R.drawable.foto_padrao)

        datasource = DBAdapter(mcontext!!)

        //Pega a atividade
        aP = (activity as AtividadePrincipal?)

        //Esconde o ícone sanduíche
        aP!!.mDrawerToggle!!.isDrawerIndicatorEnabled = false

        //Muda o título da tela
        aP!!.title = mcontext!!.resources.getString(R.string.Conexões)

        //Habilita a abertura do menu neste fragment.
        setHasOptionsMenu(true)

        // Arguments must exist and hold a Usuario under "user", or the later `!!` reads throw;
        // getInt yields 0 when the key is absent, which counts as the first tab.
        usuarioSelecionado = arguments!!.getParcelable<Usuario>("user")
        tabPosicao = arguments!!.getInt("tabposição")

        //Firebase
        FirebaseAnalytics.getInstance(mcontext!!).setCurrentScreen((activity as AtividadePrincipal),
                    (mcontext!!.resources.getString(R.string.Conexões) + ": " + usuarioSelecionado!!.nome), "atividadeprincipal")

        // The button row's height is only known after a layout pass, so the margin below is set in
        // a one-shot global layout listener.
        val btns = rootView.findViewById<LinearLayout>(R.id.layoutBtns)

        btns.viewTreeObserver.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val layout: LinearLayout = rootView.findViewById<LinearLayout>(R.id.layoutBtns)!!
                val heightBotoes = layout.height   //height is ready
                val azul = rootView.findViewById<View>(R.id.viewAzul)
                val layoutParamsAzul = azul.layoutParams as ViewGroup.MarginLayoutParams
                // A negative bottom margin of half the button row's height, e.g. a 120 px row
                // gives a bottom margin of -60 on the blue view.
                layoutParamsAzul.setMargins(0,0,0,- heightBotoes/2)

                azul.layoutParams = layoutParamsAzul

                // Unregisters after the first pass so the margin is computed once rather than on
                // every later layout.
                layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        // Needs rootView, mcontext and usuarioSelecionado, all set above.
        setInfosDoUsuario()

        return rootView
    }

    /**
     * Runs only because setHasOptionsMenu(true) was called; clearing the menu hides any items the
     * activity or other fragments added while this screen is shown.
     */
    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        //Limpa o menu
        menu!!.clear()
    }

    fun setInfosDoUsuario() {
        //Coloca iniciais do nome do usuário o label.
        val bgLabel = ContextCompat.getDrawable(mcontext!!,R.drawable.borda_arredondada_azul_50) as LayerDrawable
        // Tints only the layer with id shape; corLabel must be a colour string Color.parseColor
        // accepts, otherwise it throws IllegalArgumentException.
        val gradientLabel = bgLabel.findDrawableByLayerId(R.id.shape) as GradientDrawable
        gradientLabel.setColor(Color.parseColor(usuarioSelecionado!!.corLabel))

        val label = rootView.findViewById<TextView>(R.id.tvIniciaisNome)
        label.background = bgLabel

        var iniciais: String
        var primeiraletra: String
        var ultimaletra: String
        // Splits on single spaces after trimming and keeps the first letters of the first and last
        // words, e.g. "Ana Maria Silva" gives "AS" and "Ana" gives "A"; middle words are ignored.
        val separados = usuarioSelecionado!!.nome!!.trim().split(" ")
        if (separados.count() > 1) {
            primeiraletra = separados[0].first().toString()
            ultimaletra = separados[separados.lastIndex].first().toString()
            iniciais = (primeiraletra + ultimaletra)
        } else {
            iniciais = separados[0].first().toString()
        }
        label.text = iniciais

        //Pega a foto do usuário, se houver.
        if (usuarioSelecionado!!.foto!!.isNotEmpty()) {
            rootView.findViewById<ShapedImageView>(R.id.ivFoto).visibility = View.VISIBLE

            // NO_CACHE skips the memory cache, so the photo is fetched again each time the screen
            // opens.
            Picasso.get().load(usuarioSelecionado!!.foto)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(rootView.findViewById<ShapedImageView>(R.id.ivFoto))

        } else {
            // INVISIBLE rather than GONE keeps the photo's space in the layout.
            rootView.findViewById<ShapedImageView>(R.id.ivFoto).visibility = View.INVISIBLE
        }

        rootView.findViewById<TextView>(R.id.tvnome).text = usuarioSelecionado!!.nome

        // Each optional field below follows the same rule: its view is hidden with GONE when the
        // value is empty, and every value must be non-null.
        rootView.findViewById<TextView>(R.id.tvcargo).visibility = if (usuarioSelecionado!!.cargo!!.isEmpty()) View.GONE else View.VISIBLE
        rootView.findViewById<TextView>(R.id.tvcargo).text = usuarioSelecionado!!.cargo

        rootView.findViewById<TextView>(R.id.tvempresa).visibility = if (usuarioSelecionado!!.empresa!!.isEmpty()) View.GONE else View.VISIBLE
        rootView.findViewById<TextView>(R.id.tvempresa).text = usuarioSelecionado!!.empresa

        rootView.findViewById<LinearLayout>(R.id.layoutInfos).visibility = if (usuarioSelecionado!!.infosadicionais!!.isEmpty()) View.GONE else View.VISIBLE
        rootView.findViewById<TextView>(R.id.tvinfosadicionais).text = usuarioSelecionado!!.infosadicionais

        rootView.findViewById<TextView>(R.id.tvEmail).text = usuarioSelecionado!!.emaillogin
        // The email row is never hidden, unlike the other contact rows.
        rootView.findViewById<RelativeLayout>(R.id.layoutEmail).setOnClickListener(this)

        rootView.findViewById<RelativeLayout>(R.id.layoutTelefone).visibility = if (usuarioSelecionado!!.telefone!!.isEmpty()) View.GONE else View.VISIBLE
        rootView.findViewById<TextView>(R.id.tvtelefone).text = usuarioSelecionado!!.telefone
        rootView.findViewById<RelativeLayout>(R.id.layoutTelefone).setOnClickListener(this)

        rootView.findViewById<RelativeLayout>(R.id.layoutSite).visibility = if (usuarioSelecionado!!.site!!.isEmpty()) View.GONE else View.VISIBLE
        rootView.findViewById<TextView>(R.id.tvsite).text = usuarioSelecionado!!.site
        rootView.findViewById<RelativeLayout>(R.id.layoutSite).setOnClickListener(this)

        rootView.findViewById<LinearLayout>(R.id.layoutCidade).visibility = if (usuarioSelecionado!!.cidade!!.isEmpty()) View.GONE else View.VISIBLE
        rootView.findViewById<TextView>(R.id.tvcidade).text = usuarioSelecionado!!.cidade

        rootView.findViewById<LinearLayout>(R.id.layoutPais).visibility = if (usuarioSelecionado!!.pais!!.isEmpty()) View.GONE else View.VISIBLE
        rootView.findViewById<TextView>(R.id.tvpais).text = usuarioSelecionado!!.pais
        
        //Botões
        rootView.findViewById<ImageButton>(R.id.btagenda).setOnClickListener(this)
        rootView.findViewById<ImageButton>(R.id.btmsg).setOnClickListener(this)
        rootView.findViewById<ImageButton>(R.id.btfavoritar).setOnClickListener(this)

        //Seta o botão favoritar, se for o caso
        rootView.findViewById<ImageButton>(R.id.btfavoritar).isSelected = datasource!!.visitanteEhFavorito(usuarioSelecionado!!.id!!)

    }
    
    override fun onClick(v: View?) {
        // Click styling is applied only to image buttons; the clickable rows get none.
        if (v is ImageButton) {
            ClasseApoio(context).customizarCliqueDoBotao(v)
        }
        // Branches compare the clicked view with the same view instances looked up again in
        // rootView.
        when (v) {
            rootView.findViewById<ImageButton>(R.id.btagenda) -> {
                // Both contact permissions are requested together; checkPermissions requests the
                // whole array if any of them is missing.
                val PERMISSIONS = arrayOf(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The phone argument is empty because callback 100 never uses it.
                    checkPermissions("", 100, *PERMISSIONS)
                } else {
                    ClasseApoio(context).salvarContato(usuarioSelecionado!!)
                }
            }
            // The message button and the email row share one action, an email intent to
            // emaillogin.
            rootView.findViewById<ImageButton>(R.id.btmsg),
            rootView.findViewById<RelativeLayout>(R.id.layoutEmail) -> {
                ClasseApoio(context).mandarEmailIntent(usuarioSelecionado!!.emaillogin!!)
            }
            rootView.findViewById<ImageButton>(R.id.btfavoritar)  -> {
                // clicouVisitanteFavoritar toggles the stored state and returns the new one, which
                // the button then shows as selected or not.
                v!!.isSelected = datasource!!.clicouVisitanteFavoritar(usuarioSelecionado!!.id!!)

                if (!v.isSelected && tabPosicao == 0) {
                    // Only unfavouriting from tab 0 records "0" in voltouDeConexoesDetalhes;
                    // favouriting or other tabs leave it untouched.
                    MeuSingleton.instance.voltouDeConexoesDetalhes = tabPosicao.toString()
                }
            }
            rootView.findViewById<RelativeLayout>(R.id.layoutSite) -> {
                val bundle = Bundle()
                bundle.putString("url", usuarioSelecionado!!.site)
                // The current toolbar title is passed on as "controladora".
                bundle.putString("controladora", aP!!.title.toString())

                val webView = Web_Fragment()
                webView.arguments = bundle

                val tabTransaction = activity!!.supportFragmentManager.beginTransaction()
                // add rather than replace keeps this fragment underneath, and the back stack entry
                // lets Back remove the web fragment.
                tabTransaction.add(R.id.frame_container, webView, "webview")
                tabTransaction.addToBackStack(null)
                tabTransaction.commit()
            }
            rootView.findViewById<RelativeLayout>(R.id.layoutTelefone) -> {
                //Tira espaços, +, parênteses e hífens do número de telefone
                val telefone = "tel:" + usuarioSelecionado!!.telefone!!.replace("[\\s+()-]".toRegex(), "")

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The prepared tel: URI is passed so the call can go ahead at once if
                    // permission is already granted.
                    checkPermissions(telefone, 101, android.Manifest.permission.CALL_PHONE)
                } else {
                    ClasseApoio(context).fazerLigacao(telefone)
                }
            }
        }
    }

    /**
     * Recebe um array de permissões com quantos itens forem necessários
     * Percorre o array e, para cada permissão, verifica com
     * ContextCompat.checkSelfPermission se já foi concedida.
     * Se alguma não foi, pede as permissões; senão executa a ação do callbackId.
     */
    private fun checkPermissions(telefone:String, callbackId: Int, vararg permissionsId: String) {
        // Results are ANDed, so one missing permission, e.g. READ_CONTACTS granted but
        // WRITE_CONTACTS denied, makes the whole check fail.
        var permissions = true
        for (p in permissionsId) {
            permissions = permissions &&
                    ContextCompat.checkSelfPermission(activity!!, p) == PackageManager.PERMISSION_GRANTED
        }

        //Se permissions == false, ou seja, não tem permissão, então pede.
        if (!permissions && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The full permissionsId array is requested, including any already granted; the answer
            // arrives in onRequestPermissionsResult under callbackId.
            requestPermissions(permissionsId, callbackId)
        } else {
            // Code 100 saves the contact; any other code places the call with the telefone
            // argument.
            when (callbackId) {
                100 -> ClasseApoio(context).salvarContato(usuarioSelecionado!!)
                else -> ClasseApoio(context).fazerLigacao(telefone)
            }
        }
    }

    override fun onRequestPermissionsResult(callbackId: Int, permissions: Array<String>, grantResults: IntArray) {
        when (callbackId) {
            // An empty grantResults array does nothing; otherwise only grantResults[0], the
            // READ_CONTACTS entry given the order set in onClick, decides the outcome.
            100 -> if (grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ClasseApoio(context).salvarContato(usuarioSelecionado!!)
                } else {
                    val alerta = mcontext!!.resources.getString(R.string.Alerta)
                    val msg = mcontext!!.resources.getString(R.string.O_aplicativo_não_tem_permissão_de_acesso_aos_contatos_)
                    // On denial an AlertDialogSimples is built with the alert title and the
                    // contacts-permission message.
                    AlertDialogSimples(activity, alerta, msg)
                }
            }
            101 -> if (grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The tel: URI is rebuilt with the same regex as in onClick, because the
                    // number prepared there is not kept in a field.
                    ClasseApoio(context).fazerLigacao("tel:" + usuarioSelecionado!!.telefone!!.replace("[\\s+()-]".toRegex(), ""))
                } else {
                    val alerta = this.resources.getString(R.string.Alerta)
                    // Same denial handling as code 100, but with the phone-call permission
                    // message.
                    val msg = this.resources.getString(R.string.O_aplicativo_não_tem_permissão_para_fazer_ligação_)
                    AlertDialogSimples(activity, alerta, msg)
                }
            }
        }
    }
}
