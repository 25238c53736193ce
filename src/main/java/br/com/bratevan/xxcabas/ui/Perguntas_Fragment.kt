/*
 * Shows the questions posted for one Programa and lets the user send a new one. onCreateView reads
 * the Programa from the arguments and starts a TarefaBdPerguntas fetch. That task posts to the
 * server off the main thread. In onPostExecute it either reports an error, or parses the returned
 * JSON into Pergunta objects for setPerguntas, which rebuilds one box per question, or, after a
 * send, closes the popup and fetches again. popupEnviarPergunta opens a full-screen PopupWindow
 * whose send button runs the same task with the typed text, and mPopupWindow is shared with
 * clicouBotaoVoltar, which closes it.
 */
package br.com.bratevan.xxcabas.ui

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Pergunta
import br.com.bratevan.xxcabas.bean.Programa
import br.com.bratevan.xxcabas.interfaces.AlertDialogSimples
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.interfaces.VerificaDrawable
import br.com.bratevan.xxcabas.model.ConexaoInternet
import br.com.bratevan.xxcabas.model.ConexaoServidor
import br.com.bratevan.xxcabas.model.DBAdapter
import br.com.bratevan.xxcabas.model.LineEditText
import br.com.bratevan.xxcabas.model.MeuSingleton

import cn.gavinliu.android.lib.shapedimageview.ShapedImageView

import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

import dmax.dialog.SpotsDialog

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Locale

import org.json.JSONArray

