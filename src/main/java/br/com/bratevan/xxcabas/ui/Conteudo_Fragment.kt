/*
 * Builds one content screen from the "conteudo" argument. It looks the key up in the singleton's
 * content list, sets the bar title, loads the entry's HTML into a WebView and, when the entry has
 * comma-separated ad images and the device is online, runs an auto-advancing image pager. The key
 * "NX" also shows a contact panel with call, e-mail, site and feedback buttons. "PT" instead
 * builds a sponsor grid in code, grouping sponsors by tipo, sorting each group by ordem and laying
 * them out in rows of one, two or three images. Sponsor taps read the tags written by
 * desenharImageView and the lists built in setarTelaPatrocinadores, and open the matching site in
 * a Web_Fragment on the back stack.
 */
package br.com.bratevan.xxcabas.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Conteudo
import br.com.bratevan.xxcabas.bean.Patrocinador
import br.com.bratevan.xxcabas.interfaces.AlertDialogSimples
import br.com.bratevan.xxcabas.interfaces.DelegateAtividadePrincipal
import br.com.bratevan.xxcabas.interfaces.VerificaColor
import br.com.bratevan.xxcabas.model.ConexaoInternet
import br.com.bratevan.xxcabas.model.ControladorViewBanner
import br.com.bratevan.xxcabas.model.MeuSingleton
import br.com.bratevan.xxcabas.model.PagerImagensAdapter
import com.google.firebase.analytics.FirebaseAnalytics
import com.rd.PageIndicatorView
import com.squareup.picasso.Picasso

/**
 * Acts as its own click listener for sponsor images and as the delegate told when an update
 * finishes, so the banner can be rebuilt.
 */
class Conteudo_Fragment : Fragment(), View.OnClickListener, DelegateAtividadePrincipal {
    private lateinit var rootView: View
    /**
     * Self-reposting task that moves the pager one page every 3000 ms; onPause removes it from
     * handlerPager.
     */
    private var avancaImagem: Runnable? = null
    private var lineIndicator: PageIndicatorView? = null
    private lateinit var mcontext: Context
    /**
     * Stays null unless setarViewPager finds more than one image, which is why onPause checks it
     * before removing callbacks.
     */
    private var handlerPager: Handler? = null
    /**
     * Holds the screen key only when the matched entry has a non-empty site; non-null turns on
     * menu item 6 and the web navigation in onOptionsItemSelected.
     */
    private var telaBotoes: String? = null
    private var tituloBotao: String? = null
    private var scrollViewPT: ScrollView? = null
    private var contentView: LinearLayout? = null
    private var listaPatrocinadores: ArrayList<Patrocinador>? = null
    /**
     * One sorted list per tipo, in the same order as listNomesCotas, because
     * ordenarArrayListDoTipo appends each group as the type loop reaches it.
     */
    private var listaEmpresasPorTipo: ArrayList<ArrayList<Patrocinador>>? = null
    /**
     * Distinct tipo names in order of first appearance; onClick turns the first tag character back
     * into a tipo through this list.
     */
    private var listNomesCotas: ArrayList<String>? = null
    /**
     * Column width for the group being drawn, recomputed before each group's images; criarIV,
     * criarDoisIV and criarTresIVPequenos read it.
     */
    private var larguraImageViewsPatroc: Int = 0

    /**
     * Every permission must be granted (the flags are ANDed); if any is missing, all are requested
     * and the answer arrives in onRequestPermissionsResult with the same callbackId. Only
     * callbackId 43 leads to a call.
     */
    private fun checkPermissions(telefone: String, callbackId: Int, vararg permissionsId: String) {
        var permissions = true
        for (p in permissionsId) {
            permissions = permissions && ContextCompat.checkSelfPermission(activity!!, p) == PackageManager.PERMISSION_GRANTED
        }

        if (!permissions)
            requestPermissions(permissionsId, callbackId)
        else {
            when (callbackId) {
                43 -> fazerLigacao(telefone)
            }
        }
    }

