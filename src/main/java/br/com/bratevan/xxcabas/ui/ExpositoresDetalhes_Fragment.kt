/*
 * Shows one exhibitor, read from the Parcelable argument "expo", and wires its email, phone,
 * website, favourite, notes and map actions. The map opens in a full-screen PopupWindow.
 * TarefaMapaBitmap downloads the floor-plan image from a URL found in MeuSingleton.listConteudo,
 * and on success setMapa installs the bubble handlers and scrolls to this exhibitor. Tapping
 * another stand's bubble pushes a new instance of this fragment and appends a FragsPrograma entry
 * (back-stack depth plus list index) to MeuSingleton.listaFrags. When the user comes back to that
 * depth, onResume reopens the popup. The host calls clicouBotaoVoltar so that Back closes an open
 * popup first.
 */
package br.com.bratevan.xxcabas.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Expositor
import br.com.bratevan.xxcabas.bean.FragsPrograma
import br.com.bratevan.xxcabas.interfaces.AlertDialogSimples
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.interfaces.VerificaColor
import br.com.bratevan.xxcabas.model.DBAdapter
import br.com.bratevan.xxcabas.model.ImageMap
import br.com.bratevan.xxcabas.model.MeuSingleton

import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.Picasso

import java.io.IOException
import java.lang.ref.WeakReference
import java.net.SocketTimeoutException
import java.net.URL

class ExpositoresDetalhes_Fragment : Fragment(), View.OnClickListener{

    private lateinit var rootView: View
    private lateinit var mcontext: Context
    private lateinit var container: ViewGroup
    private lateinit var aP: AtividadePrincipal