class Perguntas_Fragment : android.support.v4.app.Fragment() {
    lateinit var mcontext: Context
    lateinit var rootView : View
    /**
     * Host activity, cast so the fragment can reach its drawer toggle and title.
     */
    private var aP: AtividadePrincipal? = null
    /**
     * Holds the ask popup while it is open; btX and clicouBotaoVoltar dismiss it and set it back
     * to null.
     */
    private var mPopupWindow: PopupWindow? = null
    private var customViewPerguntar: View? = null
    /**
     * Taken from the "programa" argument; every TarefaBdPerguntas start dereferences it with !!,
     * so it must be set before any request.
     */
    var programa: Programa? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.perguntas_fragment, container, false)
        setHasOptionsMenu(true)
        mcontext = activity!!
        aP = activity as AtividadePrincipal?
        aP!!.mDrawerToggle!!.setDrawerIndicatorEnabled(false)
        aP!!.title = mcontext.resources.getString(R.string.PerguntasRespostas)
        val firebaseAnalytics = FirebaseAnalytics.getInstance(mcontext)
        firebaseAnalytics.setCurrentScreen(activity as AtividadePrincipal, aP!!.title.toString(), "atividadeprincipal")
        // If the argument is absent, programa stays null and the !! on the next line throws.
        if (arguments!!.getParcelable<Parcelable>("programa") != null){programa = arguments!!.getParcelable("programa")}
        // First load: an empty question text makes the task ask for "buscar", and primeiraReq true
        // keeps the progress dialog hidden and sends errors to tvPrimeiraRequisicao instead of an
        // alert.
        TarefaBdPerguntas(this,programa!!,"",true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        val drawable = ContextCompat.getDrawable(mcontext, R.drawable.borda_arredondada_25) as LayerDrawable
        // Only the layer with id shape is recolored, so the other layers of the rounded border
        // keep their look.
        val shape = drawable.findDrawableByLayerId(R.id.shape) as GradientDrawable
        val color = Color.parseColor("#f15243")// red color
        shape.setColor(color)
        val btEnviar = rootView.findViewById<Button>(R.id.btEnviarPergunta)
        btEnviar.background = drawable
        rootView.findViewById<Button>(R.id.btEnviarPergunta).setOnClickListener {
            popupEnviarPergunta()
        }
        return rootView
    }

    /**
     * Clears the container before adding, so each call replaces the list rather than appending. An
     * empty list still hides the loading text and shows the send button.
     */
    fun setPerguntas(lista : ArrayList<Pergunta>){
        val ll = rootView.findViewById<LinearLayout>(R.id.linearLayout)
        ll.removeAllViews()
        for (p in lista){
            setBoxPergunta(p)
        }
        rootView.findViewById<TextView>(R.id.tvPrimeiraRequisicao).visibility = View.GONE
        rootView.findViewById<Button>(R.id.btEnviarPergunta).visibility = View.VISIBLE
    }

    /**
     * Appends one inflated question box to the container; setPerguntas clears the container before
     * calling this in a loop.
     */
    private fun setBoxPergunta(pergunta : Pergunta){
        val boxView = View.inflate(mcontext,R.layout.boxdapergunta,null)
        rootView.findViewById<LinearLayout>(R.id.linearLayout).addView(boxView)
        var cor = ""
        // The avatar color comes from the user in MeuSingleton whose id equals id_visitante.
        // Without a match cor stays empty, and Color.parseColor rejects that, so every question's
        // author must be in that list.
        for (u in MeuSingleton.instance.listaUsuarios){
            if (u.id == pergunta.id_visitante){
                cor = u.corLabel!!
                break
            }
        }
        // mutate() gives this box its own drawable state, so coloring one avatar does not recolor
        // the others built from the same resource.
        val drawable = ContextCompat.getDrawable(mcontext, R.drawable.borda_arredondada_azul_50)!!.mutate() as LayerDrawable
        val shape = drawable.findDrawableByLayerId(R.id.shape) as GradientDrawable
        val color = Color.parseColor(cor)
        shape.setColor(color)
        val tvIniciaisNome = boxView.findViewById<TextView>(R.id.tvIniciaisNome)
        tvIniciaisNome.background = drawable
        val nomeCompleto = pergunta.nomeUsuario
        val nomeTrim = nomeCompleto!!.trim()
        // Initials use the first letter of the first and last words, e.g. "Ana Maria Souza" gives
        // "AS" and "Ana" alone gives "A". A blank name leaves an empty first word, where first()
        // throws.
        val palavras = nomeTrim.split(" ")
        val siglas: String
        if (palavras.size > 1){
            siglas = palavras[0].first().toString() + palavras.last().first().toString()
        }
        else{
            siglas = palavras[0].first().toString()
        }
        tvIniciaisNome.text = siglas
        // A pending load for this ImageView is cancelled before a new one starts, and the photo
        // bypasses the memory cache.
        Picasso.get().cancelRequest(boxView.findViewById<ShapedImageView>(R.id.ivfoto))
        if (pergunta.fotoUsuario!!.isNotEmpty()){
            boxView.findViewById<ShapedImageView>(R.id.ivfoto).visibility = View.VISIBLE
            Picasso.get().load(pergunta.fotoUsuario).memoryPolicy(MemoryPolicy.NO_CACHE).into(boxView.findViewById<ShapedImageView>(R.id.ivfoto))
        }
        else{
            boxView.findViewById<ShapedImageView>(R.id.ivfoto).visibility = View.INVISIBLE
        }
        // The second load supersedes the first through cancelRequest and shows foto_padrao while
        // loading; an empty fotoUsuario gets foto_padrao set directly on the hidden view.
        Picasso.get().cancelRequest(boxView.findViewById<ShapedImageView>(R.id.ivfoto))
        if (pergunta.fotoUsuario!!.isNotEmpty()){
            Picasso.get().load(pergunta.fotoUsuario).memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(VerificaDrawable().getDrawable(this.context, R.drawable.foto_padrao)).into(boxView.findViewById<ShapedImageView>(R.id.ivfoto))
        }
        else{
            boxView.findViewById<ShapedImageView>(R.id.ivfoto).setImageDrawable(VerificaDrawable().getDrawable(this.context, R.drawable.foto_padrao))
        }
        boxView.findViewById<TextView>(R.id.tvpergunta).text = pergunta.pergunta
        boxView.findViewById<TextView>(R.id.tvnome).text = pergunta.nomeUsuario
        val lang = Locale.getDefault().language
        val padrao : String
        // Portuguese locales get day before month; any other language gets month before day.
        if (lang.contains("pt")){
            padrao = "dd/MM/yyyy HH:mm"
        }
        else{
            padrao = "MM/dd/yyyy HH:mm"
        }
        // pergunta.data must match yyyy-MM-dd HH:mm:ss, or parse throws ParseException and the box
        // is left without a date.
        val sdfOriginal = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val sdfNovo = SimpleDateFormat(padrao, Locale.getDefault())
        val novaData = sdfOriginal.parse(pergunta.data)
        boxView.findViewById<TextView>(R.id.tvdata).text = sdfNovo.format(novaData)
    }

    /**
     * Returns false when a showing popup was just closed, and true when no popup was showing.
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

    private fun popupEnviarPergunta() {

        customViewPerguntar = View.inflate(mcontext, R.layout.programadetalhes_popupfazerpergunta, null)
        // The popup fills the screen, and its translucent black background covers the list behind
        // it.
        mPopupWindow = PopupWindow(customViewPerguntar, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val cor = "#B3000000"
        mPopupWindow!!.setBackgroundDrawable(ColorDrawable(Color.parseColor(cor)))
        mPopupWindow!!.showAtLocation(rootView.findViewById<ConstraintLayout>(R.id.layoutPF), Gravity.CENTER, 0, 0)

        //borrando toda tela
        val container: View
        // The view that holds the popup's WindowManager.LayoutParams sits two parents above the
        // content view on API levels above 22 and one parent above it otherwise.
        container = if (Build.VERSION.SDK_INT > 22) {
            mPopupWindow!!.contentView.parent.parent as View
        } else {
            mPopupWindow!!.contentView.parent as View
        }
        val wm = mcontext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val p = container.layoutParams as WindowManager.LayoutParams
        // Assigning flags replaces the popup window's existing flags with FLAG_DIM_BEHIND alone,
        // and dimAmount 0.3 darkens the activity behind by 30 percent.
        p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        p.dimAmount = 0.3f
        wm.updateViewLayout(container, p)
        if (Build.VERSION.SDK_INT >= 21) {
            mPopupWindow!!.elevation = 5.0f
        }
        //fim borrando toda tela

        val etPergunta = customViewPerguntar!!.findViewById<LineEditText>(R.id.etPergunta)
        // The watcher keeps the send button enabled only while the question text is non-empty.
        etPergunta.addTextChangedListener(GenericTextWatcher());
        customViewPerguntar!!.findViewById<Button>(R.id.btX).setOnClickListener {
            mPopupWindow!!.dismiss()
            mPopupWindow = null
        }
        val btEnviarPergunta2 = customViewPerguntar!!.findViewById<Button>(R.id.btEnviarPergunta2)
        btEnviarPergunta2.setOnClickListener {
            // Non-empty text makes the task send "inserir"; primeiraReq false shows the blocking
            // progress dialog and reports failures in alert dialogs.
            TarefaBdPerguntas(this, programa!!, etPergunta.text.toString(), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }

        //ajustando constraint
        val rel1 = customViewPerguntar!!.findViewById<RelativeLayout>(R.id.rel1)
        val relParams= rel1.layoutParams as ConstraintLayout.LayoutParams
        // Sets 60dp top and 80dp bottom margins when the popup opens; the layout listener below
        // restores these values whenever the keyboard closes.
        relParams.setMargins(relParams.leftMargin, ClasseApoio(mcontext).dipToPixels(60f).toInt(), relParams.rightMargin, ClasseApoio(mcontext).dipToPixels(80f).toInt())
        rel1.layoutParams = relParams

        // teclado visível: remove as margens e esconde rel2
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            rootView.getWindowVisibleDisplayFrame(r)
            val heightDiff = rootView.getRootView().getHeight() - r.bottom
            if (heightDiff > rootView.getRootView().getHeight() * 0.15) {
                relParams.setMargins(relParams.leftMargin, 0, relParams.rightMargin, 0)
                customViewPerguntar!!.findViewById<RelativeLayout>(R.id.rel2).visibility = View.GONE
            }
            else {
                relParams.setMargins(relParams.leftMargin, ClasseApoio(mcontext).dipToPixels(60f).toInt(), relParams.rightMargin, ClasseApoio(mcontext).dipToPixels(80f).toInt())
                customViewPerguntar!!.findViewById<RelativeLayout>(R.id.rel2).visibility = View.VISIBLE
            }
            customViewPerguntar!!.findViewById<RelativeLayout>(R.id.rel1).layoutParams = relParams

        }
    }

    /**
     * Only onTextChanged acts; the other two callbacks are required by TextWatcher and do nothing.
     */
    private inner class GenericTextWatcher : TextWatcher {

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            customViewPerguntar!!.findViewById<Button>(R.id.btEnviarPergunta2).isEnabled = charSequence.isNotEmpty()
        }

        override fun afterTextChanged(editable: Editable) {
        }
    }

    /**
     * Nested, not inner, so it holds the fragment only through a WeakReference. Each get()!! still
     * assumes the fragment is alive when the callback runs. One instance handles both fetching,
     * when pergunta is empty, and sending.
     */
    class TarefaBdPerguntas(fragment: Perguntas_Fragment, programa : Programa, private val pergunta : String, primeiraReq : Boolean) : AsyncTask<Void, Void, String>() {
        private val fragmentRef = WeakReference(fragment)
        private val programaRef = WeakReference(programa)
        private val perguntaRef = WeakReference(pergunta)
        private val primeiraReqRef = WeakReference(primeiraReq)
        /**
         * Created only for requests where primeiraReq is false, so a first load shows no progress
         * dialog.
         */
        private var mDialog: AlertDialog? = null

        override fun onPreExecute() {
            super.onPreExecute()
            val fragment = fragmentRef.get()!!
            val mcontext = fragment.mcontext
            if (mDialog==null) {
                if (!primeiraReqRef.get()!!) {
                    val mensagem = mcontext.resources.getString(R.string.Enviando___)
                    mDialog = SpotsDialog(fragment.activity, mensagem, R.style.CustomSpotsDialog)
                    mDialog!!.setCanceledOnTouchOutside(false)
                    mDialog!!.setCancelable(false)
                    mDialog!!.show()
                }
            }
        }

        override fun doInBackground(vararg params: Void): String {//URL do webservice
            //Variáveis---------------------------------------------------------------------------------
            val parametrosPost = LinkedHashMap<String, String>()
            parametrosPost["atividade_id"] = programaRef.get()!!.id!!
            parametrosPost["tabelaperguntas"] = "xxcabas_perguntas"
            parametrosPost["tabelavisitantes"] = "xxcabas_visitantes"

            // Non-empty text sends condicao "inserir" with the logged-in user's id from the local
            // DB; the user row must exist or the !! throws. Otherwise condicao is "buscar".
            if (perguntaRef.get()!!.isNotEmpty()){
                val fragment = fragmentRef.get()!!
                val mcontext = fragment.mcontext
                val db = DBAdapter(mcontext)
                val usuarioDB = db.buscarUsuario(ClasseApoio(mcontext).idDeLogin())
                parametrosPost["condicao"] = "inserir"
                parametrosPost["usuario_id"] = usuarioDB!!.id!!
                parametrosPost["pergunta"] = perguntaRef.get()!!
            }
            else{
                parametrosPost["condicao"] = "buscar"
            }
            // The response body is returned as a string, and onPostExecute matches it against
            // exact messages before treating anything else as a JSON list.
            return ConexaoServidor.executaHttpPostParametros("https://www.servidor-app.example/app/config/perguntas2018.php", parametrosPost, fragmentRef.get()!!.mcontext)
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            val fragment = fragmentRef.get()!!
            val mcontext = fragment.mcontext
            when (result) {
                "Você não está conectado à internet" -> {
                    // The dialog only exists for non-first requests, so both checks are needed
                    // before dismissing it.
                    if (mDialog!=null) {
                        if (!primeiraReqRef.get()!!) {
                            mDialog!!.dismiss()
                            mDialog = null
                        }
                    }
                    // A first load shows the failure text in place; later requests show an alert
                    // dialog instead.
                    if (primeiraReqRef.get()!!){
                        fragment.rootView.findViewById<TextView>(R.id.tvPrimeiraRequisicao).text = mcontext.resources.getString(R.string.Falhanocarregamentodedados_Tentenovamente_)
                    }
                    else {
                        val titulo = mcontext.resources.getString(R.string.Semacessoàinternet)
                        val mensagem = mcontext.resources.getString(R.string.Verifiquesuaconexãocomainternet_)
                        AlertDialogSimples(fragment.activity, titulo, mensagem)
                    }
                }
                "erro" -> {
                    if (mDialog!=null) {
                        if (!primeiraReqRef.get()!!) {
                            mDialog!!.dismiss()
                            mDialog = null
                        }
                    }
                    if (primeiraReqRef.get()!!){
                        fragment.rootView.findViewById<TextView>(R.id.tvPrimeiraRequisicao).text = mcontext.resources.getString(R.string.Falhanocarregamentodedados_Tentenovamente_)
                    }
                    else {
                        val titulo = mcontext.resources.getString(R.string.Aviso)
                        val mensagem = mcontext.resources.getString(R.string.Falhanaconexãocomoservidor_Tentenovamente_)
                        AlertDialogSimples(fragment.activity, titulo, mensagem)
                    }
                }
                "pergunta enviada" -> {
                    // After a send, the popup and progress dialog close and a fresh "buscar" runs
                    // with primeiraReq false, so the progress dialog appears again during that
                    // refetch.
                    fragment.mPopupWindow!!.dismiss()
                    if (mDialog!=null) {
                        mDialog!!.dismiss()
                        mDialog = null
                    }
                    TarefaBdPerguntas(fragment,fragment.programa!!,"",false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                }
                else ->{
                    val perguntas = ArrayList<Pergunta>()
                    // A parse failure is caught and ignored, so the rows read before it are still
                    // shown, and a non-JSON result yields an empty list.
                    try {
                        val jArray = JSONArray(result)
                        val nLinhas = jArray.length()
                        for (i in 0 until nLinhas) {
                            val json = jArray.getJSONObject(i)
                            val novaPergunta = Pergunta()
                            novaPergunta.pergunta = json.getString("pergunta")
                            novaPergunta.nomeUsuario = json.getString("nome")
                            novaPergunta.fotoUsuario = json.getString("foto")
                            novaPergunta.id_atividade = json.getString("atividade_id")
                            novaPergunta.data = json.getString("horario")
                            novaPergunta.status = json.getString("status")
                            novaPergunta.id_visitante = json.getString("usuario_id")
                            perguntas.add(novaPergunta)
                        }
                    }
                    catch (e: java.lang.Exception) {

                    }
                    if (mDialog!=null) {
                        if (!primeiraReqRef.get()!!) {
                            mDialog!!.dismiss()
                            mDialog = null
                        }
                    }
                    // Newest first: comparing p2 to p1 reverses the order, and horario strings in
                    // yyyy-MM-dd HH:mm:ss sort lexically in time order.
                    perguntas.sortWith(Comparator { p1, p2 -> p2.data!!.compareTo(p1.data!!) })
                    fragment.setPerguntas(perguntas)
                }
            }
        }
    }

    /**
     * Hides every menu item except the one at index 10, so the menu shown depends on the host
     * menu's item order.
     */
    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        val menuSize = menu!!.size()
        for (i in 0 until menuSize) {
            when (i){
                10 -> {}
                else -> {
                    val item = menu.getItem(i)
                    item.isVisible = false
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item!!.itemId

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_atualizar) {
            val conexao = ConexaoInternet()
            // Without a connection, only a notice is shown and no request starts.
            if (conexao.isOnline(mcontext)){
                ClasseApoio(mcontext).mostrarAvisoAtualizando(rootView.findViewById(R.id.layoutPF))
                // A refresh runs as a first load again, so it shows no progress dialog and reports
                // failures in tvPrimeiraRequisicao.
                TarefaBdPerguntas(this,programa!!,"",true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
            else{
                conexao.mostrarAvisoSemInternet(mcontext,rootView.findViewById<ConstraintLayout>(R.id.layoutPF))
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
