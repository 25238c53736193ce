package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.CustomInicio
import br.com.bratevan.xxcabas.bean.Noticia
import br.com.bratevan.xxcabas.bean.Programa
import br.com.bratevan.xxcabas.interfaces.AlertDialogSimples
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.interfaces.DelegateAtividadePrincipal
import br.com.bratevan.xxcabas.interfaces.VerificaDrawable
import br.com.bratevan.xxcabas.model.ConexaoInternet
import br.com.bratevan.xxcabas.model.ConexaoServidor
import br.com.bratevan.xxcabas.model.ControladorViewBanner
import br.com.bratevan.xxcabas.model.DBAdapter
import br.com.bratevan.xxcabas.model.MeuSingleton

import com.google.firebase.analytics.FirebaseAnalytics
import com.rd.PageIndicatorView
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator

import dmax.dialog.SpotsDialog

import java.lang.ref.WeakReference
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Comparator
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * The host activity must be an AtividadePrincipal, because onCreateView casts it and uses its
 * drawer toggle. Through DelegateAtividadePrincipal the activity calls avisoAtualizacaoAcabou when
 * an update finishes.
 */
class InicioFragmentCustomizavel :Fragment(), DelegateAtividadePrincipal {


    /**
     * Assigned to this in onCreateView; getInstance returns this directly, so neither adapter
     * reads this field.
     */
    private lateinit var instance:InicioFragmentCustomizavel
        private set

    /**
     * Banner container that is handed to a new ControladorViewBanner both on creation and on every
     * avisoAtualizacaoAcabou call.
     */
    private lateinit var viewbanner: RelativeLayout

    private lateinit var mcontext: Context

    /**
     * Parent of every section block; setarTelaInicial empties it before rebuilding, so the blocks
     * are never added twice.
     */
    private lateinit var linearLayoutVertical: LinearLayout
    /**
     * Only the first "destaques" entry inflates this block; any later entry of that type is
     * skipped.
     */
    internal lateinit var viewdestaques: RelativeLayout
    /**
     * News block; the tasks add rows to its child "linearlayout" and toggle its
     * loadItemsLayout_listView row. It has to be inflated by setarTelaInicial before any news task
     * touches it.
     */
    private lateinit var viewListaNoticias: View
    /**
     * Holds the most recently inflated news row while setarTelaInicial fills the list.
     */
    private lateinit var viewItemNoticia: View

    private lateinit var datasource:DBAdapter
    /**
     * Collects every "destaques" entry in list order, even though only one pager is built;
     * PagerDestaquesAdapter.getCount reads its size.
     */
    internal lateinit var arrayListDestaques: ArrayList<Destaques>
    /**
     * News in display order; a row's position here is the tag stored on its like button, and the
     * click handler and the like task use that tag to look the item up.
     */
    private var listaNoticias:ArrayList<Noticia>?=null
    /**
     * Rebuilt on every temListaDeAtividadesAcontecendoAgora call and read by
     * PagerAcontecendoAgoraAdapter and by the page-indicator math.
     */
    internal var listaAA: ArrayList<Programa>? =null
    /**
     * Every activity whose interval contains the current time, including those left out of
     * listaAA.
     */
    private var listaTodasAtiv: ArrayList<Programa>? =null
    /**
     * Copy of the singleton's section list; its order sets the order of the blocks on screen.
     */
    private var arrayListTelaInicial: ArrayList<CustomInicio>? =null
    /**
     * Progress dialog opened by the refresh task; whichever step ends the refresh (the error
     * branch or CarregarNoticias) dismisses it and sets it back to null.
     */
    private var mDialog: SpotsDialog?=null
    var voltouParaInicio:String?=null
    /**
     * Running page request; cleared in onPostExecute and onCancelled, and cancelled by onStop.
     */
    private var tarefa: TarefaManipularBdNoticia?=null
    /**
     * While true the scroll listener will not start another page request; set when a request
     * starts and in onStop, and cleared when a request ends, in onStart and on cancellation.
     */
    private var tarefachamada:Boolean=false
    /**
     * Kept so onStop can detach the listener and onStart can attach it again.
     */
    private var scrollListener:ViewTreeObserver.OnScrollChangedListener?=null
    /**
     * Offset sent as limiteInicial for the next page; after 10 news items are shown, the next
     * request asks the server for items starting at 10.
     */
    private var numNoticiasMostrar:Int=0

    private var aP: AtividadePrincipal?=null

    private lateinit var rootView: View

    /**
     * Plain holder copied from a CustomInicio entry of tipo "destaques"; the click listener
     * receives it to know which screen to open.
     */
    inner class Destaques {
        var imagem: String? = null
        var label: String? = null
        var nomeFragmentAd:String?=null
        var keyinicial:String?=null
        var valueinicial:String?=null
    }

    override fun avisoAtualizacaoAcabou() {
        // Builds a new banner controller on the same container, so the banner reflects the
        // finished update.
        ControladorViewBanner(viewbanner,mcontext,activity!!.supportFragmentManager)
    }


    /**
     * Order matters here: mcontext, datasource and the layout fields must be set before
     * atualizarFragment runs, because setarTelaInicial reads all of them.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ):View ? {
        rootView = inflater.inflate(
                R.layout.inicio_fragment_customizavel, container, false
        )

        // Without this call the fragment would not get onPrepareOptionsMenu and
        // onOptionsItemSelected.
        setHasOptionsMenu(true)

        aP = activity as AtividadePrincipal?
        aP!!.mDrawerToggle!!.isDrawerIndicatorEnabled = true
        aP!!.title = resources.getString(R.string.INÍCIO)

        // A new view starts with paging allowed.
        tarefachamada=false
        // mcontext has to be assigned before chamarTracker and DBAdapter use it.
        mcontext=activity!!

            // The screen is reported to analytics only when veioDeRequisicaoInicial is set and
            // differs from "sim"; when it is null, nothing is reported.
            if(MeuSingleton.instance.veioDeRequisicaoInicial!=null&&MeuSingleton.instance.veioDeRequisicaoInicial!="sim")
            {
                chamarTracker()
            }
            else if(MeuSingleton.instance.veioDeRequisicaoInicial!=null&&MeuSingleton.instance.veioDeRequisicaoInicial=="nao")
            {
                chamarTracker()
            }


        instance = this
        datasource = DBAdapter(mcontext)
        linearLayoutVertical = rootView.findViewById<View>(R.id.linearVerticalInicio) as LinearLayout
        viewbanner = rootView.findViewById(R.id.layoutBanner)
        // Builds the banner once on creation; avisoAtualizacaoAcabou rebuilds it later.
        ControladorViewBanner(viewbanner,mcontext,activity!!.supportFragmentManager)

        atualizarFragment()

        return rootView
    }

    /**
     * Undoes onStop: it re-enables paging and attaches the scroll listener again. Removing the
     * listener before adding it keeps the ViewTreeObserver from holding it twice.
     */
    override fun onStart() {
        super.onStart()
        if (scrollListener != null) { // volta a carregar mais notícias no fim da rolagem
            tarefachamada = false
            rootView.findViewById<ScrollView>(R.id.scrollViewInicio).viewTreeObserver.apply { removeOnScrollChangedListener(scrollListener); addOnScrollChangedListener(scrollListener) }
        }
    }