    /**
     * Only the first result is read, since code 43 requests CALL_PHONE alone; an empty result
     * array does nothing.
     */
    override fun onRequestPermissionsResult(callbackId: Int, permissions: Array<String>, grantResults: IntArray) {
        when (callbackId) {
            43 -> if (grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // checkPermissions keeps no copy of telefone, so the number is written again
                    // here and must match the one used by the call button.
                    fazerLigacao("tel:5550100")
                } else {
                    AlertDialogSimples(activity, resources.getString(R.string.Alerta), resources.getString(R.string.O_aplicativo_não_tem_permissão_para_fazer_ligação_))
                }
            }
        }
    }

    /**
     * ACTION_CALL dials at once rather than opening the dialer, so CALL_PHONE must already be
     * granted; telefone must be a "tel:" URI.
     */
    private fun fazerLigacao(telefone: String){
        val intent = Intent(Intent.ACTION_CALL, Uri.parse(telefone))
        startActivity(intent)
    }

    @SuppressLint("Range")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,  savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.conteudo_fragment, container, false)
        setHasOptionsMenu(true)

        // The application context is kept so avisoAtualizacaoAcabou can rebuild the banner later
        // without reading the activity's context again.
        mcontext = activity!!.applicationContext
        //carregar banner----
        ControladorViewBanner(rootView.findViewById(R.id.viewbanner), mcontext, activity!!.supportFragmentManager)
        //--------------

        val principal = (activity as AtividadePrincipal?)
        //ativar ou não o ícone do drawer conforme o argumento recebido
        principal!!.mDrawerToggle!!.setDrawerIndicatorEnabled(arguments!!.getBoolean("MenuIconeAtivo"))
        // Default title from the singleton; the first loop below replaces it when an entry matches
        // the key.
        principal.title = MeuSingleton.instance.tituloBarra

        var globalTitle: String? = ""

        lineIndicator = rootView.findViewById(R.id.view_pager_indicator_main)
        // Works on a copy of the singleton list; null or empty gives an empty list, so both lookup
        // loops do nothing and the title stays the default.
        var listConteudo: ArrayList<Conteudo> = if (MeuSingleton.instance.listConteudo != null && MeuSingleton.instance.listConteudo.size > 0)
            ArrayList(MeuSingleton.instance.listConteudo)
        else
            ArrayList()

        // Without a "conteudo" argument, only the banner, drawer icon, title and analytics are set
        // up.
        if (arguments!!.getString("conteudo") != null) {
            val conteudo = arguments!!.getString("conteudo")
            // "NX" adds the contact panel on top of the normal lookup; the loops below still run
            // for this key.
            if (conteudo == "NX") {
                rootView.findViewById<RelativeLayout>(R.id.layoutNeopix).visibility = View.VISIBLE
                val btL: ImageButton = rootView.findViewById(R.id.btLigar)
                btL.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {

                        //verificar se o android é marshmallow ou superior pra mostrar a permissão
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // From API 23 the call permission is granted at run time, so it is
                            // checked first; older versions dial directly.
                            checkPermissions("tel:5550100", 43, android.Manifest.permission.CALL_PHONE)
                        }
                        else
                            fazerLigacao("tel:5550100")
                    }
                })

                val btE: ImageButton = rootView.findViewById(R.id.BtEmail)
                btE.setOnClickListener {
                    //email
                    val email = Intent(android.content.Intent.ACTION_SEND)
                    // EXTRA_EMAIL takes an array of recipients; no subject or body is set.
                    email.putExtra(android.content.Intent.EXTRA_EMAIL, arrayOf("contact@vendor.example"))

                    // The "message/rfc822" type limits the chooser to apps that handle e-mail.
                    email.type = "message/rfc822"
                    startActivity(Intent.createChooser(email, ""))

                }

                val btSite: ImageButton = rootView.findViewById(R.id.BtSite)
                btSite.setOnClickListener {
                    val urlSite = "vendor.example"
                    //@note abrir site
                    val bundle = Bundle()
                    bundle.putString("url", urlSite)
                    // Web_Fragment gets the target in "url" and the current bar title in
                    // "controladora".
                    bundle.putString("controladora", MeuSingleton.instance.tituloBarra)

                    val f = Web_Fragment()
                    f.arguments = bundle
                    activity!!.supportFragmentManager.beginTransaction()
                            .replace(R.id.frame_container, f, "webview")
                            .addToBackStack(null)
                            .commit()

                }

                //@note-----> botão de feedback
                val btnFeedback: Button = rootView.findViewById(R.id.btFeedback)
                btnFeedback.visibility = View.VISIBLE
                rootView.findViewById<Button>(R.id.btFeedback).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {

                        // Uses the back-stack name "feedback", unlike the other transactions here,
                        // which push unnamed entries.
                        val f = NeopixFeedback_Fragment()
                        activity!!.supportFragmentManager.beginTransaction()
                                .replace(R.id.frame_container, f, "feedback")
                                .addToBackStack("feedback")
                                .commit()

                    }
                })
                // ------ fim do botão

            }

            // First pass only fixes the title; the first matching entry wins, and globalTitle
            // later names the analytics screen.
            for (tela in listConteudo) {
                if (tela.tela == conteudo) {
                    principal.title = tela.titulo!!
                    globalTitle = tela.titulo!!
                    break
                }
            }

            // Second pass renders the HTML entry; "PT" has no HTML here and is handled after the
            // loop.
            for (tela in listConteudo) {
                if (conteudo == null || conteudo == "PT")
                    break

                if (tela.tela == conteudo) {

                    //@note ignorar o clique longo na webview
                    val webView = rootView.findViewById<WebView>(R.id.wbConteudo)
                    // Returning true consumes the long press, so the WebView shows no selection or
                    // copy actions.
                    webView.setOnLongClickListener { true }
                    webView.isLongClickable = false

                    // A stylesheet link is prepended to the entry's HTML so the remote CSS styles
                    // it; the href is absolute because no base URL is passed.
                    webView.loadDataWithBaseURL(null, "<link rel=\"stylesheet\" href=\"http://www.vendor.example/app/estilo.css\" type=\"text/css\"/>" + tela.conteudo!!, "text/html", "utf-8", null)
                    val cm = ConexaoInternet()
                    // The pager appears only when imagemAd is non-empty and the device is online;
                    // otherwise it is hidden.
                    if (tela.imagemAd!!.length > 0 && cm.isOnline(context!!)) {
                        setarViewPager(tela)

                    } else {
                        //@note esconder o viewpager
                        rootView.findViewById<ViewPager>(R.id.viewPager).visibility = View.GONE

                    }
                    val site = tela.site!!
                    // A non-empty site stores the screen key and button title, which
                    // onPrepareOptionsMenu and onOptionsItemSelected then use.
                    if (site.length > 0) {
                        telaBotoes = tela.tela
                        tituloBotao = tela.tituloBotao
                        setHasOptionsMenu(true)
                    }
                    break
                }
            }
            // "PT" builds the sponsor grid instead of loading WebView content.
            if (conteudo == "PT") {

                setarTelaPatrocinadores()
            }
        }

        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
        // globalTitle holds the matched title, or stays empty when no entry matched.
        mFirebaseAnalytics.setCurrentScreen(activity!!, globalTitle, "atividadeprincipal")


        return rootView
    }


    /**
     * Stops the auto-advance so the Runnable does not keep moving a pager that is no longer shown.
     */
    override fun onPause() {
        super.onPause()
        if (handlerPager != null) {
            handlerPager!!.removeCallbacks(avancaImagem)
        }
    }

    /**
     * Hides every menu item except index 6, and shows that one only when telaBotoes is set.
     * Example: with 8 items, indexes 0 to 5 and 7 are hidden and 6 gets tituloBotao; with fewer
     * than 7 items, or with telaBotoes null, everything is hidden.
     */
    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        val size = menu!!.size()

        for (i in 0 until size) {
            if (i == 6 && telaBotoes != null) {
                //@note usar o título do botão no item
                val item = menu.getItem(i)
                item.title = tituloBotao
            } else {
                //@note ocultar os demais itens do menu
                menu.getItem(i).isVisible = false
            }
        }
    }

    /**
     * Any item other than home opens the screen's Web_Fragment, keyed by "conteudo" instead of
     * "url"; the super result is returned in both cases.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        if(telaBotoes != null && item?.itemId != android.R.id.home){
            //@note abrir fragment webView da tela ----
            val bundle = Bundle()
            bundle.putString("conteudo", telaBotoes)
            val f = Web_Fragment()
            f.arguments = bundle
            val fragmentManager = activity!!.supportFragmentManager
            fragmentManager.beginTransaction()
                    .replace(R.id.frame_container, f,"webview")
                    .addToBackStack(null)
                    .commit()

        }

        return  super.onOptionsItemSelected(item)
    }

    private fun setarViewPager(conteudo: Conteudo) {
        rootView.findViewById<ViewPager>(R.id.viewPager).visibility = View.VISIBLE

        val listaImagens = ArrayList<String>()
        // Splits on commas and drops only trailing empty strings: "a.jpg,b.jpg," gives two images,
        // while "a,,b" keeps an empty middle entry and gives three.
        val saida = conteudo.imagemAd!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (im in saida) {
            listaImagens.add(im)
        }
        val adapter = PagerImagensAdapter(context, listaImagens)
        rootView.findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        rootView.findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {}
        })

        // Auto-advance and the indicator apply only to more than one image; one image leaves
        // handlerPager null.
        if (listaImagens.size > 1) {
            // The indicator appears after a 1300 ms delay, on a Handler tied to the thread running
            // onCreateView.
            Handler().postDelayed({ lineIndicator!!.visibility = View.VISIBLE }, 1300)
            handlerPager = Handler(Looper.getMainLooper())

            avancaImagem = object : Runnable {
                override fun run() {
                    // Wraps from the last page back to 0: with 3 images the pages go 0, 1, 2, 0.
                    if (rootView.findViewById<ViewPager>(R.id.viewPager).currentItem == listaImagens.size - 1) {
                        rootView.findViewById<ViewPager>(R.id.viewPager).setCurrentItem(0, true)
                    } else {
                        (rootView.findViewById<ViewPager>(R.id.viewPager)).setCurrentItem(rootView.findViewById<ViewPager>(R.id.viewPager).currentItem + 1, true)
                    }
                    // Reposts itself, so the loop keeps running until onPause removes it.
                    handlerPager!!.postDelayed(this, 3000)
                }
            }
            //@note roda no pager
            handlerPager!!.postDelayed(avancaImagem, 3000)

            // Links the dots to the pager so they follow its current page.
            lineIndicator!!.setViewPager(rootView.findViewById(R.id.viewPager))
        } else {
            lineIndicator!!.visibility = View.INVISIBLE
        }
    }

    /*@note METODOS USADOS PARA TELA DE PATROCINADORES*/

    private fun setarTelaPatrocinadores() {
        val displaymetrics = context!!.resources.displayMetrics
        // Screen width in pixels is the budget the column widths below are cut from.
        val larguraDispositivo = displaymetrics.widthPixels

        scrollViewPT = rootView.findViewById(R.id.scrollPatrocinadores)
        scrollViewPT!!.visibility = View.VISIBLE
        // Restores the scroll position saved by onClick. It is posted so it runs after layout,
        // then reset to "0" so a later visit starts at the top.
        if (MeuSingleton.instance.posicaoScrollPatrocinadores != null) {
            scrollViewPT!!.post(Runnable {
                scrollViewPT!!.scrollTo(0, MeuSingleton.instance.posicaoScrollPatrocinadores.toInt())
                MeuSingleton.instance.posicaoScrollPatrocinadores = 0.toString()
            })
        }
        // criar o LinearLayout do conteúdo
        contentView = LinearLayout(context)
        contentView!!.orientation = LinearLayout.VERTICAL
        scrollViewPT!!.addView(contentView)

        // Copy of the singleton list; null gives an empty grid.
        listaPatrocinadores = if (MeuSingleton.instance.listPatrocinadores != null)
            ArrayList(MeuSingleton.instance.listPatrocinadores)
        else
            ArrayList()
        listaEmpresasPorTipo = ArrayList()
        //montar a lista de tipos
        listNomesCotas = ArrayList()
        for (p in listaPatrocinadores!!) {
            if (!listNomesCotas!!.contains(p.tipo)) {
                listNomesCotas!!.add(p.tipo!!)
            }
        }
        //montar a lista de patrocinadores por tipo
        var listNesteTipo = ArrayList<Patrocinador>()
        for (t in listNomesCotas!!) {
            for (p in listaPatrocinadores!!) {
                if (p.tipo == t) {
                    listNesteTipo.add(p)
                }
            }
            ordenarArrayListDoTipo(listNesteTipo)
            listNesteTipo = ArrayList()
        }

        //montar tela
        for (indexTipo in listaEmpresasPorTipo!!.indices) {
            val list = listaEmpresasPorTipo!![indexTipo]
            // Each group has at least one sponsor, since every tipo came from a sponsor, so index
            // 0 exists and supplies the type name.
            val patrTipo = list[0]

            val textView1 = TextView(context)
            textView1.gravity = Gravity.CENTER
            textView1.setTextColor(VerificaColor().getColor(context, R.color.cinzaEscuro))
            val lp = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            // Top margin in pixels: 15 above the first title, 30 above the second, 25 above the
            // rest.
            when (indexTipo) {
                0 -> {
                    lp.setMargins(0, 15, 0, 0)
                }
                1 -> {
                    lp.setMargins(0, 30, 0, 0)
                }
                else -> {
                    lp.setMargins(0, 25, 0, 0)
                }
            }

            //colocar nome do tipo e uma linha cinza pra separar
            textView1.text = patrTipo.tipo!!.substring(0, 1).toUpperCase() + patrTipo.tipo!!.substring(1)
            contentView!!.addView(textView1, lp)


            // Separator line: a 2 px gray RelativeLayout with 30 px side margins.
            val viewLinha = RelativeLayout(context)
            val vlp = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    2)
            vlp.setMargins(30, 10, 30, 15)
            viewLinha.setBackgroundResource(R.color.cinzaClaro)
            contentView!!.addView(viewLinha,vlp)

            //montar as imagens de cada tipo

            if (patrTipo.tipo == listNomesCotas!![0]) {
                // Example on a 1080 px screen: (1080 - 20) / 2 = 530; a pair row is 530 * 2 + 10 =
                // 1070 wide plus 5 + 5 margins, filling 1080.
                larguraImageViewsPatroc = (larguraDispositivo - 10 - 5 - 5) / 2
                // Height comes from a string resource parsed as an integer; a non-numeric value
                // throws NumberFormatException.
                val alturaIV = Integer.parseInt(context!!.resources.getString(R.string.altura_patrocinador_maior))
                val num = list.size
                when {
                    // Pairs first, then one centered image for an odd count: 5 sponsors give pairs
                    // at 0 and 2 and a single at 4.
                    num >= 3 -> {
                        val parDePatr = num / 2
                        val impar = num % 2
                        var index = 0
                        for (i in 1..parDePatr) {
                            criarDoisIV(list, index, indexTipo, alturaIV)
                            index += 2
                        }
                        if (impar > 0) {
                            criarIV(list, index, indexTipo, alturaIV)
                        }
                    }
                    num == 2 -> {
                        criarDoisIV(list, 0, indexTipo, alturaIV)
                    }
                    num == 1 -> {
                        criarIV(list, 0, indexTipo, alturaIV)
                    }
                }
            } else {
                // Example on a 1080 px screen: (1080 - 30) / 3 = 350; a row of three is 350 * 3 +
                // 20 = 1070 plus 10 margin, filling 1080.
                larguraImageViewsPatroc = (larguraDispositivo - 10 - 10 - 5 - 5) / 3
                val alturaIV = Integer.parseInt(context!!.resources.getString(R.string.altura_patrocinador_menor))
                val num = list.size
                when {
                    num == 1 -> {
                        criarIV(list, 0, indexTipo, alturaIV)
                    }
                    num == 2 -> {
                        criarDoisIV(list, 0, indexTipo, alturaIV)
                    }
                    num == 3 -> {
                        criarTresIVPequenos(list, 0, indexTipo, alturaIV)
                    }
                    // Groups of three first, then the remainder: 7 sponsors give rows at 0 and 3
                    // plus a single at 6, and 8 sponsors end with a pair at 6.
                    num > 3 -> {
                        val grupoTres = num / 3
                        val impar = num % 3

                        var index = 0
                        for (i in 1..grupoTres) {
                            criarTresIVPequenos(list, index, indexTipo, alturaIV)
                            index += 3
                        }
                        if (impar == 1) {
                            criarIV(list, index, indexTipo, alturaIV)
                        } else if (impar == 2) {
                            criarDoisIV(list, index, indexTipo, alturaIV)

                        }
                    }
                }
            }
        }
    }

    /**
     * Sorts ascending by ordem parsed as an integer (a non-numeric ordem throws), then appends the
     * group, so call order sets the group index.
     */
    private fun ordenarArrayListDoTipo(listUndTipo: ArrayList<Patrocinador>) {
        // ordenar pela ordem de cada patrocinador
        listUndTipo.sortWith(Comparator { p1, p2 -> Integer.parseInt(p1.ordem) - Integer.parseInt(p2.ordem) })
        listaEmpresasPorTipo!!.add(listUndTipo)
    }

    /**
     * One image at column width, centered horizontally.
     */
    private fun criarIV(listEmpresas: ArrayList<Patrocinador>, indexEmpresaEmTipo: Int, indexListTipo: Int, altura: Int) {
        val iv = desenharImageView(listEmpresas[indexEmpresaEmTipo], indexEmpresaEmTipo, indexListTipo)
        val w = LinearLayout.LayoutParams(larguraImageViewsPatroc, altura)
        w.gravity = Gravity.CENTER_HORIZONTAL
        contentView!!.addView(iv, w)

    }

    /**
     * Needs index + 1 inside the list. The two images are pinned to the left and right of a 2w +
     * 10 container, leaving a 10 px gap between them.
     */
    private fun criarDoisIV(listEmpresas: ArrayList<Patrocinador>, indexEmpresaEmTipo: Int, indexListTipo: Int, altura: Int) {

        val iv1 = desenharImageView(listEmpresas[indexEmpresaEmTipo], indexEmpresaEmTipo, indexListTipo)
        val iv2 = desenharImageView(listEmpresas[indexEmpresaEmTipo + 1], indexEmpresaEmTipo + 1, indexListTipo)

        val rl = RelativeLayout(context)
        val rp1 = RelativeLayout.LayoutParams(larguraImageViewsPatroc, RelativeLayout.LayoutParams.MATCH_PARENT)
        rp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT)

        val rp2 = RelativeLayout.LayoutParams(larguraImageViewsPatroc, RelativeLayout.LayoutParams.MATCH_PARENT)
        rp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

        rl.addView(iv1, rp1)
        rl.addView(iv2, rp2)

        val w = LinearLayout.LayoutParams(larguraImageViewsPatroc * 2 + 10, altura)
        w.setMargins(5, 0, 5, 0)
        w.gravity = Gravity.CENTER_HORIZONTAL

        contentView!!.addView(rl, w)


    }

    /**
     * Needs index + 2 inside the list. The images sit left, center and right in a 3w + 20
     * container, leaving 10 px between neighbours.
     */
    private fun criarTresIVPequenos(listEmpresas: ArrayList<Patrocinador>, indexEmpresaEmTipo: Int, indexListTipo: Int, altura: Int) {

        val iv1 = desenharImageView(listEmpresas[indexEmpresaEmTipo], indexEmpresaEmTipo, indexListTipo)
        val iv2 = desenharImageView(listEmpresas[indexEmpresaEmTipo + 1], indexEmpresaEmTipo + 1, indexListTipo)
        val iv3 = desenharImageView(listEmpresas[indexEmpresaEmTipo + 2], indexEmpresaEmTipo + 2, indexListTipo)

        val rl = RelativeLayout(context)
        val rp1 = RelativeLayout.LayoutParams(larguraImageViewsPatroc, RelativeLayout.LayoutParams.MATCH_PARENT)
        rp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT)

        val rp2 = RelativeLayout.LayoutParams(larguraImageViewsPatroc, RelativeLayout.LayoutParams.MATCH_PARENT)
        rp2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)

        val rp3 = RelativeLayout.LayoutParams(larguraImageViewsPatroc, RelativeLayout.LayoutParams.MATCH_PARENT)
        rp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

        rl.addView(iv1, rp1)
        rl.addView(iv2, rp2)
        rl.addView(iv3, rp3)

        val w = LinearLayout.LayoutParams(larguraImageViewsPatroc * 3 + 20, altura)
        w.setMargins(5, 0, 5, 0)
        w.gravity = Gravity.CENTER_HORIZONTAL

        contentView!!.addView(rl, w)

    }


    /**
     * The tag joins the group index and the position within the group: group 1, position 2 gives
     * "12". Only sponsors with a non-empty site get the click listener. The image is transparent
     * until Picasso's asynchronous load finishes, and stays transparent if the load fails.
     */
    private fun desenharImageView(empresa: Patrocinador, indexListEmpresa: Int, indexListTipo: Int): ImageView {
        val iv = ImageView(context)
        iv.tag = "" + indexListTipo + indexListEmpresa

        iv.setImageResource(R.color.transparente)
        if (empresa.imagem!!.length > 0) {
            Picasso.get()
                    .load(empresa.imagem)
                    .placeholder(R.color.transparente)
                    .error(R.color.transparente)
                    .into(iv)
        }
        if (empresa.site!!.length > 0) {
            iv.setOnClickListener(this)
        }
        return iv
    }

    /**
     * Saves the scroll offset so setarTelaPatrocinadores can restore it when this screen is shown
     * again.
     */
    override fun onClick(view: View) {

        //@note salvar posição do scrollView
        MeuSingleton.instance.posicaoScrollPatrocinadores = scrollViewPT!!.scrollY.toString()
        //@note - abrir site de patrozinadores
        //@note achar o site clicado
        val tag = view.tag.toString()
        // The first tag character is read as the group index, and the rest as the position within
        // the group.
        val idCota = tag.substring(0, 1)
        val posCota = tag.substring(1).toInt()
        // The position is matched against ordem plus one: tag "02" means tipo listNomesCotas[0]
        // and looks for ordem "3". If nothing matches, site stays null and Web_Fragment gets a
        // null url.
        val pos = posCota + 1

        val tipo = listNomesCotas!![Integer.parseInt(idCota)]
        var site: String? = null
        for (patr in listaPatrocinadores!!) {
            if (patr.tipo == tipo && (pos.toString() == patr.ordem)) {
                site = patr.site
                break
            }
        }
        val bundle = Bundle()
        bundle.putString("url", site)
        val f = Web_Fragment()
        f.arguments = bundle

        activity!!.supportFragmentManager.beginTransaction()
                .replace(R.id.frame_container, f, "webview")
                .addToBackStack(null)
                .commit()
    }



    /**
     * Rebuilds the banner after an update finishes, with the saved application context; rootView
     * must already be set by onCreateView, or the lateinit access throws.
     */
    override fun avisoAtualizacaoAcabou() {
        ControladorViewBanner(rootView.findViewById<RelativeLayout>(R.id.viewbanner), mcontext, activity!!.supportFragmentManager)
    }

}