    /**
     * Root view of the map popup, set by abrirPopupMapa. The download task and setMapa both look
     * up views inside it, so it must exist before either runs.
     */
    var customViewMapa: View? = null
    /**
     * Holds the popup only while it is shown. Every dismiss path sets it back to null, which is
     * what clicouBotaoVoltar relies on.
     */
    var mPopupWindow: PopupWindow? = null
    var expositor: Expositor? = null
    /**
     * Written by abrirPopupMapa before the download task starts, and read by doInBackground on a
     * worker thread.
     */
    var strUrlMap: String? = null
    var datasource: DBAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.expositordetalhes_fragment, container, false)
        setHasOptionsMenu(true)
        // Throws if the fragment is inflated without a parent container.
        this.container = container!!

        mcontext = activity!!.applicationContext
        datasource = DBAdapter(mcontext)
        aP = activity as AtividadePrincipal
        // Hides the drawer's hamburger indicator while this detail screen is shown.
        aP.mDrawerToggle!!.drawerIndicatorEnabled = false
        aP.title = mcontext.resources.getString(R.string.Expositores)

        // The field is only assigned when the argument exists, yet the analytics call below
        // dereferences it with !!, so callers must always pass "expo".
        if (arguments!!.getParcelable<Parcelable>("expo") != null) {
            expositor = arguments!!.getParcelable("expo")
        }

        FirebaseAnalytics.getInstance(mcontext).setCurrentScreen(activity as AtividadePrincipal, mcontext.getString(R.string.Expositores) + ": " + expositor!!.empresa, "atividadeprincipal")

        setInfosDoExpositor()

        return rootView
    }

    override fun onResume() {
        super.onResume()

        // Restores a map popup that was open when the user left through a bubble tap. Example: the
        // map is opened at back-stack depth 2, so "2" is recorded. The new detail fragment sits at
        // depth 3, and after Back this fragment resumes at depth 2, matches the entry and reopens
        // the popup.
        if (MeuSingleton.instance.listaFrags != null) {
            val fragmentManager = activity!!.supportFragmentManager
            // Only the newest entry is checked, so nested map jumps unwind one level per return.
            val fragsPrograma = MeuSingleton.instance.listaFrags!!.last()

            if (fragsPrograma.numeroPosicaoFrag == fragmentManager.backStackEntryCount.toString()) {
                // numeroPosicaoObj is an index into listExpositoresTotais stored as text; it must
                // still be valid for that list.
                val expo = MeuSingleton.instance.listExpositoresTotais!![fragsPrograma.numeroPosicaoObj!!.toInt()]
                abrirPopupMapa(expo)
                MeuSingleton.instance.listaFrags!!.remove(fragsPrograma)
            }

            // Nulling the emptied list makes the outer check skip all later resumes.
            if (MeuSingleton.instance.listaFrags!!.size == 0) {
                MeuSingleton.instance.listaFrags = null
            }
        }
    }

    /**
     * Returns false when this press was used up by closing the popup, and true when the caller
     * should handle Back normally.
     */
    fun clicouBotaoVoltar(): Boolean {
        if (mPopupWindow != null) {
            if (mPopupWindow!!.isShowing) {
                mPopupWindow!!.dismiss()
                mPopupWindow = null
                return false
            }
        }

        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        // Removes every item so that no activity menu entries appear here. The
        // setHasOptionsMenu(true) call in onCreateView is what makes this callback run.
        menu!!.clear()
    }

    private fun setInfosDoExpositor() {
        val expositor: Expositor? = expositor
        var itensVisiveis: Int

        // Picasso is skipped only when logotipo equals the empty string.
        if (expositor?.logotipo != "") {
            Picasso.get().load(expositor?.logotipo).into(rootView.findViewById<ImageView>(R.id.ivLogo))
        }

        rootView.findViewById<TextView>(R.id.tvEmpresa)?.text = expositor?.empresa
        var text: String = mcontext.resources.getString(R.string.Estande_) + " " + expositor?.estande
        rootView.findViewById<TextView>(R.id.tvEstande)?.text = text

        rootView.findViewById<TextView>(R.id.tvPerfil)?.text = expositor?.perfil
        // Each text field read with !! must be non-null. An empty string hides its row, while null
        // throws.
        rootView.findViewById<TextView>(R.id.tvPerfil)?.visibility = if (expositor!!.perfil!!.length > 0) View.VISIBLE else View.GONE

        rootView.findViewById<TextView>(R.id.tvContato)?.text = expositor?.nomeContato
        rootView.findViewById<LinearLayout>(R.id.layoutContato)?.visibility = if (expositor!!.nomeContato!!.length > 0) View.VISIBLE else View.GONE
        // itensVisiveis counts the visible contact, email, phone, site and location rows. Example:
        // only contact and email filled gives 2, so the separator view11 stays visible; 0 hides
        // it.
        itensVisiveis = if (rootView.findViewById<LinearLayout>(R.id.layoutContato)?.visibility == View.VISIBLE) 1 else 0

        rootView.findViewById<TextView>(R.id.tvEmail)?.text = expositor?.emailContato
        rootView.findViewById<RelativeLayout>(R.id.layoutEmail)?.visibility = if (expositor!!.emailContato!!.length > 0) View.VISIBLE else View.GONE
        rootView.findViewById<RelativeLayout>(R.id.layoutEmail)?.setOnClickListener(this)
        itensVisiveis += if (rootView.findViewById<RelativeLayout>(R.id.layoutEmail)?.visibility == View.VISIBLE) 1 else 0

        rootView.findViewById<TextView>(R.id.tvtelefone)?.text = expositor?.telefoneContato
        rootView.findViewById<RelativeLayout>(R.id.layoutTelefone)?.visibility = if (expositor!!.telefoneContato!!.length > 0) View.VISIBLE else View.GONE
        rootView.findViewById<RelativeLayout>(R.id.layoutTelefone)?.setOnClickListener(this)
        itensVisiveis += if (rootView.findViewById<RelativeLayout>(R.id.layoutTelefone)?.visibility == View.VISIBLE) 1 else 0

        rootView.findViewById<TextView>(R.id.tvsite)?.text = expositor?.siteContato
        rootView.findViewById<RelativeLayout>(R.id.layoutSite)?.visibility = if (expositor!!.siteContato!!.length > 0) View.VISIBLE else View.GONE
        rootView.findViewById<RelativeLayout>(R.id.layoutSite)?.setOnClickListener(this)
        itensVisiveis += if (rootView.findViewById<RelativeLayout>(R.id.layoutSite)?.visibility == View.VISIBLE) 1 else 0

        rootView.findViewById<TextView>(R.id.tvLocalizacao)?.text = expositor?.localizacao
        rootView.findViewById<LinearLayout>(R.id.layoutLocalizacao)?.visibility = if (expositor!!.localizacao!!.length > 0) View.VISIBLE else View.GONE
        itensVisiveis += if (rootView.findViewById<LinearLayout>(R.id.layoutLocalizacao)?.visibility == View.VISIBLE) 1 else 0

        rootView.findViewById<View>(R.id.view11)?.visibility = if (itensVisiveis > 0) View.VISIBLE else View.GONE
        // The initial favourite state comes from the database, not from the Parcelable.
        rootView.findViewById<ImageButton>(R.id.btlembrar)?.isSelected = datasource!!.expositorEhFavorito(expositor!!.id!!)
        rootView.findViewById<ImageButton>(R.id.btlembrar)?.setOnClickListener(this)
        // The map button appears only when coordenadas is non-empty.
        rootView.findViewById<ImageButton>(R.id.btmapa)?.visibility = if (expositor.coordenadas!!.length > 0) View.VISIBLE else View.GONE
        rootView.findViewById<ImageButton>(R.id.btmapa)?.setOnClickListener(this)
        rootView.findViewById<ImageButton>(R.id.btnotas)?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Every ImageButton first gets the shared click styling from ClasseApoio; then the when
        // block dispatches by comparing v with each looked-up view.
        if (v is ImageButton) {
            val classeApoio = ClasseApoio(context)
            classeApoio.customizarCliqueDoBotao(v)
        }

        when (v) {
            rootView.findViewById<ImageView>(R.id.btEmail),
            rootView.findViewById<RelativeLayout>(R.id.layoutEmail) -> {
                val classeApoio = ClasseApoio(context)
                classeApoio.mandarEmailIntent(expositor!!.emailContato!!)
            }
            rootView.findViewById<RelativeLayout>(R.id.layoutSite) -> {
                val bundle = Bundle()
                bundle.putString("url", expositor!!.siteContato)
                bundle.putString("controladora", aP.title.toString())

                val fragAtual = Web_Fragment()
                fragAtual.arguments = bundle

                val fragmentManager = activity!!.supportFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()
                // The web page is added on top rather than replacing this fragment, so this view
                // stays alive underneath. The notes branch below uses replace instead.
                fragmentTransaction.add(R.id.frame_container, fragAtual, "webview")
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.commit()
            }
            rootView.findViewById<RelativeLayout>(R.id.layoutTelefone) -> {
                // Strips whitespace, plus signs, parentheses and hyphens before the tel: prefix.
                // Example: "(11) 9876-5432" becomes "tel:1198765432".
                val tel = "tel:" + expositor!!.telefoneContato!!.replace("[\\s+()-]".toRegex(), "")
                // From Marshmallow on, CALL_PHONE is a runtime permission, so the call goes
                // through checkPermissions; older versions dial at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissions(tel, Manifest.permission.CALL_PHONE)
                } else {
                    ClasseApoio(context).fazerLigacao(tel)
                }
            }
            rootView.findViewById<ImageButton>(R.id.btlembrar) -> {
                // The selected state is flipped in place instead of being re-read from
                // expositorEhFavorito.
                rootView.findViewById<ImageButton>(R.id.btlembrar)?.isSelected = !rootView.findViewById<ImageButton>(R.id.btlembrar).isSelected
                datasource!!.clicouExpositorFavoritar(expositor!!.id!!)
            }
            rootView.findViewById<ImageButton>(R.id.btnotas) -> {
                val notafrag = Notas_fragment()
                val bnotas = Bundle()
                bnotas.putParcelable("expo", expositor)
                notafrag.arguments = bnotas
                val fragmentManager = activity!!.supportFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.replace(R.id.frame_container, notafrag)
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.commit()
            }
            rootView.findViewById<ImageButton>(R.id.btmapa) -> {
                abrirPopupMapa(expositor!!)
            }
        }

    }

    /**
     * Builds and shows the popup, dims the window behind it, wires the close button, then starts
     * the plan download. The image loads only if listConteudo holds an entry whose tela is "PL";
     * otherwise the popup stays without a plan.
     */
    private fun abrirPopupMapa(expo: Expositor) {
        customViewMapa = View.inflate(mcontext, R.layout.expositordetalhes_popupmapa, null)
        mPopupWindow = PopupWindow(customViewMapa, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)

        mPopupWindow!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#B3000000")))
        mPopupWindow!!.showAtLocation(rootView.findViewById<ConstraintLayout>(R.id.layoutMaster), Gravity.CENTER, 0, 0)

        val container: View
        // The view whose layoutParams are WindowManager.LayoutParams sits one level higher above
        // API 22 than on older versions. Casting the wrong level would throw ClassCastException.
        if (Build.VERSION.SDK_INT > 22) {
            container = mPopupWindow!!.contentView.parent.parent as View
        } else {
            container = mPopupWindow!!.contentView.parent as View
        }
        val wm = mcontext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val p = container.layoutParams as WindowManager.LayoutParams
        // The assignment leaves FLAG_DIM_BEHIND as the only flag. updateViewLayout then applies
        // the new params to the already-shown window.
        p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND

        // Dim the background
        p.dimAmount = 0.3f
        wm.updateViewLayout(container, p)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPopupWindow!!.elevation = 5.0f
        }

        customViewMapa!!.findViewById<Button>(R.id.btnX).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mPopupWindow!!.dismiss()
                mPopupWindow = null
            }
        })

        if (MeuSingleton.instance.listConteudo != null && MeuSingleton.instance.listConteudo!!.size > 0) {
            // Iterates a copy, so changes to the shared list during the loop do not break
            // iteration. Only the first "PL" entry is used.
            for (conteudo in ArrayList(MeuSingleton.instance.listConteudo!!)) {
                if (conteudo.tela == "PL") {
                    strUrlMap = conteudo.imagemAd

                    // The thread-pool executor runs this download in parallel instead of queuing
                    // it behind other AsyncTasks on the serial default. The one-element array
                    // carries expo through to onPostExecute.
                    TarefaMapaBitmap(this, mcontext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arrayOf(expo))
                    break
                }
            }
        }

    }

    /**
     * Runs only after a bitmap was set on ivMapa, because it wires bubble clicks and scrolls the
     * image.
     */
    private fun setMapa(expo: Expositor) {
        customViewMapa!!.findViewById<ImageMap>(R.id.ivMapa).addOnImageMapClickedHandler(object : ImageMap.OnImageMapClickedHandler {
            override fun onImageMapClicked(id: Int, imageMap: ImageMap) {
                customViewMapa!!.findViewById<ImageMap>(R.id.ivMapa).showBubble(id)
            }

            override fun onBubbleClicked(areaID: Int) {
                // A bubble's area id is matched against exhibitor ids held as strings. The first
                // match records where to return, closes the popup and opens that exhibitor's
                // details.
                if (MeuSingleton.instance.listExpositoresTotais != null && MeuSingleton.instance.listExpositoresTotais!!.size > 0) {
                    for (expositor in ArrayList(MeuSingleton.instance.listExpositoresTotais!!)) {
                        if (expositor.id == areaID.toString()) {
                            val fragmentManager = activity!!.supportFragmentManager
                            val frags = FragsPrograma()
                            frags.numeroPosicaoFrag = fragmentManager.backStackEntryCount.toString()
                            // Stores the index of the exhibitor whose map is showing, so that
                            // onResume can reopen the popup for it.
                            frags.numeroPosicaoObj = MeuSingleton.instance.listExpositoresTotais!!.indexOf(expo).toString()
                            val listFrags = ArrayList<FragsPrograma>()

                            if (MeuSingleton.instance.listaFrags != null) {
                                // Existing entries are copied into a new list before appending, so
                                // earlier returns stay queued.
                                listFrags.addAll(MeuSingleton.instance.listaFrags!!)
                            }

                            listFrags.add(frags)
                            MeuSingleton.instance.listaFrags = listFrags
                            mPopupWindow!!.dismiss()
                            mPopupWindow = null

                            val fragment = ExpositoresDetalhes_Fragment()
                            val bundle = Bundle()
                            bundle.putParcelable("expo", expositor)
                            fragment.arguments = bundle

                            val fragmentTransaction = activity!!.supportFragmentManager.beginTransaction()
                            fragmentTransaction.replace(R.id.frame_container, fragment)
                            fragmentTransaction.addToBackStack(null)
                            fragmentTransaction.commit()
                            break
                        }
                    }
                }
            }
        })

        customViewMapa!!.findViewById<LinearLayout>(R.id.layoutExpMapa).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                // The listener unregisters itself on its first call, so the centring below runs
                // once, after the popup has been laid out.
                customViewMapa!!.findViewById<LinearLayout>(R.id.layoutExpMapa).viewTreeObserver.removeOnGlobalLayoutListener(this)
                val x = customViewMapa!!.findViewById<LinearLayout>(R.id.layoutExpMapa).width
                val y = customViewMapa!!.findViewById<LinearLayout>(R.id.layoutExpMapa).height

                // centro must hold two comma-separated integers. Both are negated and passed to
                // moveTo swapped: the first becomes the top offset, the second the left offset.
                // Example: "120,340" calls moveTo(-120, -340).
                val xy = expositor!!.centro!!.split(",")
                val scrollLeft = xy[1].toInt() * -1
                val scrollTop = xy[0].toInt() * -1

                // Scale and scroll are reset before moving, so moveTo starts from the origin
                // instead of the previous position.
                customViewMapa!!.findViewById<ImageMap>(R.id.ivMapa).originalScale()
                customViewMapa!!.findViewById<ImageMap>(R.id.ivMapa).mScrollLeft = 0
                customViewMapa!!.findViewById<ImageMap>(R.id.ivMapa).mScrollTop = 0
                customViewMapa!!.findViewById<ImageMap>(R.id.ivMapa).moveTo(scrollTop, scrollLeft)

                customViewMapa!!.findViewById<ImageMap>(R.id.ivMapa).showBubble(expo.id!!.toInt())
            }

        })

    }

    /**
     * Loads the plan bitmap off the main thread. onPreExecute shows a loading text and hides the
     * map; doInBackground fetches and decodes the image; onPostExecute shows either an error text
     * or the image, then hands control to setMapa. The fragment and context are held weakly, but
     * each callback dereferences them with !!.
     */
    class TarefaMapaBitmap(fragment: ExpositoresDetalhes_Fragment, context: Context) : AsyncTask<Array<Expositor>, Void, Bitmap?>() {

        private val contextRef: WeakReference<Context>
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask makes values set in the
         * background step visible to the post step.
         */
        private var expositores: Array<Expositor>? = null
        private val fragmentRef: WeakReference<ExpositoresDetalhes_Fragment>

        init {
            this.contextRef = WeakReference(context)
            this.fragmentRef = WeakReference(fragment)
        }

        override fun onPreExecute() {
            super.onPreExecute()

            fragmentRef.get()!!.customViewMapa!!.findViewById<TextView>(R.id.tvPicasso).apply {
                typeface = ResourcesCompat.getFont(contextRef.get()!!, R.font.latolight)
                setTextColor(VerificaColor().getColor(contextRef.get()!!, R.color.corFundo))
                text = contextRef.get()!!.resources.getString(R.string.Carregandoplanta___)
            }

            fragmentRef.get()!!.customViewMapa!!.findViewById<ImageMap>(R.id.ivMapa).visibility = View.GONE
        }

        override fun doInBackground(vararg params: Array<Expositor>): Bitmap? {
            expositores = params[0]
            try {
                val urlConnection = URL(fragmentRef.get()!!.strUrlMap).openConnection()
                // The connect timeout is 2000 ms and each read may wait up to 1000 ms, so slow
                // servers end in the null result path.
                urlConnection.connectTimeout = 2000
                urlConnection.readTimeout = 1000

                urlConnection.connect()

                // decodeStream returns null for data it cannot decode, and that null also leads to
                // the error message.
                return BitmapFactory.decodeStream(urlConnection.getInputStream())

            } catch (e: SocketTimeoutException) {
                e.printStackTrace()
                return null
            } catch (e: IOException) {
                e.printStackTrace()
                return null
            }
        }

        override fun onPostExecute(result: Bitmap?) {
            super.onPostExecute(result)

            if (result == null) {
                fragmentRef.get()!!.customViewMapa!!.findViewById<TextView>(R.id.tvPicasso).apply {
                    typeface = ResourcesCompat.getFont(contextRef.get()!!, R.font.latolight)
                    setTextColor(VerificaColor().getColor(contextRef.get()!!, R.color.corFundo))
                    text = contextRef.get()!!.resources.getString(R.string.Erronodownloaddaimagem_Verifiquesuaconexãocomainternet_)
                }

                fragmentRef.get()!!.customViewMapa!!.findViewById<ImageMap>(R.id.ivMapa).visibility = View.GONE
            } else {
                fragmentRef.get()!!.customViewMapa!!.findViewById<ImageMap>(R.id.ivMapa).setImageBitmap(result)
                fragmentRef.get()!!.customViewMapa!!.findViewById<ImageMap>(R.id.ivMapa).visibility = View.VISIBLE
                // setMapa gets the exhibitor passed to execute, which is the one the popup was
                // opened for.
                fragmentRef.get()!!.setMapa(expositores!![0])
            }
        }
    }

    /**
     * All listed permissions must be granted; one denial makes the combined flag false. If any is
     * missing, the request uses code 101 and the call continues in onRequestPermissionsResult.
     */
    private fun checkPermissions(telefone: String, vararg permissionsId: String) {
        var permissions = true
        for (p in permissionsId) {
            permissions = permissions && ContextCompat.checkSelfPermission(activity!!, p) == PackageManager.PERMISSION_GRANTED
        }
        if (!permissions) {
            requestPermissions(permissionsId, 101)
        } else {
            ClasseApoio(context).fazerLigacao(telefone)
        }
    }

    override fun onRequestPermissionsResult(callbackId: Int, permissions: Array<String>, grantResults: IntArray) {
        // An empty result array, as after a cancelled request, does nothing. Only the first result
        // is checked, and the request code is not examined.
        if (grantResults.size != 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ClasseApoio(context).fazerLigacao("tel:" + expositor!!.telefoneContato!!)
            } else {
                AlertDialogSimples(activity, resources.getString(R.string.Alerta), resources.getString(R.string.O_aplicativo_não_tem_permissão_para_fazer_ligação_))
            }
        }
    }

}