    /**
     * Setting tarefachamada first keeps a late scroll event from starting a request. A running
     * page task is cancelled, and its onCancelled clears tarefa and the flag.
     */
    override fun onStop() {
        super.onStop()
        tarefachamada=true
        rootView.findViewById<ScrollView>(R.id.scrollViewInicio).viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        if(tarefa!=null&&tarefa!!.status==AsyncTask.Status.RUNNING)
        {
            tarefa!!.cancel(true)
        }
    }




    /**
     * Marks the home screen as the current screen in Firebase Analytics, using the activity and
     * the localized title.
     */
    private fun chamarTracker()
    {
        FirebaseAnalytics.getInstance(mcontext).setCurrentScreen(activity as AtividadePrincipal, mcontext.resources.getString(R.string.INÍCIO), "atividadeprincipal")//FIREBASE ANALYTICS
    }

    /**
     * Hides every menu item except the one at index 10; when the menu has fewer items, all of them
     * are hidden.
     */
    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)

        for (i in 0 until menu!!.size()) {
            if (i != 10) {
                menu.getItem(i).isVisible = false
            }
        }
    }

    /**
     * The refresh item starts a full refresh only when the device is online; otherwise it shows
     * the no-internet notice on layoutIFC. Every path falls through to the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        when (item!!.itemId) {
            R.id.menu_atualizar -> {
                if (ConexaoInternet().isOnline(mcontext))
                {

                    TarefaManipularRefreshBdNoticia(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                }
                else
                {
                    ConexaoInternet().mostrarAvisoSemInternet(mcontext,rootView.findViewById<ConstraintLayout>(R.id.layoutIFC))
                }
                return super.onOptionsItemSelected(item)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun getInstance() = this


    /**
     * The counter is stored as a String in the default SharedPreferences and defaults to "0"; any
     * other value, including an empty string, shows the badge with that text. INVISIBLE hides the
     * badge but keeps its space in the layout.
     */
    fun atualizaLayoutNotificacao()
    {


        val quant=PreferenceManager.getDefaultSharedPreferences(context).getString("contadorPushsNovos","0")

        if(quant!="0")
        {
            rootView.findViewById<ConstraintLayout>(R.id.layoutCnotif).visibility=View.VISIBLE
            rootView.findViewById<TextView>(R.id.tvContagem).text=quant

            //ABRE FRAGMENT DE NOTIFICACOES
            rootView.findViewById<ImageButton>(R.id.btNotificacao).setOnClickListener(object : View.OnClickListener {
                // Replaces the frame_container content with GCM_Fragment without adding to the
                // back stack, then lets the activity adjust its menu for that screen.
                override fun onClick(p0: View?) {

                    val fragment = GCM_Fragment()
                    val transaction = activity!!.supportFragmentManager.beginTransaction()
                    transaction.replace(R.id.frame_container, fragment, "GCM_Fragment")
                    transaction.commit()
                    aP!!.atualizaMenuEmGCMFragment()

                }
            })
        }
        else
        {
            rootView.findViewById<ConstraintLayout>(R.id.layoutCnotif).visibility=View.INVISIBLE
        }
    }


    /**
     * Does nothing while the singleton has no section list. With an empty list, arrayListDestaques
     * is not built, but no "destaques" entry exists either, so the pager that reads it is never
     * created.
     */
    private fun atualizarFragment() {

            if (MeuSingleton.instance.listaTelaInicial != null)
            {
                arrayListTelaInicial=ArrayList(MeuSingleton.instance.listaTelaInicial!!)

                if(!arrayListTelaInicial!!.isEmpty())
                {
                    arrayListDestaques=ArrayList()

                    for (inicio in arrayListTelaInicial!!) {
                        if(inicio.tipo=="destaques")
                        {
                            val destaque=Destaques()
                            destaque.imagem=inicio.imagem
                            destaque.label=inicio.label
                            destaque.nomeFragmentAd=inicio.nomeFragmentAd
                            destaque.keyinicial=inicio.keyInicial
                            destaque.valueinicial=inicio.valueInicial
                            arrayListDestaques!!.add(destaque)
                        }
                    }
                }

                // listaNoticias is taken from the singleton only on the first call; pages that are
                // loaded later keep being added to the same list.
                if(listaNoticias==null)
                {
                    listaNoticias=MeuSingleton.instance.listaNoticias
                }
                setarTelaInicial()
            }
        }


    /////////////////////////////////////MONTANDO OS LAYOUTS COM SEUS CONTEUDOS
    private fun setarTelaInicial()
    {
        // Rebuilds the whole screen from arrayListTelaInicial, adding one block per matching entry
        // in list order, and refreshes the notification badge at the end.
        linearLayoutVertical.removeAllViews()

        var controlardestaques:Int=0
        for(i in 0..arrayListTelaInicial!!.size-1)
        {
            val ainicio:CustomInicio=arrayListTelaInicial!!.get(i)

            // controlardestaques goes from 0 to 1 at the first "destaques" entry, so only one
            // highlights pager is built; it still pages through every entry collected in
            // arrayListDestaques.
            if(ainicio.tipo=="destaques"&&controlardestaques==0)
            {
                controlardestaques+=1
                viewdestaques = View.inflate(mcontext, R.layout.inicio_viewdestaque, null) as RelativeLayout
                linearLayoutVertical.addView(viewdestaques)

                val adapter = PagerDestaquesAdapter ()
                viewdestaques.findViewById<ViewPager>(R.id.viewPagerdestaques).adapter = adapter
                viewdestaques.findViewById<ViewPager>(R.id.viewPagerdestaques).addOnPageChangeListener(InicioFragmentCustomizavelDestaquesPageListener(this))

                viewdestaques.findViewById<ImageButton>(R.id.btslidedir).setOnClickListener(object : View.OnClickListener {

                    override fun onClick(p0: View?) {

                        // The arrows move the pager by one page; ViewPager clamps the index, so a
                        // press past either end stays on the last or the first page.
                        viewdestaques.findViewById<ViewPager>(R.id.viewPagerdestaques).setCurrentItem(viewdestaques.findViewById<ViewPager>(R.id.viewPagerdestaques).getCurrentItem() + 1)

                    }
                })

                viewdestaques.findViewById<ImageButton>(R.id.btslideesq).setOnClickListener(object:View.OnClickListener{

                    override fun onClick(p0: View?) {

                        viewdestaques.findViewById<ViewPager>(R.id.viewPagerdestaques).setCurrentItem(viewdestaques.findViewById<ViewPager>(R.id.viewPagerdestaques).getCurrentItem() - 1)

                    }
                })
            }

            if(ainicio.tipo=="conexoes")
            {
                val layout = View.inflate(mcontext, R.layout.inicio_viewconexoessugeridas, null) as ConstraintLayout
                // Requests three random visitors, and the index i maps them to ivFoto1, ivFoto2
                // and ivFoto3 in order.
                val listavis=ClasseApoio(mcontext).montarArrayRandomVisitantes(3,true)
                var i=0
                for (user in listavis)
                {
                    val imageView:ImageView?=when(i)
                    {
                        0->layout.findViewById(R.id.ivFoto1)
                        1->layout.findViewById(R.id.ivFoto2)
                        2->layout.findViewById(R.id.ivFoto3)
                        else->null
                    }
                    // foto must not be null. A non-empty URL is loaded with MemoryPolicy.NO_CACHE
                    // and the default photo as placeholder; an empty one shows the default photo
                    // directly.
                    if(user.foto!!.isNotEmpty())
                    {
                        Picasso.get().load(user.foto).memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(VerificaDrawable().getDrawable(context, R.drawable.foto_padrao)).into(imageView)
                    }
                    else
                    {
                        imageView!!.setImageDrawable(VerificaDrawable().getDrawable(context, R.drawable.foto_padrao))
                    }
                    i+=1
                }
                linearLayoutVertical.addView(layout)
                Log.i("tag1003","chamou_setarPrimeiraTelaDoApp")
                layout.setOnClickListener(object:View.OnClickListener{

                    override fun onClick(p0: View?) {

                        // Opens UsuarioConexoes with the "tabconexões" argument set to 1.
                        val fragmen=UsuarioConexoes()
                        val bun= Bundle()
                        bun.putInt("tabconexões",1)

                        ClasseApoio(mcontext).irFragment(fragmen,bun)
                    }
                })
            }

            if(ainicio.tipo=="acontecendo_agora")
            {
                // The block is added only when at least one activity is happening now, so an empty
                // pager is never shown.
                if(temListaDeAtividadesAcontecendoAgora())
                {
                    val viewacontecendoagora = View.inflate(mcontext, R.layout.inicio_viewacontecendoagora, null)
                    linearLayoutVertical.addView(viewacontecendoagora)

                    val adapter = PagerAcontecendoAgoraAdapter()
                    viewacontecendoagora.findViewById<ViewPager>(R.id.viewPagerAA).adapter = adapter

                    // Each page is 0.48 of the pager's width, so two cards fill the screen; with
                    // two or fewer cards there is nothing to swipe to, and touches are blocked.
                    if(listaAA!!.size<=2)
                    {
                        viewacontecendoagora.findViewById<ViewPager>(R.id.viewPagerAA).setOnTouchListener(InicioFragmentCustomizavelBloqueiaToqueListener)
                    }

                    viewacontecendoagora.findViewById<ViewPager>(R.id.viewPagerAA).addOnPageChangeListener(InicioFragmentCustomizavelAcontecendoAgoraPageListener(
                            this,
                            viewacontecendoagora
                    ))

                    // The indicator counts screens of two cards: with 5 cards, 5/2 = 2 and the
                    // remainder is 1, so the count is 3; with 4 cards it is 2.
                    val resto:Int=listaAA!!.size%2

                    viewacontecendoagora.findViewById<PageIndicatorView>(R.id.viewPagerIndicator).count=
                        if (resto>0) listaAA!!.size/2+1 else listaAA!!.size/2
                    viewacontecendoagora.findViewById<PageIndicatorView>(R.id.viewPagerIndicator).selection=0
                }

            }

            if(ainicio.tipo=="noticias")
            {
                // listaNoticias must not be null here. With no news, no block is added and no
                // scroll listener is registered, so the onStop/onStart handling has no listener to
                // move.
                if(listaNoticias!!.size>0)
                {
                    // The offset for the first page request equals the number of items already
                    // shown.
                    numNoticiasMostrar=listaNoticias!!.size

                    viewListaNoticias = View.inflate(mcontext, R.layout.inicio_listviewnoticias, null)
                    linearLayoutVertical.addView(viewListaNoticias)

                    //INSERINDO NOTICIAS CASO TENHA ALGUMA
                    for (n in listaNoticias!!) {
                        // Each row gets its position in listaNoticias, which the like button keeps
                        // as its tag.
                        viewItemNoticia = View.inflate(mcontext, R.layout.inicio_listviewnoticias_item, null)

                        viewListaNoticias.findViewById<LinearLayout>(R.id.linearlayout).addView(viewItemNoticia)

                        //SETAR OS DADOS
                        setarViewNoticiaItem(viewItemNoticia, n, listaNoticias!!.indexOf(n))

                    }
                    // ao chegar ao fim da rolagem, carrega mais noticias
                    scrollListener = object : ViewTreeObserver.OnScrollChangedListener {
                        // diff is the distance between the bottom of the scroll content and the
                        // bottom of the visible area. For example, a content bottom of 3000 px, a
                        // height of 1000 and a scrollY of 2000 give 0, which means the end has
                        // been reached and the next page is requested once.
                        override fun onScrollChanged() {

                            val view: View = rootView.findViewById<ScrollView>(R.id.scrollViewInicio).getChildAt(rootView.findViewById<ScrollView>(R.id.scrollViewInicio).getChildCount()-1)

                            val diff = (view.getBottom() - (rootView.findViewById<ScrollView>(R.id.scrollViewInicio).getHeight()+ rootView.findViewById<ScrollView>(R.id.scrollViewInicio).getScrollY()))

                            if (diff == 0 && !tarefachamada) {

                                if (ConexaoInternet().isOnline(mcontext))
                                {
                                    // The task is stored so onStop can cancel it, and
                                    // tarefachamada blocks further scroll events until the task
                                    // ends.
                                    tarefa=TarefaManipularBdNoticia(this@InicioFragmentCustomizavel).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR) as TarefaManipularBdNoticia
                                    tarefachamada=true
                                }
                               else
                                {
                                    ConexaoInternet().mostrarAvisoSemInternet(mcontext,rootView.findViewById<ConstraintLayout>(R.id.layoutIFC))
                                    // Offline, the loading row is hidden so it does not stay on
                                    // screen.
                                    viewListaNoticias.findViewById<View>(R.id.loadItemsLayout_listView)!!.visibility = View.GONE
                                }
                            }
                        }
                    }

                    rootView.findViewById<ScrollView>(R.id.scrollViewInicio).viewTreeObserver.addOnScrollChangedListener(scrollListener)
                }
            }

        }
        atualizaLayoutNotificacao()
    }

    /**
     * Resets listaAA on every call. Every activity whose interval contains now goes into
     * listaTodasAtiv, but listaAA keeps at most one activity per id, and only those whose subtitle
     * is empty or equal to the title. For example, two entries with the same id and empty
     * subtitles give one card, and an entry whose subtitle differs from its title gives none. The
     * result is true when listaAA is not empty.
     */
    private fun temListaDeAtividadesAcontecendoAgora():Boolean
    {
        val programacao=MeuSingleton.instance.listProgramacaoTotal
        var tem=false

        listaAA= ArrayList()
        if(programacao!=null&&programacao.size>0)
        {

            listaTodasAtiv= ArrayList()

            val idsAdicionados: ArrayList<String> = ArrayList<String>()

            for(ativ in programacao)
            {
                if(ClasseApoio(null).dataAtualNoIntervalo(ativ))
                {
                    listaTodasAtiv!!.add(ativ)
                    // subtitulo and titulo must be non-null for every activity inside the
                    // interval.
                    if(ativ.subtitulo!!.isNotEmpty()&&ativ.subtitulo==ativ.titulo!!&&!idsAdicionados.contains(ativ.id)){


                            idsAdicionados.add(ativ.id!!)
                            listaAA!!.add(ativ)

                    }
                    else if(ativ.subtitulo!!.isEmpty()&&!idsAdicionados.contains(ativ.id!!)
                    )
                    {


                            idsAdicionados.add(ativ.id!!)
                            listaAA!!.add(ativ)


                    }

                }
            }
        }
        if(listaAA!!.size>0)
        {
            tem=true
        }

        return tem
    }

    /**
     * Each page is a view inflated from inicio_viewdestaque_item; instantiateItem returns that
     * view itself, so isViewFromObject compares by identity.
     */
    inner class PagerDestaquesAdapter : PagerAdapter() {
        val inicioFragment = getInstance()
        private var mLayoutInflater: LayoutInflater


        init {
            mLayoutInflater = mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        override fun getCount(): Int {
            return arrayListDestaques.size
        }


        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {

            val itemView = mLayoutInflater.inflate(R.layout.inicio_viewdestaque_item, container, false)
           val ad= arrayListDestaques.get(position)
            // If the image fails to load, the fundo_teladetalhes drawable is shown instead.
            val picassoDestaque:RequestCreator=Picasso.get().load(ad.imagem).error(VerificaDrawable().getDrawable(mcontext, R.drawable.fundo_teladetalhes))
            picassoDestaque.into(itemView.findViewById<View>(R.id.ivimgdestaque) as ImageView)
            itemView.findViewById<TextView>(R.id.tvtitulodestaque).text=ad.label
            val width: Int = mcontext.resources.displayMetrics.widthPixels
            // The pager height keeps the ratio of the converted 280 and 375 values to the screen
            // width; when dipToPixels scales both by the same factor, a 1080 px wide screen gives
            // 1080*280/375 = 806 px.
            val height: Float = width * ClasseApoio(mcontext).dipToPixels(280f) / ClasseApoio(mcontext).dipToPixels(375f)
            val pams: ViewGroup.LayoutParams =container.layoutParams
            pams.width = width
            pams.height = height.toInt()
            container.layoutParams = pams
            container.addView(itemView)
            // The click handler receives the adapter and the Destaques item for this position.
            itemView.findViewById<ImageView>(R.id.ivimgdestaque).setOnClickListener(InicioFragmentCustomizavelDestaqueClickListener(this,ad))

            return itemView
        }


        /**
         * Removes the page view that instantiateItem added, since the object is that same view.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            (container as ViewPager).removeView(`object` as View)
        }
    }

    /**
     * Shows listaAA as cards, two per screen, each with its type, title, time and room.
     */
    inner class PagerAcontecendoAgoraAdapter : PagerAdapter() {
        val inicioFragment = getInstance()
        private var mLayoutInflater: LayoutInflater


        init {
            mLayoutInflater = mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        override fun getCount(): Int {
            return listaAA!!.size
        }

        /**
         * Each page takes 0.48 of the pager width, so two cards fit side by side with a small gap.
         */
        override fun getPageWidth(position: Int): Float {
            return 0.48f
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {

            val itemView = mLayoutInflater.inflate(R.layout.inicio_viewacontecendoagora_item, container, false)
            val atividadenatela=listaAA!!.get(position)

            itemView.findViewById<TextView>(R.id.tvAtivAA).text=atividadenatela.tipoatividade
            itemView.findViewById<TextView>(R.id.tvTituloAA).text=atividadenatela.titulo
            itemView.findViewById<TextView>(R.id.tvHorarioAA).text=atividadenatela.horario
            itemView.findViewById<TextView>(R.id.tvLocalAA).text=atividadenatela.sala

//----------CODIGO PARA DIMENSIONAR O LAYOUT COM base na largura da tela--------------
            val larguraTela:Int=mcontext.resources.displayMetrics.widthPixels

            // The card width is computed in dp: the screen width minus a right border of 23 and
            // two paddings of 14 (51 in total) and another 7, halved. A 360 dp screen gives
            // (360-51-7)/2 = 151 dp, which is converted back to pixels.
            val larguraTelaDp=ClasseApoio(mcontext).pixelToDip(larguraTela.toFloat())
            val sizePadding=14f
            val bordaDireita:Int=23
            val preenchimentos=bordaDireita+sizePadding+sizePadding

            val tamanhoCard = (larguraTelaDp-preenchimentos-7)/2

            val layoutParamLevel = itemView.findViewById<ConstraintLayout>(R.id.layoutcontent).layoutParams as ViewGroup.MarginLayoutParams
            layoutParamLevel.width=ClasseApoio(mcontext).dipToPixels(tamanhoCard).toInt()
            itemView.findViewById<ConstraintLayout>(R.id.layoutcontent).layoutParams = layoutParamLevel
            container.addView(itemView)

            // Only cards with both a type and a room respond to clicks; tipoatividade and sala
            // must not be null.
            if(atividadenatela.tipoatividade!!.isNotEmpty()&&atividadenatela.sala!!.isNotEmpty())
            {
                itemView.setOnClickListener(InicioFragmentCustomizavelAcontecendoAgoraClickListener(this,atividadenatela))
            }
            itemView.findViewById<TextView>(R.id.tvAtivAA).visibility = if (itemView.findViewById<TextView>(R.id.tvAtivAA).text.isEmpty()) View.INVISIBLE else View.VISIBLE
            // Empty colors fall back to gray, and a missing "#" is added, so "ff0000" becomes
            // "#ff0000"; Color.parseColor throws IllegalArgumentException on any text it cannot
            // parse.
            val cor=if(atividadenatela.cor!!.isNotEmpty()) atividadenatela.cor else "#c5c5c5"
            val cor_novo = if (cor!!.contains("#")) cor else "#$cor"
            // mutate() gives this card its own drawable state, so changing the color does not
            // affect other drawables loaded from the same resource.
            val gd = ContextCompat.getDrawable(mcontext, R.drawable.borda_arredondada_25)?.mutate() as LayerDrawable
            val gradientDrawable = gd.findDrawableByLayerId(R.id.shape) as GradientDrawable
            gradientDrawable.setColor(Color.parseColor(cor_novo))
            itemView.findViewById<TextView>(R.id.tvAtivAA).setBackground(gd)
            itemView.findViewById<TextView>(R.id.tvAtivAA).setPadding(ClasseApoio(mcontext).dipToPixels(10f).toInt(), 0, ClasseApoio(mcontext).dipToPixels(10f).toInt(), 0)

            return itemView
        }


        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            (container as ViewPager).removeView(`object` as View)
        }
    }

    /**
     * Full refresh: it sends offset "0" to get the first page and, on success, lets
     * CarregarNoticias merge the new items in front. It holds the fragment through a
     * WeakReference, but every step dereferences it with !!.
     */
    class TarefaManipularRefreshBdNoticia(fragment: InicioFragmentCustomizavel) : AsyncTask<Unit, Unit,String>()
    {
        private val fragmentN = WeakReference<InicioFragmentCustomizavel>(fragment)

        /**
         * Shows a progress dialog that cannot be dismissed by the user; the refresh's end
         * dismisses it.
         */
        override fun onPreExecute() {
            super.onPreExecute()

            if(fragmentN.get()!!.mcontext!=null) {

                fragmentN.get()!!.mDialog = SpotsDialog(fragmentN.get()!!.activity, fragmentN.get()!!.mcontext.resources.getString(R.string.Atualizando___), R.style.CustomSpotsDialog)
                fragmentN.get()!!.mDialog!!.setCanceledOnTouchOutside(false)
                fragmentN.get()!!.mDialog!!.setCancelable(false)
                fragmentN.get()!!.mDialog!!.show()

            }
        }

        /**
         * Runs on a pool thread; the map order gives the POST parameters condicao, limiteInicial
         * and tabela_noticia.
         */
        override fun doInBackground(vararg params: Unit?): String? {
            val arrayMap= LinkedHashMap<String,Any>()
            arrayMap["condicao"]="buscar"
            arrayMap["limiteInicial"]="0"
            arrayMap["tabela_noticia"]="xxcabas_noticias"

            return  ConexaoServidor.executaHttpPostParametros("https://www.servidor-app.example/app/config/noticias2018.php",arrayMap,fragmentN.get()!!.mcontext)

        }

        /**
         * The server helper returns "erro" or the no-connection message as text. Either one closes
         * the dialog and shows a warning; any other reply is treated as the JSON array.
         */
        override fun onPostExecute(resultadoServidor: String?) {
            super.onPostExecute(resultadoServidor)
            val mensagem:String="Você não está conectado à internet"

            if(resultadoServidor=="erro"||resultadoServidor=="Você não está conectado à internet"){

                val texto=if(resultadoServidor=="erro") fragmentN.get()!!.mcontext.resources.getString(R.string.Falha_na_conexão_com_o_servidor) else if(resultadoServidor==mensagem) fragmentN.get()!!.mcontext.resources.getString(R.string.Semconexaocomainternet)
                else ""
                if(fragmentN.get()!!.mDialog!=null){
                    fragmentN.get()!!.mDialog!!.dismiss()
                    fragmentN.get()!!.mDialog=null}
                AlertDialogSimples(fragmentN.get()!!.activity,fragmentN.get()!!.mcontext.resources.getString(R.string.Aviso),texto)
            }else
            {
                // refresh=true selects merge mode, and CarregarNoticias also dismisses the dialog.
                CarregarNoticias(fragmentN.get()!!,true).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, resultadoServidor)
            }
        }


    }

    /**
     * Next page: it shows the loading row, requests items starting at numNoticiasMostrar and
     * appends the result through CarregarNoticias.
     */
    class TarefaManipularBdNoticia(fragment: InicioFragmentCustomizavel) : AsyncTask<Unit, Unit,String>()
    {
        private val fragmentN = WeakReference<InicioFragmentCustomizavel>(fragment)


        override fun onPreExecute() {
            super.onPreExecute()

            fragmentN.get()!!.viewListaNoticias.findViewById<View>(R.id.loadItemsLayout_listView)!!.visibility = View.VISIBLE

        }

        override fun doInBackground(vararg params: Unit?): String? {
            val arrayMap= LinkedHashMap<String,Any>()
            arrayMap["condicao"]="buscar"
            // The offset is read on the pool thread when the request is built.
            arrayMap["limiteInicial"]=fragmentN.get()!!.numNoticiasMostrar
            arrayMap["tabela_noticia"]="xxcabas_noticias"
            return  ConexaoServidor.executaHttpPostParametros("https://www.servidor-app.example/app/config/noticias2018.php",arrayMap,fragmentN.get()!!.mcontext)

        }

        /**
         * Clears tarefa and tarefachamada so the next time the scroll reaches the end a new
         * request can start.
         */
        override fun onCancelled() {
            super.onCancelled()

            if(fragmentN.get()!!.tarefa!=null)
            {
                fragmentN.get()!!.tarefa=null
            }
            if(fragmentN.get()!!.tarefachamada)
            {
                fragmentN.get()!!.tarefachamada=false
            }

        }

        override fun onPostExecute(resultadoServidor: String?) {
            super.onPostExecute(resultadoServidor)

            // With no connection, the loading row stays on screen for 1200 ms before it is hidden.
            if(resultadoServidor=="Você não está conectado à internet")
            {
                Handler().postDelayed(object : Runnable{
                    override fun run() {

                        fragmentN.get()!!.viewListaNoticias.findViewById<View>(R.id.loadItemsLayout_listView)!!.visibility = View.GONE

                    }
                }, 1200)
            }
            else if(resultadoServidor=="erro")
            {
                val falha=fragmentN.get()!!.mcontext.resources.getString(R.string.Falha_na_conexão_com_o_servidor)
                AlertDialogSimples(fragmentN.get()!!.activity,fragmentN.get()!!.mcontext.resources.getString(R.string.Aviso), falha
                )

                fragmentN.get()!!.viewListaNoticias.findViewById<View>(R.id.loadItemsLayout_listView)!!.visibility = View.GONE
            }
            else
            {
                // refresh=false selects append mode; CarregarNoticias hides the loading row
                // itself.
                CarregarNoticias(fragmentN.get()!!,false).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, resultadoServidor)
            }
            // Runs after every branch and allows the next page request.
            fragmentN.get()!!.tarefa=null
            fragmentN.get()!!.tarefachamada=false
        }


    }

    /**
     * Parses the server's JSON array into Noticia objects on a pool thread and, on the main
     * thread, sorts them and adds them to the fragment. The refresh flag chooses between appending
     * rows and merging new ids in at the top.
     */
    class CarregarNoticias(fragment: InicioFragmentCustomizavel, refresh:Boolean) : AsyncTask<String, Unit, ArrayList<Noticia>>() {

        private var fragmentN = WeakReference<InicioFragmentCustomizavel>(fragment)
        private var refreshRef = WeakReference<Boolean>(refresh)

        override fun doInBackground(vararg params: String): ArrayList<Noticia>? {
            val aNoticias:ArrayList<Noticia> = ArrayList()

            try {
                // Every object needs id, titulo, texto, imagem, data and curtidas. When the
                // default locale's language does not contain "pt", titulo and texto come from
                // tituloEn and textoEn instead.
                val jsonArray = JSONArray(params[0])
                var a: JSONObject

                for (i in 0 until jsonArray.length()) {
                    a = jsonArray.getJSONObject(i)
                    val noticia=Noticia()
                    noticia.id=a.getString("id")
                    noticia.titulo=a.getString("titulo")
                    noticia.texto=a.getString("texto")
                    noticia.imagem=a.getString("imagem")
                    noticia.data=a.getString("data")
                    noticia.curtidas=a.getString("curtidas")

                    val language = Locale.getDefault().language
                    if (!language.contains("pt")) {
                        noticia.titulo=a.getString("tituloEn")
                        noticia.texto=a.getString("textoEn")
                    }

                    aNoticias.add(noticia)
                }

            } catch (e: Exception) {


                // Any exception (bad JSON or a missing key) ends parsing; the items parsed before
                // it are still returned, and the refresh dialog is closed.
                if(fragmentN.get()!!.mDialog!=null){
                    fragmentN.get()!!.mDialog!!.dismiss()
                    fragmentN.get()!!.mDialog=null
                }
            }

            return aNoticias
        }

        override fun onPostExecute(result: ArrayList<Noticia>?) {
            super.onPostExecute(result)
            // data must match "yyyy-MM-dd HH:mm:ss"; a value that does not parse leaves its date
            // null, and the !! below then throws NullPointerException.
            result!!.sortWith(object : Comparator<Noticia> {
                override fun compare(ob1: Noticia, ob2: Noticia): Int {
                    var date1: Date?=null
                    var date2: Date?=null
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

                    try {
                         date1 = dateFormat.parse(ob1.data)
                         date2 = dateFormat.parse(ob2.data)
                    }catch (e: ParseException) {
                        e.printStackTrace()
                    }

                    // Append mode sorts newest first. Refresh mode sorts oldest first because each
                    // new item is inserted at index 0: with A older than B, A is inserted, then B
                    // goes in front of it, so the newest ends on top.
                    if(!refreshRef.get()!!){
                        return date2!!.compareTo(date1!!)
                    }
                    else
                    {
                        return date1!!.compareTo(date2!!)
                    }
                }
            })

            if(!refreshRef.get()!!) {
                // In append mode the loading row is hidden before the rows are added.
                fragmentN.get()!!.viewListaNoticias.findViewById<View>(R.id.loadItemsLayout_listView).visibility = View.GONE

            }



                for (c in result!!) {
                    val linear = View.inflate(fragmentN.get()!!.mcontext, R.layout.inicio_listviewnoticias_item, null)
                    var naoexiste:Boolean=true

                    // Append mode adds a row and a list item for every parsed entry, with no id
                    // check.
                    if(!refreshRef.get()!!){
                         fragmentN.get()!!.viewListaNoticias.findViewById<LinearLayout>(R.id.linearlayout).addView(linear)
                        fragmentN.get()!!.listaNoticias!!.add(c)
                        fragmentN.get()!!.setarViewNoticiaItem(linear,c,fragmentN.get()!!.listaNoticias!!.indexOf(c))
                    }
                    else
                    {
                        // Refresh mode inserts only items whose id is not yet in listaNoticias; no
                        // row is built for them here, because the whole list is redrawn below.
                        for(n in fragmentN.get()!!.listaNoticias!!)
                        {
                           if(n.id==c.id)
                           {
                               naoexiste=false
                               break
                           }
                        }

                        if(naoexiste)
                        {
                            fragmentN.get()!!.listaNoticias!!.add(0,c)
                        }
                    }

                }


            if(refreshRef.get()!!)
            {
                // Redraws every row, so positions and like-button tags match the new order of the
                // list.
                fragmentN.get()!!.viewListaNoticias.findViewById<LinearLayout>(R.id.linearlayout).removeAllViews()

                for (noticia in fragmentN.get()!!.listaNoticias!!) {
                    val linear = View.inflate(fragmentN.get()!!.mcontext, R.layout.inicio_listviewnoticias_item, null)
                    fragmentN.get()!!.viewListaNoticias.findViewById<LinearLayout>(R.id.linearlayout).addView(linear)
                    //SETAR OS DADOS
                    fragmentN.get()!!.setarViewNoticiaItem(linear,noticia,fragmentN.get()!!.listaNoticias!!.indexOf(noticia))
                }
            }
            // The next page offset follows the list size, including items added by a refresh.
            fragmentN.get()!!.numNoticiasMostrar=fragmentN.get()!!.listaNoticias!!.size

            if(fragmentN.get()!!.mDialog!=null){
                fragmentN.get()!!.mDialog!!.dismiss()
                fragmentN.get()!!.mDialog=null}

        }
    }


    /**
     * Fills one news row and wires its like button. The image is drawn through a Picasso target
     * sized to the screen width minus 22 dp on each side; at a density that converts 22 dp to 66
     * px, a 1080 px screen gives 948 px. position must be the item's index in listaNoticias.
     */
    fun setarViewNoticiaItem(viewItem:View,noticia:Noticia,position: Int)
    {


                val width = ClasseApoio(mcontext).dipToPixels(22f)
                val displaywidth = mcontext.resources.displayMetrics.widthPixels
                val newWidth = (displaywidth - width * 2).toInt()

                if (noticia.imagem!!.length>0)
                {
                    Picasso.get().load(noticia.imagem).into(InicioFragmentCustomizavelImagemNoticiaTarget(viewItem,newWidth,noticia))
                }
                else
                {
                    // Without an image, the ImageView gets a height of 0 and is made invisible, so
                    // the row starts at the title.
                    val paramsImagem=viewItem.findViewById<ImageView>(R.id.ivNoticia).layoutParams
                    paramsImagem.width=viewItem.findViewById<ImageView>(R.id.ivNoticia).width
                    paramsImagem.height=0
                    viewItem.findViewById<ImageView>(R.id.ivNoticia).layoutParams=paramsImagem
                    viewItem.findViewById<ImageView>(R.id.ivNoticia).visibility=View.INVISIBLE
                }




        viewItem.findViewById<TextView>(R.id.tvTituloNoticia).text=noticia.titulo
        viewItem.findViewById<TextView>(R.id.tvNoticia).text=noticia.texto

        // An empty title or text gets a height of 0, so it takes up no space; titulo and texto
        // must not be null.
        if(noticia.titulo!!.length==0)
        {
            val paramsTitulo=viewItem.findViewById<TextView>(R.id.tvTituloNoticia).layoutParams as ViewGroup.MarginLayoutParams
            paramsTitulo.height=0
            viewItem.findViewById<TextView>(R.id.tvTituloNoticia).layoutParams=paramsTitulo
        }

        if(noticia.texto!!.length==0)
        {
            val paramsTexto=viewItem.findViewById<TextView>(R.id.tvNoticia).layoutParams as ViewGroup.MarginLayoutParams
            paramsTexto.height=0
            viewItem.findViewById<TextView>(R.id.tvNoticia).layoutParams=paramsTexto
        }
        // Counts longer than three characters are shortened by arredondarNumero4Digitos, and a
        // count of exactly "0" is replaced by the prompt string.
        viewItem.findViewById<TextView>(R.id.tvCurtidas).text=if(noticia.curtidas!!.length>3){ arredondarNumero4Digitos(noticia.curtidas!!) } else{ noticia.curtidas }
        viewItem.findViewById<TextView>(R.id.tvCurtidas).text=if(viewItem.findViewById<TextView>(R.id.tvCurtidas).text=="0") mcontext.getString(R.string.Sejaoprimeiroacurtir) else viewItem.findViewById<TextView>(R.id.tvCurtidas).text
        // The text color and the heart state both come from DBAdapter.noticiaEhFavorita for this
        // id.
        viewItem.findViewById<TextView>(R.id.tvCurtidas).setTextColor(if(datasource.noticiaEhFavorita(noticia.id!!)) Color.parseColor("#f15243") else Color.parseColor("#9b9b9b"))
        viewItem.findViewById<ImageButton>(R.id.btCoracao).isSelected=datasource.noticiaEhFavorita(noticia.id!!)
        // The tag keeps the position, so the click reads the current list item instead of the one
        // captured when the row was built.
        viewItem.findViewById<ConstraintLayout>(R.id.layoutBotaoCurtir).tag=position

        viewItem.findViewById<ConstraintLayout>(R.id.layoutBotaoCurtir).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {

                if (ConexaoInternet().isOnline(mcontext))
                {

                    val layoutCurtir = v as ConstraintLayout
                    // The button is made unclickable so repeated taps do not send a second
                    // request; the like task turns it back on.
                    layoutCurtir.isClickable = false
                    val noticiaClicada = listaNoticias!!.get(layoutCurtir.tag.toString().toInt())
                    // If the item is already a favorite the request is "descurtir", otherwise
                    // "curtir".
                    val operacao = if(datasource.noticiaEhFavorita(noticiaClicada.id!!)) "descurtir" else "curtir"
                    TarefaManipularBdNoticiaCurtir(mcontext, layoutCurtir,this@InicioFragmentCustomizavel).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, arrayOf(operacao,noticiaClicada.id!!))

                }
                                 else
                {
                    ConexaoInternet().mostrarAvisoSemInternet(mcontext,rootView.findViewById<ConstraintLayout>(R.id.layoutIFC))
                }
            }
        })

    }



    /**
     * Sends a like or unlike for one news item and then updates that row's heart, its count and
     * the cached news JSON.
     */
    inner class TarefaManipularBdNoticiaCurtir  (context: Context,layoutmaster: ConstraintLayout,fragment: InicioFragmentCustomizavel ): AsyncTask<Array<String>, Unit, Array<String?>?>()
    {
        private val contextN = WeakReference<Context>(context)
        private val layoutN = WeakReference<ConstraintLayout>(layoutmaster)
        private val fragN = WeakReference<InicioFragmentCustomizavel>(fragment)
        private lateinit var tvCurtida:TextView
        private lateinit var buttonCoracao:ImageButton

        /**
         * Walks the button layout and keeps the last TextView and the last ImageButton found. The
         * layout must contain one of each, or the lateinit fields stay unset.
         */
        init {
            for (view in getAllChildren(layoutN.get()!!)){
                if(view is TextView){tvCurtida=view}
                if(view is ImageButton){buttonCoracao=view}
            }
        }

        /**
         * params[0] holds the operation and the news id; the id is returned with the reply so
         * onPostExecute knows which item changed.
         */
        override fun doInBackground(vararg params: Array<String>?): Array<String?>? {

            val arrayMap= LinkedHashMap<String,String>()
            params[0]!![0].let{arrayMap.put("condicao",it)}
            params[0]!![1].let{arrayMap.put("id_noticia", it)}
            arrayMap.put("tabela_noticia","xxcabas_noticias")

            return  arrayOf(ConexaoServidor.executaHttpPostParametros("https://www.servidor-app.example/app/config/noticias2018.php",arrayMap,contextN.get()!!),params[0]!![1])
        }

        override fun onPostExecute(result: Array<String?>?) {
            super.onPostExecute(result)
            val resultadoServidor=result!![0]
            val idProcurado =result!![1]

            if(resultadoServidor!="erro"&&resultadoServidor!="Você não está conectado à internet")
            {

                // A reply containing "sucesso" carries the new count after that word:
                // "sucesso1234" gives "1234", which is shown as "1.2k".
                if(resultadoServidor!!.contains("sucesso"))
                {

                    val posicao = layoutN.get()!!.tag.toString().toInt()
                    // The Boolean returned by clicouNoticiaFavoritar becomes the heart's selected
                    // state, and the count color follows it.
                    buttonCoracao.isSelected=fragN.get()!!.datasource.clicouNoticiaFavoritar(idProcurado!!)
                    var valorCurtidas=resultadoServidor!!.replace("sucesso","")

                    if(valorCurtidas.length>3){valorCurtidas=fragN.get()!!.arredondarNumero4Digitos(valorCurtidas) }

                    tvCurtida.text=valorCurtidas
                    tvCurtida.text=if(tvCurtida.text=="0") mcontext.getString(R.string.Sejaoprimeiroacurtir) else tvCurtida.text
                    tvCurtida.setTextColor(if(buttonCoracao.isSelected) Color.parseColor("#f15243") else Color.parseColor("#9b9b9b"))

// Only positions up to 10 update the list item and the cached copy.
if(posicao<=10){
    val noticia=fragN.get()!!.listaNoticias!!.get(posicao)
    noticia.curtidas=resultadoServidor!!.replace("sucesso","")
    fragN.get()!!.listaNoticias!!.set(posicao,noticia)
    // The cached value is read as an array whose entries 0 and 2 are written back unchanged, while
    // entry 1 is replaced by the serialized list. Each cached object gets only id, imagem, titulo,
    // texto, curtidas and data.
    val atualNotificacoes=fragN.get()!!.datasource.buscarJson("Noticias")

val arrayNoticias=JSONArray()

    for (n in fragN.get()!!.listaNoticias!!)
    {

val json= JSONObject()
        json.put("id",n.id)
        json.put("imagem",n.imagem)
        json.put("titulo",n.titulo)
        json.put("texto",n.texto)
        json.put("curtidas",n.curtidas)
        json.put("data",n.data)


arrayNoticias.put(json)

    }

    fragN.get()!!.datasource.manipularJson(arrayOf(atualNotificacoes[0],arrayNoticias.toString(),atualNotificacoes[2]))
                }
                    // Re-enabled after a successful reply; the error branch below re-enables it
                    // too.
                    layoutN.get()!!.isClickable=true
                }


            }
            else
            {
                layoutN.get()!!.isClickable=true
            }
        }
    }


    /**
     * Returns every view under v. A leaf returns a list holding only itself, and an empty group
     * returns an empty list. For a group, the group is added ahead of each child's subtree, so a
     * group with two leaf children gives [group, child1, group, child2].
     */
    fun getAllChildren(v: View):  ArrayList<View>
    {
        if ( v !is ViewGroup)
        {
            val viewArrayList =  ArrayList<View>()
            viewArrayList.add(v)
            return viewArrayList
        }
        val result =  ArrayList<View>()

        for (i in 0 until v.childCount)
        {
            val child = v.getChildAt(i)

            val viewArrayList =  ArrayList<View>()
            viewArrayList.add(v)
            viewArrayList.addAll(getAllChildren(child))

            result.addAll(viewArrayList)
        }
        return result
    }




    /**
     * Builds "first digit.second digit" plus "k": "1234" gives "1.2k". The input needs at least
     * two characters, and the callers pass only counts longer than three.
     */
    fun arredondarNumero4Digitos(numero: String): String {
        var valor = numero[0].toString() + "."
        valor += numero[1].toString() + "k"
        return valor
    }


}
