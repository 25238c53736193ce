/*
 * Shows the details screen for one schedule entry, which arrives as a Programa under "prg" in the
 * arguments. When "subativ" is true the entry is a sub-session; otherwise it is a main session.
 * onCreateView builds the speaker list and the sub-session list from MeuSingleton's full schedule.
 * setarTela then stacks section views (header, rating, speakers, sub-sessions, briefing) into one
 * vertical LinearLayout. Nested AsyncTasks fetch or send likes, ratings and questions, reach the
 * fragment through WeakReferences, and on completion write back into its fields and views such as
 * listaPerguntas, listaBtStars and viewAvaliacao. The reminder button toggles a local favorite and
 * mirrors it as an event in the device calendar, asking for calendar permission when it is
 * missing.
 */
package br.com.bratevan.xxcabas.ui

import android.Manifest
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.CalendarContract
import android.support.constraint.ConstraintLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.FragsPrograma
import br.com.bratevan.xxcabas.bean.Pergunta
import br.com.bratevan.xxcabas.bean.Programa
import br.com.bratevan.xxcabas.interfaces.AlertDialogSimples
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.interfaces.FormatarConstantesIdioma
import br.com.bratevan.xxcabas.interfaces.ListViewCustom
import br.com.bratevan.xxcabas.interfaces.VerificaDrawable
import br.com.bratevan.xxcabas.model.ConexaoInternet
import br.com.bratevan.xxcabas.model.ConexaoServidor
import br.com.bratevan.xxcabas.model.DBAdapter
import br.com.bratevan.xxcabas.model.LineEditText
import br.com.bratevan.xxcabas.model.MeuSingleton
import br.com.bratevan.xxcabas.model.PalestrantesAdapter
import br.com.bratevan.xxcabas.model.ProgramaAdapter
import cn.gavinliu.android.lib.shapedimageview.ShapedImageView
import com.github.chrisbanes.photoview.PhotoView
import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import dmax.dialog.SpotsDialog
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TimeZone
import nl.psdcompany.duonavigationdrawer.widgets.DuoDrawerToggle
import org.json.JSONArray
import org.json.JSONObject

/*FRAGMENTO DA TELA DE DETALHES QUE APRESENTA CARD COM DESCRIÇÃO E PERGUNTAS COM ESPAÇO PARA ENVIO DE NOVAS PERGUNTAS*/
class ProgramaDetalhes_Fragment : Fragment(), View.OnClickListener {
    lateinit var rootView: View
    /**
     * Host activity cast to AtividadePrincipal; the drawer toggle and title are set through it, so
     * this fragment only works inside that activity.
     */
    lateinit var aP: AtividadePrincipal
    private lateinit var datasource: DBAdapter
    private var viewSemPerguntas: ConstraintLayout? = null
    private var viewComPerguntas: ConstraintLayout? = null
    private lateinit var linearLayoutVertical: LinearLayout
    /**
     * Filled by TarefaBdPerguntas from the server reply and read by setViewComPerguntas; it stays
     * null until the first question fetch finishes.
     */
    var listaPerguntas: ArrayList<Pergunta>? = null
    /**
     * The five star buttons of the rating block in order 1 to 5, built by setViewAvaliacao;
     * TarefaBdAvaliacao walks this list to light up a stored rating.
     */
    var listaBtStars: ArrayList<ImageButton>? = null
    /**
     * Content view of the question popup; GenericTextWatcher and the keyboard layout listener look
     * up buttons and panels inside it, so it must be set before either of them fires.
     */
    private var customViewPerguntar: View? = null
    lateinit var programa: Programa
    /**
     * Holds every entry that shares titulo, horario, dia and sala with programa, deduplicated by
     * id, with the main lecture moved to the last slot; the favorite logic in onClick depends on
     * that last position.
     */
    var listSubPalestras = ArrayList<Programa>()//Usada p/ aparecer as subpalestras e conteudo tb
    /**
     * Speakers shown in the speaker block, ordered with presidents first, then moderators, then
     * the rest by idpales.
     */
    private var listaPalesProgramaTab= ArrayList<Programa>()
    /**
     * Subset of listSubPalestras whose subtitulo differs from titulo; when it is non-empty,
     * temSubpalestra becomes true.
     */
    private var listSubPalestrasSimples = ArrayList<Programa>()//Usada p/ verificar se tem sub palestra
    /**
     * Image address of the room, taken from the first listConteudo entry whose titulo equals
     * programa.sala; when it stays empty, the map button is hidden.
     */
    private lateinit var strImgSalaBd: String //imagem da sala para mapa
    /**
     * True when the current main session has at least one real sub-session; it controls whether
     * the sub-session list is drawn and whether the action buttons are hidden.
     */
    var temSubpalestra = false
    var estaNaSubpalestra = false
    var mcontext: Context? = null
    private var viewAvaliacao: ConstraintLayout? = null
    // Popups
    private var mPopupWindowPerg: PopupWindow? = null // layout de envio de pergunta
    private var mPopupWindowPales: PopupWindow? = null
    private var mPopupWindowMapaSala: PopupWindow? = null
    /**
     * Remembers "adicionar evento" or "remover evento" so onRequestPermissionsResult can replay
     * the same calendar action once access is granted.
     */
    private var acaoCalendarioRequerida: String? = null
    /**
     * Event bounds in epoch milliseconds; criarOuRemoverEventoCalendario writes them before
     * criarUriEvento reads them.
     */
    private var startTime: Long = 0
    private var endTime: Long = 0

    /**
     * Builds the lists that setarTela and onClick depend on, renders the sections, and then wires
     * the four action buttons; the lists must be filled before setarTela runs.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.programadetalhes_fragment, container, false)

        setHasOptionsMenu(true)//Força o onCreateOptionsMenu ser chamado
        // The activity is kept as mcontext and dereferenced with !! throughout, so the fragment
        // must be attached whenever these methods or task callbacks run.
        mcontext = this.activity!!
        aP = this.activity as AtividadePrincipal
        val drawerToggle: DuoDrawerToggle? = aP.mDrawerToggle
        drawerToggle!!.isDrawerIndicatorEnabled = false
        aP.setTitle(mcontext!!.resources.getString(R.string.Programação))
        datasource = DBAdapter(mcontext!!)
        linearLayoutVertical = rootView.findViewById(R.id.linearVertical)
        // Sub-session screens are opened with "subativ" set to true by the sub-session list below;
        // every other entry point leaves it false.
        if (arguments!!.getBoolean("subativ", false)){//Veio do click de uma subpalestra
            estaNaSubpalestra = true
        }
        // programa is lateinit, so if "prg" is missing the first later access to it throws.
        if(arguments!!.getParcelable<Programa>("prg")!=null) {
            programa = arguments!!.getParcelable<Programa>("prg")
        }
        //Coleta os palestrantes do mesmo subtitulo (ou do mesmo id) para mostrar em uma lista
        listaPalesProgramaTab = ArrayList()
        var listTemporaria = ArrayList<String>()//Usada para verificar se a palestra jah foi para a listaPalesProgramaTab
        // Only entries with a non-empty nome count as speakers. Entries sharing programa's
        // subtitulo are filtered by the sub/main rule below. Any other entry is kept only when its
        // id equals programa's id.
        for (p in MeuSingleton.instance.listProgramacaoTotal) {
            if (p.nome!!.length > 0) {
                // An entry whose subtitulo is empty or differs from programa's falls through to
                // the id check below instead.
                if (((p.subtitulo!!.length > 0) && (p.subtitulo == programa.subtitulo))){
                    //Na subpalestra pega os de subtitulo diferente do titulo; na palestra principal, os de subtitulo igual ao titulo
                    if ((estaNaSubpalestra && p.subtitulo!=p.titulo) && !listTemporaria.contains(p.nome)){
                        listTemporaria.add(p.nome!!)
                        listaPalesProgramaTab.add(p)
                    }else if (!estaNaSubpalestra && p.subtitulo==p.titulo && !listTemporaria.contains(p.nome)){
                        listTemporaria.add(p.nome!!)
                        listaPalesProgramaTab.add(p)
                    }
                }else if (p.id==programa.id){//Há programas que não tem subtitulo (Moderador, Presidente,..)
                    listaPalesProgramaTab.add(p)
                }
            }
        }
        if(!listaPalesProgramaTab.isEmpty()){
            //Colocar moderador e presidente no inicio da lista
            listaPalesProgramaTab.sortWith<Programa>(Comparator<Programa> { p1, p2 -> compareValues(p1.idpales, p2.idpales) })
            var listaModerador = ArrayList<Programa>()
            for (p in listaPalesProgramaTab){
                if (p.tipopales=="Moderador"){listaModerador.add(p) }}
            listaModerador.sortWith(Comparator<Programa> { p1, p2 -> compareValues(p1.idpales, p2.idpales) })
            // Inserting each element at index 0 reverses the order, so iterating the sorted group
            // reversed keeps ascending idpales at the front. Example: moderators with idpales 2
            // and 4 are inserted as 4 and then 2, giving 2, 4, then the others.
            for(pales in listaModerador.reversed()) {//reversed ---> mantem a ordem ao inserir no inicio
                listaPalesProgramaTab.remove(pales)
                listaPalesProgramaTab.add(0,pales)
            }
            // Presidents are moved after moderators, so they end up ahead of them. Example: [A 1,
            // B 2 Moderador, C 3 Presidente, D 4 Moderador] becomes B, D, A, C after moderators,
            // then C, B, D, A.
            var listaPresidente = ArrayList<Programa>()
            for (p in listaPalesProgramaTab){if (p.tipopales=="Presidente") {listaPresidente.add(p) }}
            listaPresidente.sortWith(Comparator<Programa> { p1, p2 -> compareValues(p1.idpales, p2.idpales) })
            for(pales in listaPresidente.reversed()) {//reversed ---> mantem a ordem ao inserir no inicio
                listaPalesProgramaTab.remove(pales)
                listaPalesProgramaTab.add(0,pales)
            }
        }
        //Coleta as Subpalestras para exibição
        if (programa.subtitulo!!.length > 0){
            // Runs only when programa has a subtitulo. It gathers every entry with the same
            // titulo, horario, dia and sala, deduplicated by id, and reuses listTemporaria to
            // track ids instead of names.
            listSubPalestras = ArrayList()
            listSubPalestrasSimples = ArrayList()
            listTemporaria = ArrayList<String>()
            for (pro in MeuSingleton.instance.listProgramacaoTotal){
                if ((pro.titulo == programa.titulo) && (pro.horario == programa.horario) && (pro.dia == programa.dia)
                        &&(pro.sala == programa.sala) && !listTemporaria.contains(pro.id)){
                    listSubPalestras.add(pro)
                    listTemporaria.add(pro.id!!)
                    // An entry whose subtitulo equals titulo is the main lecture itself, so it
                    // goes only into listSubPalestras and not into the simple list.
                    if (pro.subtitulo!=pro.titulo) {listSubPalestrasSimples.add(pro)}
                }
            }
            if(listSubPalestrasSimples.size>0) {temSubpalestra = true
            }else{temSubpalestra = false}
            //Colocar a palestra principal (subtitulo igual ao titulo) no final da lista
            var pp: Programa? = null
            // Finds the main lecture (subtitulo equal to titulo) and moves it to the end, where
            // onClick reads it with size - 1.
            for (pro in listSubPalestras){if (pro.titulo==pro.subtitulo){pp=pro;break}}
            listSubPalestras.remove(pp!!)
            listSubPalestras.add(pp)
        }
        // setarTela reads listaPalesProgramaTab, temSubpalestra and listSubPalestrasSimples, so it
        // must come after both collection passes.
        setarTela()
        //Layout dos botões fica com a altura do botão lembrar
        val onGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            // Runs at the first layout pass, when btlembrar has a measured height, and gives the
            // whole button row that height.
            override fun onGlobalLayout() {
                val btn = rootView.findViewById<ImageButton>(R.id.btlembrar)
                val h = btn.height
                val layoutBotoes = rootView.findViewById<LinearLayout>(R.id.layoutbotoes)
                val layoutParams = layoutBotoes.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.height = h
                layoutBotoes.layoutParams = layoutParams
                // Removing itself keeps the listener from running again on every later layout
                // pass.
                layoutBotoes.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }
        val layoutBotoes = rootView.findViewById<LinearLayout>(R.id.layoutbotoes)
        layoutBotoes.viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
        //Se a palestra tiver subpalestras, exibir os botões somente ao entrar nas mesmas
        if (temSubpalestra && !estaNaSubpalestra){
            // On a main session that has sub-sessions, the reminder, map, question and notes
            // buttons stay hidden; they show only on each sub-session's own screen.
            layoutBotoes.visibility = View.GONE
        }
        val btn = rootView.findViewById<ImageButton>(R.id.btlembrar)
        // Reflects the favorite state stored in the local database before any click.
        btn.isSelected = datasource.atividadeEhFavorita(programa.id!!)
        (rootView.findViewById(R.id.btlembrar) as ImageButton).setOnClickListener(this)
        (rootView.findViewById(R.id.btmapa) as ImageButton).setOnClickListener(this)
        (rootView.findViewById(R.id.btperguntar) as ImageButton).setOnClickListener(this)
        (rootView.findViewById(R.id.btnotas) as ImageButton).setOnClickListener(this)
        //Imagem da sala para o mapa
        strImgSalaBd = ""
        // Stops at the first content item whose titulo matches the room name.
        for (cont in MeuSingleton.instance.listConteudo) {
            if (programa.sala == cont.titulo) {
                strImgSalaBd = cont.imagemAd!!;break
            }
        }
        val btMapa = rootView.findViewById<ImageButton>(R.id.btmapa)
        // The map button appears only when a room image was found above.
        btMapa.visibility = if (strImgSalaBd.length != 0) View.VISIBLE else View.GONE
        return rootView
    }

    /**
     * Handles the four action buttons by comparing the clicked view with each button looked up by
     * id. For btlembrar it toggles the favorite, keeps the main lecture's favorite consistent with
     * its sub-sessions, and then mirrors the result in the calendar.
     */
    override fun onClick(v: View?) {

        if (v == rootView.findViewById(R.id.btlembrar) as ImageButton) {
            // State before the toggle; it is needed below to tell whether the user just unmarked
            // this entry.
            val xmarcada = v!!.isSelected
            datasource!!.clicouAtividadeFavoritar(programa!!.id!!)
            v.isSelected = datasource!!.atividadeEhFavorita(programa!!.id!!)

            // Checks whether any real sub-session of the group is still a favorite after this
            // click.
            var encontrouMarcacaoSub = false
            if (listSubPalestrasSimples != null) {
                for (palestra in listSubPalestrasSimples!!) {
                    if (datasource!!.atividadeEhFavorita(palestra.id!!)) {
                        encontrouMarcacaoSub = true
                    }
                }

                // When any sub-session is a favorite, the main lecture (last in listSubPalestras)
                // is marked too if it is not already.
                if (encontrouMarcacaoSub && temSubpalestra) {
                    if (!datasource!!.atividadeEhFavorita(listSubPalestras!![listSubPalestras!!.size - 1].id!!)) {
                        datasource!!.clicouAtividadeFavoritar(listSubPalestras!![listSubPalestras!!.size - 1].id!!)
                    }
                } else if (temSubpalestra && !encontrouMarcacaoSub && xmarcada) {
                    // No sub-session is a favorite any more and this entry was just unmarked, so
                    // the main lecture's favorite is toggled once more.
                    datasource!!.clicouAtividadeFavoritar(listSubPalestras!![listSubPalestras!!.size - 1].id!!)
                }
            }

            // The calendar follows the button's new state: an unselected button removes the event
            // and a selected one adds it.
            if (!v.isSelected) {
                //Remover evento
                criarOuRemoverEventoCalendario("remover evento")
            } else {
                //Adicionar evento
                criarOuRemoverEventoCalendario("adicionar evento")
            }
        }
        if (v == view!!.findViewById(R.id.btperguntar) as ImageButton) {
            val bundle = Bundle()
            // Perguntas_Fragment receives the entry under the key "programa", while Notas_fragment
            // below receives it under "prg".
            bundle.putParcelable("programa", programa!!)
            val fragment2 = Perguntas_Fragment()
            fragment2.arguments = bundle
            val transaction = activity!!.supportFragmentManager.beginTransaction()
            transaction.replace(R.id.frame_container, fragment2)
            // Adding the transaction to the back stack lets Back return to this details screen.
            transaction.addToBackStack(null)
            transaction.commit()
        }
        if (v == view!!.findViewById(R.id.btnotas) as ImageButton) {
            val bundle = Bundle()
            bundle.putParcelable("prg", programa)
            val fragment = Notas_fragment()
            fragment.arguments = bundle
            val transaction = activity!!.supportFragmentManager.beginTransaction()
            transaction.replace(R.id.frame_container, fragment)
            transaction.addToBackStack(null)
            transaction.commit()
        }
        if (v == view!!.findViewById(R.id.btmapa) as ImageButton) {
            popupMapaSala()
        }

    }

    /**
     * Opens a full-screen popup that shows the room image in a zoomable PhotoView over a dimmed
     * backdrop; the close button dismisses it and clears the reference.
     */
    private fun popupMapaSala() {

        val view: View? = View.inflate(mcontext!!, R.layout.programadetalhes_popupmapa, null)

        mPopupWindowMapaSala = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        mPopupWindowMapaSala!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#B32e3951")))
        mPopupWindowMapaSala!!.showAtLocation(rootView.findViewById(R.id.layoutmaster) as RelativeLayout, Gravity.CENTER, 0, 0)

        if (Build.VERSION.SDK_INT >= 21) {
            mPopupWindowMapaSala!!.setElevation(5.0f)
        }

        /* escurece o fundo atrás do popup */

        val container: View?
        if (Build.VERSION.SDK_INT > 22) {
            // From API 23 the popup wraps its content in one more view, so the window root is the
            // grandparent; on older versions it is the parent. Its layout params are WindowManager
            // params that can be updated.
            container = mPopupWindowMapaSala!!.getContentView().getParent().getParent() as View
        } else {
            container = mPopupWindowMapaSala!!.getContentView().getParent() as View
        }
        val wm = mcontext!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // add flag
        val p = container.getLayoutParams() as WindowManager.LayoutParams
        p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        // dimAmount 0.3 darkens the activity window behind the popup through FLAG_DIM_BEHIND.
        p.dimAmount = 0.3f
        wm.updateViewLayout(container, p)

        val buttonClose = view!!.findViewById(R.id.btnXmapa) as Button
        buttonClose.setOnClickListener(View.OnClickListener { mPopupWindowMapaSala!!.dismiss(); mPopupWindowMapaSala = null })

        val photoView = view.findViewById(R.id.photo_view) as PhotoView
        // Picasso loads strImgSalaBd asynchronously into the PhotoView, which supplies pinch zoom.
        Picasso.get().load(strImgSalaBd).into(photoView)
    }

    /**
     * Reports the screen name to Firebase Analytics each time the screen resumes. Sub-sessions get
     * "Programação: titulo - subtitulo" and main sessions get "Programação: titulo".
     */
    override fun onResume() {
        super.onResume()

        val NOMETELA: String
        if (estaNaSubpalestra) {
            NOMETELA = mcontext!!.resources
                .getString(R.string.Programação) + ": " + programa!!.titulo + " - " + programa!!.subtitulo!!
        } else {
            NOMETELA = mcontext!!.resources.getString(R.string.Programação) + ": " + programa!!.titulo
        }
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(mcontext!!)
        /* Indica ao Firebase o nome da tela */
        mFirebaseAnalytics.setCurrentScreen(
            activity as AtividadePrincipal, NOMETELA,
            "atividadeprincipal"
        )
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        // Clearing the menu on every prepare means this screen shows no options-menu items.
        menu!!.clear()
    }

    /**
     * Back-button hook: it returns false when it consumed the press by closing the speaker or
     * question popup, and true when the host may navigate back. Only one popup is closed per
     * press, the speaker popup first.
     */
    fun clicouBotaoVoltar(): Boolean {
        MeuSingleton.instance.chamouActionSend = false
        if (mPopupWindowPales != null && mPopupWindowPales!!.isShowing) {
            mPopupWindowPales!!.dismiss()
            mPopupWindowPales = null
            return false
        }

        if (mPopupWindowPerg != null && mPopupWindowPerg!!.isShowing) {
            mPopupWindowPerg!!.dismiss()
            mPopupWindowPerg = null
            return false
        } else {
            return true
        }
    }

    /**
     * Rebuilds every section in a fixed order: header, optional rating block, speakers,
     * sub-session list and briefing. The question block is inserted later at index 2 by the
     * question task. It clears the container first, so it can be run again.
     */
    private fun setarTela() {

        linearLayoutVertical!!.removeAllViews()  //retira itens desnecessários
        if (!estaNaSubpalestra) {
            // >>> informações: principais >> subativ? (DESTINO)
            setViewInformacoes()
        } else {
            // >>> informações: subativ >> nada (DESTINO)
            setViewInformacoesSubatividades()
        }

        //verifica se a atividade já aconteceu para exibir o botão de avaliação
        val horDate = Calendar.getInstance(TimeZone.getDefault())
        // Builds the session start from dia, the HH:mm prefix of horario (or of subhorario on a
        // sub-session) and the month in the first two characters of mesAno; the year is set from
        // the literal below.
        val diaInt = Integer.parseInt(programa!!.dia!!)
        val minute: Int
        val hour: Int
        if (estaNaSubpalestra) {
            hour = Integer.parseInt(programa!!.subhorario!!.substring(0, 2))
            minute = Integer.parseInt(programa!!.subhorario!!.substring(3, 5))
        } else {
            hour = Integer.parseInt(programa!!.horario!!.substring(0, 2))
            minute = Integer.parseInt(programa!!.horario!!.substring(3, 5))
        }
        val month = Integer.parseInt(programa!!.mesAno!!.substring(0, 2))
        val progDate = Calendar.getInstance(TimeZone.getDefault())
        progDate.set(Calendar.HOUR_OF_DAY, hour)
        // The moment used is one minute before the start. Example: horario "14:00 15:30" gives
        // 13:59, so the rating block appears from 13:59 on.
        progDate.set(Calendar.MINUTE, minute - 1)
        progDate.set(Calendar.YEAR, 2018)
        progDate.set(Calendar.MONTH, month - 1)
        progDate.set(Calendar.DAY_OF_MONTH, diaInt)

        val dataAgora = horDate.time

        // A main session with no subhorario gets the rating block, plus the question button and a
        // question fetch when its pergunta field is set. Before the start time neither appears.
        if (dataAgora.after(progDate.time) && programa!!.subhorario!!.isEmpty()) {  //trata avaliaçoes da atividade em si
            // avaliar e baixar certificado
            if (programa!!.pergunta!!.isNotEmpty()) { //se tem campo pergunta, exibe icone e busca no BD
                if (!ConexaoInternet().isOnline(mcontext!!)) {
                    ConexaoInternet().mostrarAvisoSemInternet(mcontext!!, rootView.findViewById<View>(R.id.layoutmaster) as RelativeLayout)
                } else {
                    (rootView.findViewById<View>(R.id.btperguntar) as ImageButton).visibility = View.VISIBLE
                    // The task fills listaPerguntas and then inserts a question block. Its
                    // callback runs after setarTela returns, so the header and the rating block
                    // already sit at indexes 0 and 1.
                    TarefaBdPerguntas(this, programa!!, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                }
            } else {
                (rootView.findViewById<View>(R.id.btperguntar) as ImageButton).visibility = View.GONE
            }
            setViewAvaliacao()
        } else if (dataAgora.after(progDate.time) && programa!!.subhorario!!.isNotEmpty() && estaNaSubpalestra) { //trata avaliaçoes da sub-atividade em si
            // On a sub-session the question fetch depends only on pergunta; the button's
            // visibility is left as the layout defines it.
            if (programa!!.pergunta!!.isNotEmpty()) { //se tem campo pergunta, busca no BD
                if (!ConexaoInternet().isOnline(mcontext!!)) {
                    ConexaoInternet().mostrarAvisoSemInternet(mcontext!!, rootView.findViewById<View>(R.id.layoutmaster) as RelativeLayout)
                } else {
                    TarefaBdPerguntas(this, programa!!, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                }
            }
            setViewAvaliacao()
        }
        // The speaker block is drawn only when at least one speaker was collected in onCreateView.
        if (!listaPalesProgramaTab!!.isEmpty()) {
            setViewPalestrantes()
        }
        if (temSubpalestra && !estaNaSubpalestra) {  //trata sub-atividades das palestras
            // The sub-session list is shown only on a main session that has sub-sessions, not on a
            // sub-session screen.
            val layoutSubAtividades = View.inflate(mcontext!!, R.layout.programadetalhes_subpalestras, null)
            linearLayoutVertical!!.addView(layoutSubAtividades)
            // Sorting compares subhorario as strings, which matches time order for zero-padded
            // HH:mm values such as "09:00" before "10:15".
            listSubPalestrasSimples!!.sortWith(Comparator { p1, p2 -> p1.subhorario!!.compareTo(p2.subhorario!!) })
            val subAtvAdaptador = ProgramaAdapter(mcontext!!, listSubPalestrasSimples!!, true, false, false)
            subAtvAdaptador.setListener(object : ProgramaAdapter.ProgramaAdapterDelegate {
                override fun clicouBotaoCurtidas(imageButton: ImageButton, idatividade: String, layoutCurtida: ConstraintLayout) {
                    subAtvAdaptador.liberarBotaoCurtir()
                    if (ConexaoInternet().isOnline(mcontext!!)) {
                        layoutCurtida.isEnabled = false
                        val adicionaisCurtir = AdicionaisCurtir()
                        adicionaisCurtir.condicao = if (imageButton.isSelected) "descurtir" else "curtir"
                        adicionaisCurtir.idatividade = idatividade
                        adicionaisCurtir.idusuario = mcontext!!.getSharedPreferences("UsuarioInfo", Context.MODE_PRIVATE).getString("idLogin", "")
                        // The like task gets a null fragment here, so it updates the row's heart
                        // and count but not programa.curtidas.
                        TarefaManipularBdCurtir(mcontext!!, layoutCurtida, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, adicionaisCurtir)
                    } else {
                        ConexaoInternet().mostrarAvisoSemInternet(mcontext!!, rootView.findViewById<RelativeLayout>(R.id.layoutmaster))
                    }
                }

                override fun filtrou(lista: ArrayList<Programa>) {}
            })
            layoutSubAtividades.findViewById<ListViewCustom>(R.id.listviewSubAtv).adapter = subAtvAdaptador
            layoutSubAtividades.findViewById<ListViewCustom>(R.id.listviewSubAtv).isFocusable = false
            layoutSubAtividades.findViewById<ListViewCustom>(R.id.listviewSubAtv).onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id1: Long) {

                    // Opening a sub-session pushes a new details fragment with "subativ" set,
                    // which switches that screen to the sub-session header and logic.
                    val args = Bundle()
                    args.putParcelable("prg", listSubPalestrasSimples!![position])
                    args.putBoolean("subativ", true)
                    val fragment = ProgramaDetalhes_Fragment()
                    fragment.arguments = args
                    val fragmentManager = activity!!.supportFragmentManager
                    val transaction = fragmentManager.beginTransaction()
                    transaction.replace(R.id.frame_container, fragment)
                    transaction.addToBackStack(null)
                    transaction.commit()
                }
            }
        }
        // The briefing section is added last and only when the entry has briefing text.
        if (programa!!.briefing!!.isNotEmpty()) {
            setViewBriefing()
        }
    }

    /**
     * Header for a sub-session screen: main title, sub-title, sub-session time, room, date and a
     * color bar. Room icon and text are hidden when sala is empty.
     */
    private fun setViewInformacoesSubatividades() {
        val viewInfosSub = View.inflate(mcontext!!, R.layout.programadetalhes_informacoes_subativ, null) as ConstraintLayout

        linearLayoutVertical!!.addView(viewInfosSub)  //cabeçalho da program atividade, dados fixos

        viewInfosSub.findViewById<TextView>(R.id.tvtituloprincipal).text = programa!!.titulo      //titulo
        viewInfosSub.findViewById<TextView>(R.id.tvTituloSub).text = programa!!.subtitulo!!  //tema/tipo
        // Times are stored space-separated, so "10:15 10:45" is shown as "10:15 - 10:45".
        viewInfosSub.findViewById<TextView>(R.id.tvHorarioSub).text = programa!!.subhorario!!.replace(" ", " - ")  //horario
        viewInfosSub.findViewById<TextView>(R.id.tvSalaSub).text = programa!!.sala!!  //sala
        // Passes 11 whenever mesPorExtenso(-1) returns an empty string; otherwise it passes 0 for
        // days up to 10 and 11 from day 11 on.
        val comZeroEsquerda = if (FormatarConstantesIdioma(mcontext!!).mesPorExtenso(-1) == "") 11 else if (Integer.parseInt(programa!!.dia!!) <= 10) 0 else 11

        viewInfosSub.findViewById<TextView>(R.id.tvDataSub).text = FormatarConstantesIdioma(mcontext!!).dataPorExtenso(programa!!.dia!!, comZeroEsquerda)    //data por extenso
        viewInfosSub.findViewById<ImageView>(R.id.ivSalaSub).visibility = if (programa!!.sala!!.isNotEmpty()) View.VISIBLE else View.GONE //icone sala
        viewInfosSub.findViewById<TextView>(R.id.tvSalaSub).visibility = if (programa!!.sala!!.isNotEmpty()) View.VISIBLE else View.GONE //sala
        val atvCor = if (programa!!.cor!!.isNotEmpty()) programa!!.cor!! else "#c5c5c5"
        // Colors may be stored without the leading '#'; "1a2b3c" becomes "#1a2b3c". An empty cor
        // uses the grey fallback above.
        val atvCor2 = if (atvCor.contains("#")) atvCor else "#$atvCor"
        viewInfosSub.findViewById<View>(R.id.viewCorSub).setBackgroundColor(Color.parseColor(atvCor2))  //background cor
    }

    /**
     * Parameters of one like request. condicao is "curtir" or "descurtir", the flag
     * TarefaManipularBdCurtir sends to the server along with the two ids.
     */
    class AdicionaisCurtir {
        var condicao: String? = null
        var idatividade: String? = null
        var idusuario: String? = null
    }

    /**
     * Header for a main session: type pill, title, time, room, date, color bar and a like counter.
     * It starts a background refresh of the counter, and its heart button sends like or unlike
     * requests.
     */
    private fun setViewInformacoes() {

        val viewInfos = (View.inflate(mcontext!!,
                R.layout.programadetalhes_informacoes, null) as ConstraintLayout)
        linearLayoutVertical!!.addView(viewInfos)

        val tvAtividade = viewInfos.findViewById<TextView>(R.id.tvAtividade)
        tvAtividade.text = programa!!.tipoatividade!!.toUpperCase()

        val tvTitulo = viewInfos.findViewById<TextView>(R.id.tvTitulo)
        tvTitulo.text = programa!!.titulo!!

        val tvHorario = viewInfos.findViewById<TextView>(R.id.tvHorario)
        tvHorario.text = programa!!.horario!!.replace(" ", " - ")

        val tvSala = viewInfos.findViewById<TextView>(R.id.tvSala)
        tvSala.text = programa!!.sala!!

        // True when mesPorExtenso(-1) is empty; in that case 11 is passed regardless of the day.
        val seCurtaData = FormatarConstantesIdioma(mcontext!!).mesPorExtenso(-1) == ""

        // o formato da data depende do idioma e, fora dele, do dia (ate 10 ou depois)
        val comZeroEsquerda = if (!seCurtaData) (if (Integer.parseInt(programa!!.dia!!) <= 10) 0 else 11) else 11

        val tvData = viewInfos.findViewById<TextView>(R.id.tvData)
        tvData.text = FormatarConstantesIdioma(mcontext!!).dataPorExtenso(
                programa!!.dia!!, comZeroEsquerda)

        /*So ficam visiveis caso a sala esteja definida*/
        val ivSala = viewInfos.findViewById<ImageView>(R.id.ivSala)
        ivSala.visibility = if (programa!!.sala!!.length > 0) View.VISIBLE else View.GONE

        tvSala.visibility = if (programa!!.sala!!.length > 0) View.VISIBLE else View.GONE

        tvAtividade.visibility = if (programa!!.tipoatividade!!.length > 0) View.VISIBLE else View.GONE

        val viewTreeObserver = viewInfos.viewTreeObserver
        viewTreeObserver.addOnGlobalLayoutListener(AjustaLarguraAtividadeListener(viewInfos))

        val corPrograma = if (programa!!.cor!!.length > 0) programa!!.cor else "#c5c5c5"
        // Adds '#' to colors stored without it, so Color.parseColor accepts them; the same value
        // tints the type pill below.
        val cor = if (!corPrograma!!.contains("#")) "#" + corPrograma else corPrograma
        viewInfos.findViewById<View>(R.id.viewCor).setBackgroundColor(Color.parseColor(cor))

        var curtidas = programa!!.curtidas!!
        // Counts longer than three characters are shortened by arredondarNumero4Digitos before
        // display; shorter ones are shown as stored.
        if (curtidas.length > 3)
            curtidas = ClasseApoio(mcontext).arredondarNumero4Digitos(curtidas)

        val tvcoracao = viewInfos.findViewById<TextView>(R.id.tvcoracao)
        tvcoracao.text = curtidas

        val btcoracao = viewInfos.findViewById<ImageButton>(R.id.btcoracao)

        // The heart's selected state comes from the local database, and the next click's condicao
        // is chosen from it.
        btcoracao.isSelected = datasource!!.atividadeEstaCurtida(programa!!.id!!)

        // Both the heart layout and its button carry the entry id as their tag.
        viewInfos.findViewById<ConstraintLayout>(R.id.layoutBtCoracao).tag = programa!!.id!!
        viewInfos.findViewById<ImageButton>(R.id.btcoracao).tag = programa!!.id!!

        (viewInfos.findViewById<ConstraintLayout>(R.id.layoutBtCoracao)).setOnClickListener(View.OnClickListener {
            if (ConexaoInternet().isOnline(mcontext!!)) {

                // The layout is disabled while a request is in flight and re-enabled in
                // TarefaManipularBdCurtir.onPostExecute, so repeated taps cannot send overlapping
                // requests.
                if ((viewInfos.findViewById<ConstraintLayout>(R.id.layoutBtCoracao)).isEnabled) {

                    (viewInfos.findViewById<ConstraintLayout>(R.id.layoutBtCoracao)).isEnabled = false

                    val sharedPrefsLogin = mcontext!!.getSharedPreferences("UsuarioInfo",
                            Context.MODE_PRIVATE)

                    // A selected heart means the user already liked the entry, so this click sends
                    // an unlike.
                    val condicao = if (btcoracao.isSelected) "descurtir" else "curtir"
                    val adicionaisCurtir = AdicionaisCurtir()
                    adicionaisCurtir.condicao = condicao
                    adicionaisCurtir.idatividade = programa!!.id!!
                    adicionaisCurtir.idusuario = sharedPrefsLogin.getString("idLogin", "")

                    // Passing the fragment lets the task also store the new count in
                    // programa.curtidas.
                    TarefaManipularBdCurtir(mcontext!!, viewInfos.findViewById<ConstraintLayout>(R.id.layoutBtCoracao),
                            this@ProgramaDetalhes_Fragment)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, adicionaisCurtir)
                }
            } else {
                ConexaoInternet().mostrarAvisoSemInternet(mcontext!!,
                        rootView.findViewById<RelativeLayout>(R.id.layoutmaster))
            }
        })

        // Fetches the current like counts from the server on each header build and rewrites the
        // counter and the local copy of the schedule.
        TarefaBdAtualizarCurtidasProg(this, mcontext!!,
                viewInfos.findViewById<ConstraintLayout>(R.id.layoutBtCoracao))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

        // Loads the rounded layer drawable and tints the layer with id shape in the entry's color
        // to form the pill behind tvAtividade.
        val drawable = ContextCompat.getDrawable(mcontext!!, R.drawable.borda_arredondada_25) as LayerDrawable
        val shape = drawable.findDrawableByLayerId(R.id.shape) as GradientDrawable
        shape.setColor(Color.parseColor(cor))

        viewInfos.findViewById<TextView>(R.id.tvAtividade).background = drawable

        // Padding of 8 dp horizontally and 4 dp vertically, converted to pixels by ClasseApoio.
        val horizontalMargin = ClasseApoio(mcontext!!).dipToPixels(8f).toInt() //8 dp PARA PADDING LATERAL
        val verticalMargin = ClasseApoio(mcontext!!).dipToPixels(4f).toInt()//4 dp PARA PADDING VERTICAL
        (viewInfos.findViewById<TextView>(R.id.tvAtividade)).setPadding(horizontalMargin, verticalMargin,
                horizontalMargin, verticalMargin)
    }

    /**
     * Draws the speaker block with up to five speakers. Tapping one opens its popup and records
     * the back-stack depth, so the popup can be reopened when the user comes back to this level.
     */
    private fun setViewPalestrantes(){
        val layoutPales = View.inflate(mcontext!!, R.layout.programadetalhes_palestrantes, null) as RelativeLayout
        linearLayoutVertical!!.addView(layoutPales)

        val listaPalestrantes = ArrayList<Programa>()

        // With more than five speakers, only the first five are listed and "see all" opens
        // TabelaVerMais_Fragment with the full list.
        if(listaPalesProgramaTab!!.size>5){
            for(i in 0..4){
                listaPalestrantes.add(listaPalesProgramaTab!![i])
            }
            layoutPales.findViewById<Button>(R.id.btVerTodosPales).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    val bundle2 = Bundle()
                    bundle2.putParcelableArrayList("pales", listaPalesProgramaTab!!)
                    val verMaisFragment = TabelaVerMais_Fragment()
                    verMaisFragment.arguments = bundle2
                    activity!!.supportFragmentManager.beginTransaction().replace(R.id.frame_container, verMaisFragment).addToBackStack(null).commit()
                }
            })
        }
        else{
            // With five or fewer, every speaker is listed and the "see all" button is hidden.
            layoutPales.findViewById<Button>(R.id.btVerTodosPales).visibility = View.GONE
            listaPalestrantes.addAll(listaPalesProgramaTab!!)
        }

        val adapterPales = PalestrantesAdapter(mcontext!!, listaPalestrantes, false)
        layoutPales.findViewById<ListViewCustom>(R.id.listViewTabela).adapter = adapterPales

        val fm = activity!!.supportFragmentManager

        layoutPales.findViewById<ListViewCustom>(R.id.listViewTabela).onItemClickListener = object: AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Records this back-stack depth and the tapped row in MeuSingleton.listaFrags,
                // appended to any entries kept from deeper levels.
                val frags: FragsPrograma = FragsPrograma()
                frags.numeroPosicaoFrag = fm.backStackEntryCount.toString()
                frags.numeroPosicaoObj = position.toString()

                val listaPilhaFrags: ArrayList<FragsPrograma> = ArrayList()
                if(MeuSingleton.instance.listaFrags != null)
                    listaPilhaFrags.addAll(MeuSingleton.instance.listaFrags)
                listaPilhaFrags.add(frags)
                MeuSingleton.instance.listaFrags = listaPilhaFrags

                popupPalestrante(listaPalestrantes[position])
            }
        }

        // Reopen the speaker popup that was open when this back stack level was left
        if(MeuSingleton.instance.listaFrags!= null){
            // Example: at back-stack depth 2 the user taps row 3, storing ("2", "3"), then picks a
            // talk in the popup, which pushes depth 3. On Back this view is rebuilt at depth 2,
            // popup row 3 reopens and the entry is dropped.
            val fragsPrograma = MeuSingleton.instance.listaFrags.last()
            if(fragsPrograma.numeroPosicaoFrag == fm.backStackEntryCount.toString()) {
                popupPalestrante(listaPalestrantes[Integer.parseInt(fragsPrograma.numeroPosicaoObj!!)])
                MeuSingleton.instance.listaFrags.remove(fragsPrograma)
            }
            // The shared list is reset to null once empty, which is what the null checks above and
            // in the click handler expect.
            if(MeuSingleton.instance.listaFrags.size == 0) {
                MeuSingleton.instance.listaFrags = null
            }
        }
    }


    /**
     * Full-screen popup with a speaker's name, company, e-mail, short CV and photo, plus the talks
     * given by that speaker. Empty fields are hidden, and choosing a talk closes the popup and
     * opens that talk's details.
     */
    private fun popupPalestrante(programaPales: Programa){
        val layout = View.inflate(mcontext!!, R.layout.programadetalhes_popuppalestrante, null)
        // Creation of popup
        mPopupWindowPales = PopupWindow(
            layout,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // Translucent backdrop, popup centered over the master layout
        mPopupWindowPales!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#B32e3951")))
        mPopupWindowPales!!.showAtLocation(
            rootView.findViewById<RelativeLayout>(R.id.layoutmaster),
            Gravity.CENTER,
            0,
            0
        )
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mPopupWindowPales!!.elevation = 5.0F
        }

        // Get a reference for the custom view close button
        val closeButton = layout.findViewById<Button>(R.id.btXpales)

        // Dismissing also clears mPopupWindowPales, so clicouBotaoVoltar no longer treats the
        // popup as open.
        closeButton.setOnClickListener {
            // Dismiss the popup window
            mPopupWindowPales!!.dismiss()
            mPopupWindowPales = null
        }

        layout.findViewById<TextView>(R.id.tvnomepalestrante).text = programaPales.nome!!
        layout.findViewById<TextView>(R.id.tvempresapalestrante).text = programaPales.empresa!!
        layout.findViewById<TextView>(R.id.tvempresapalestrante).visibility = if(programaPales.empresa!!.isEmpty()) View.GONE else View.VISIBLE
        layout.findViewById<TextView>(R.id.tvemailpalestrante).text = programaPales.email!!
        layout.findViewById<TextView>(R.id.tvemailpalestrante).visibility = if(programaPales.email!!.isEmpty()) View.GONE else View.VISIBLE

        layout.findViewById<TextView>(R.id.tvCv).text = programaPales.minicv
        layout.findViewById<TextView>(R.id.tvCv).visibility = if(programaPales.minicv!!.isEmpty()) View.GONE else View.VISIBLE

        layout.findViewById<ImageButton>(R.id.btEmail).visibility = if(programaPales.email!!.isEmpty()) View.GONE else View.VISIBLE
        layout.findViewById<ImageButton>(R.id.btEmail).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ClasseApoio(mcontext!!).mandarEmailIntent(programaPales.email!!)
            }
        })

        // With a photo address, Picasso shows the default photo while loading; without one, the
        // default photo is set directly.
        if(programaPales.foto!!.isNotEmpty()){
            Picasso.get().load(programaPales.foto).placeholder(VerificaDrawable().getDrawable(mcontext, R.drawable.foto_padrao)).into(layout.findViewById<ShapedImageView>(R.id.ivfotopales))
        }
        else{
            layout.findViewById<ShapedImageView>(R.id.ivfotopales).setImageDrawable(VerificaDrawable().getDrawable(mcontext, R.drawable.foto_padrao))
        }

        val listaPalestras = ArrayList<Programa>()
        val listaPalestrasPalestrante = ArrayList<String>()

        // Collects rows of the full schedule with this speaker's nome that are either main
        // lectures (subtitulo equal to titulo) or entries without a subtitulo, deduplicated by id.
        for(programaPalestras in MeuSingleton.instance.listProgramacaoTotal) {
            if (programaPalestras.subtitulo!!.isNotEmpty() && programaPalestras.subtitulo == programaPalestras.titulo) {
                if (programaPales.nome!! == programaPalestras.nome!!) {
                    if (!listaPalestrasPalestrante.contains(programaPalestras.id!!)) {
                        listaPalestras.add(programaPalestras)
                        listaPalestrasPalestrante.add(programaPalestras.id!!)
                    }
                }
            } else if (programaPalestras.subtitulo!!.isEmpty()) {
                if (programaPales.nome!! == programaPalestras.nome!!) {
                    if (!listaPalestrasPalestrante.contains(programaPalestras.id!!)) {
                        listaPalestras.add(programaPalestras)
                        listaPalestrasPalestrante.add(programaPalestras.id!!)
                    }
                }
            }
        }

        // Talks are listed in ascending id order as compared by compareValues.
        listaPalestras.sortWith(Comparator<Programa> { palestra1, palestra2 -> compareValues(palestra1.id, palestra2.id) })

        val adapterAtividadesPales = ProgramaAdapter(mcontext!!, listaPalestras, false, false, true)

        layout.findViewById<ListViewCustom>(R.id.listviewPales).adapter = adapterAtividadesPales
        layout.findViewById<ListViewCustom>(R.id.listviewPales).isFocusable = false
        layout.findViewById<ListViewCustom>(R.id.listviewPales).onItemClickListener = object: AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The popup is closed before navigating, and the new details fragment gets no
                // "subativ" flag, so it opens as a main session.
                mPopupWindowPales!!.dismiss()
                mPopupWindowPales = null

                val bundleAtividades = Bundle()
                bundleAtividades.putParcelable("prg", listaPalestras[position])

                val atividadeDetalheFragment = ProgramaDetalhes_Fragment()
                atividadeDetalheFragment.arguments = bundleAtividades
                activity!!.supportFragmentManager.beginTransaction().replace(R.id.frame_container, atividadeDetalheFragment).addToBackStack(null).commit()

            }
        }
    }

    /**
     * Inserts the "no questions yet" block at index 2, after the header and rating views, with a
     * tinted button that opens the question popup.
     */
    fun setViewSemPerguntas() {
        viewSemPerguntas = View.inflate(mcontext!!, R.layout.programadetalhes_semperguntas, null) as ConstraintLayout
        linearLayoutVertical!!.addView(viewSemPerguntas, 2)



        /*************** BOTÃO REDONDO COLORIDO ***************/

        val drawable: LayerDrawable = ContextCompat.getDrawable(mcontext!!, R.drawable.borda_arredondada_25) as LayerDrawable
        val shape: GradientDrawable = drawable.findDrawableByLayerId(R.id.shape) as GradientDrawable
        // Tints the shape layer of the rounded drawable with a fixed color, giving the send button
        // its round colored background.
        shape.setColor(Color.parseColor("#f15243"))

        val btEnviarPergunta = viewSemPerguntas!!.findViewById<Button>(R.id.btEnviarPergunta)
        btEnviarPergunta.background = drawable


        viewSemPerguntas!!.findViewById<Button>(R.id.btEnviarPergunta).setOnClickListener(object:View.OnClickListener{
            override fun onClick(view:View){
                popupEnviarPergunta()
            }
        })


    } //END setViewSemPerguntas




    /**
     * Opens the full-screen question popup over a dimmed activity. It wires the text watcher,
     * close and send buttons, and adjusts the inner panel's margins depending on whether the soft
     * keyboard is open.
     */
    private fun popupEnviarPergunta() {




        customViewPerguntar = View.inflate(mcontext!!, R.layout.programadetalhes_popupfazerpergunta, null)

        mPopupWindowPerg = android.widget.PopupWindow(customViewPerguntar, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        mPopupWindowPerg!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#B3000000"))) //preto 70%
        mPopupWindowPerg!!.showAtLocation(rootView.findViewById<RelativeLayout>(R.id.layoutmaster), Gravity.CENTER, 0, 0)



        //ESMAECENDO A TELA DE FUNDO
        val container: View
        if (Build.VERSION.SDK_INT > 22) {
            // Same window-root lookup as in popupMapaSala: the grandparent from API 23 and the
            // parent before.
            container = mPopupWindowPerg!!.contentView.parent.parent as View
        } else {
            container = mPopupWindowPerg!!.contentView.parent as View
        }
        val wm = mcontext!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val p = container.layoutParams as WindowManager.LayoutParams
        p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        p.dimAmount = 0.3f
        wm.updateViewLayout(container, p)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPopupWindowPerg!!.elevation = 5.0f
        }

        ///POR CIMA DA SOMBRA PRETA

        val etPergunta = customViewPerguntar!!.findViewById<LineEditText>(R.id.etPergunta)
        // The send button is enabled only while the text is non-empty; its state before the first
        // edit comes from the layout.
        etPergunta.addTextChangedListener(GenericTextWatcher())

        customViewPerguntar!!.findViewById<Button>(R.id.btX).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mPopupWindowPerg!!.dismiss()
                mPopupWindowPerg = null

            }
        })

        customViewPerguntar!!.findViewById<Button>(R.id.btEnviarPergunta2).setOnClickListener(EnviarPerguntaDetalhesClickListener(this, etPergunta))


        /********************* AJUSTANDO AS MARGENS *********************/

        val relParams = customViewPerguntar!!.findViewById<RelativeLayout>(R.id.rel1).getLayoutParams() as ConstraintLayout.LayoutParams

        // With the keyboard closed, the panel keeps 60 dp of top margin and 80 dp of bottom
        // margin.
        relParams.setMargins(relParams.leftMargin
                , ClasseApoio(mcontext!!).dipToPixels(60f).toInt()
                , relParams.rightMargin
                , ClasseApoio(mcontext!!).dipToPixels(80f).toInt())


        customViewPerguntar!!.findViewById<RelativeLayout>(R.id.rel1).setLayoutParams(relParams)



        //Definir o listener do layout
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {


            // Compares the visible frame with the root height to detect the keyboard. Example:
            // root 2000 px and visible bottom 1200 px give 800 px, which is above 300 px (15 %),
            // so the keyboard counts as open.
            override fun onGlobalLayout() {
                val r = Rect()
                //r will be populated with the coordinates of your view that area still visible.
                rootView.getWindowVisibleDisplayFrame(r)

                val screenHeight = rootView.getRootView().getHeight()

                //r.bottom is the position above soft keypad or device button
                //if keypad is shown, the r.bottom is smaller than that before.
                val keypadHeight = screenHeight - r.bottom

                // With the keyboard open, vertical margins drop to zero and panel rel2 is hidden
                // to free space; both are restored when it closes.
                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    // keyboard is opened

                    relParams.setMargins(relParams.leftMargin
                            , 0
                            , relParams.rightMargin
                            , 0)

                    customViewPerguntar!!.findViewById<RelativeLayout>(R.id.rel2).setVisibility(View.GONE)

                } else {

                    // keyboard is closed
                    relParams.setMargins(relParams.leftMargin
                            , ClasseApoio(mcontext!!).dipToPixels(60f).toInt()
                            , relParams.rightMargin
                            , ClasseApoio(mcontext!!).dipToPixels(80f).toInt())

                    customViewPerguntar!!.findViewById<RelativeLayout>(R.id.rel2).setVisibility(View.VISIBLE)

                }


                // The margins are changed on the same params object, so they must be set on rel1
                // again for the layout to apply them.
                customViewPerguntar!!.findViewById<RelativeLayout>(R.id.rel1).setLayoutParams(relParams)


            } //end onGlobalLayout
        }) //end ViewTreeObserver
    } //end popupEnviarPergunta

    /**
     * Replaces any earlier question block, both the empty one and the filled one, and inserts a
     * fresh block at index 2. It shows up to two questions from listaPerguntas in the order that
     * list already has.
     */
    fun setViewComPerguntas() {

        // Both old blocks are removed first, so the refetch after a question is sent does not
        // stack duplicate blocks.
        if (linearLayoutVertical!!.indexOfChild(viewSemPerguntas) != -1) {
            linearLayoutVertical!!.removeView(viewSemPerguntas)
        }

        if (linearLayoutVertical!!.indexOfChild(viewComPerguntas) != -1) {
            linearLayoutVertical!!.removeView(viewComPerguntas)
        }

        viewComPerguntas = View.inflate(mcontext!!, R.layout.programadetalhes_comperguntas, null) as ConstraintLayout
        linearLayoutVertical!!.addView(viewComPerguntas, 2)

        val drawable = ContextCompat.getDrawable(mcontext!!, R.drawable.borda_arredondada_25) as LayerDrawable

        val shape = drawable.findDrawableByLayerId(R.id.shape) as GradientDrawable
        shape.setColor(Color.parseColor("#f15243"))

        val botao = viewComPerguntas!!.findViewById<Button>(R.id.btEnviarPerguntaC)
        botao.background = drawable


        viewComPerguntas!!.findViewById<Button>(R.id.btEnviarPerguntaC).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                popupEnviarPergunta()
            }
        })


        viewComPerguntas!!.findViewById<Button>(R.id.btVerTodasEF).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val bundle = Bundle()
                bundle.putParcelable("programa", programa!!)

                val fragment = Perguntas_Fragment()
                fragment.setArguments(bundle)

                val ft =activity!!.supportFragmentManager.beginTransaction()
                ft.replace(R.id.frame_container, fragment)
                ft.addToBackStack(null)
                ft.commit()


            }
        })

        // Keeps the first two questions, or only the first when there is one; listaPerguntas is
        // expected to hold at least one, which the caller checks.
        val listaPergunta = ArrayList<Pergunta>()
        listaPergunta.addAll(listaPerguntas!!)

        val perguntaA = listaPergunta.get(0)
        var perguntaB: Pergunta? = null
        if (listaPergunta.size > 1) {
            perguntaB = listaPergunta.get(1)
        }

        listaPergunta.clear()
        listaPergunta.add(perguntaA)
        if (perguntaB != null)
            listaPergunta.add(perguntaB)

        for (pergunta in listaPergunta) {


            var boxdapergunta = View.inflate(mcontext!!, R.layout.boxdapergunta, null) as ConstraintLayout
            val linearLayout = viewComPerguntas!!.findViewById<LinearLayout>(R.id.linearLayout)
            linearLayout.addView(boxdapergunta)


            var corLabel = ""

            // The initials badge takes the color label of the user in MeuSingleton.listaUsuarios
            // whose id matches the question's id_visitante.
            for (usuario in MeuSingleton.instance.listaUsuarios) {
                if (usuario.id == pergunta.id_visitante) {
                    corLabel = usuario.corLabel!!
                    break
                }
            }

            // mutate gives each box its own drawable state, so tinting one badge does not recolor
            // the others that share the resource.
            val shaped = ContextCompat.getDrawable(mcontext!!, R.drawable.borda_arredondada_azul_50)!!.mutate() as LayerDrawable

            val shape = shaped.findDrawableByLayerId(R.id.shape) as GradientDrawable
            shape.setColor(Color.parseColor(corLabel))

            boxdapergunta.findViewById<TextView>(R.id.tvIniciaisNome).background = shaped

            // Initials come from the first and last words of the trimmed name: "Ana Maria Souza"
            // gives "AS" and a single "Ana" gives "A".
            val nome = pergunta.nomeUsuario!!.trim().toString().split(" ")
            var nomeLabel = ""
            if (nome.size > 1) {
                nomeLabel = nome[0].first().toString() + nome[nome.lastIndex].first().toString()
            } else {
                nomeLabel = nome[0].first().toString()

            }

            boxdapergunta.findViewById<TextView>(R.id.tvIniciaisNome).setText(nomeLabel)

            if (pergunta.fotoUsuario!!.length > 0) {
                boxdapergunta.findViewById<ShapedImageView>(R.id.ivfoto).setVisibility(View.VISIBLE)


                // NO_CACHE makes Picasso skip its memory cache for this photo.
                Picasso.get().load(pergunta.fotoUsuario).memoryPolicy(MemoryPolicy.NO_CACHE).into(boxdapergunta.findViewById<ShapedImageView>(R.id.ivfoto));
            } else {
                boxdapergunta.findViewById<ShapedImageView>(R.id.ivfoto).setVisibility(View.INVISIBLE)

            }
            boxdapergunta.findViewById<TextView>(R.id.tvpergunta).text = pergunta.pergunta!!
            boxdapergunta.findViewById<TextView>(R.id.tvnome).text = pergunta.nomeUsuario


            val textoSource = "yyyy-MM-dd HH:mm:ss"
            val idiomasel = Locale.getDefault()
            val lingua = idiomasel.language

            // Server timestamps use "yyyy-MM-dd HH:mm:ss". They are shown as "dd/MM/yyyy HH:mm"
            // when the default language contains "pt", and as "MM/dd/yyyy HH:mm" otherwise.
            val textoAlvo = if (lingua.contains("pt")) "dd/MM/yyyy HH:mm" else "MM/dd/yyyy HH:mm"

            val destinationFormat = SimpleDateFormat(textoSource, Locale.getDefault())
            val format = SimpleDateFormat(textoAlvo, Locale.getDefault())
            val date = destinationFormat.parse(pergunta.data)
            boxdapergunta.findViewById<TextView>(R.id.tvdata).text = format.format(date)

        }
    }


    /**
     * Shows the briefing either as rendered HTML or as plain text. Text containing "<p>" is
     * treated as HTML.
     */
    private fun setViewBriefing() {
        val view = View.inflate(mcontext!!, R.layout.programadetalhes_briefing, null) as ConstraintLayout
        linearLayoutVertical!!.addView(view)

        if (programa!!.briefing!!.contains("<p>")) {
            view.findViewById<TextView>(R.id.tvBriefing).visibility = View.GONE

            view.findViewById<LinearLayout>(R.id.layoutwebbriefing).visibility = View.VISIBLE
            // Consume long presses on the briefing page
            view.findViewById<WebView>(R.id.wbBriefing).setOnLongClickListener(View.OnLongClickListener { true })
            view.findViewById<WebView>(R.id.wbBriefing).isLongClickable = false

            // The HTML is wrapped with a viewport meta tag, which fixes the scale to the device
            // width, and a linked stylesheet, then loaded with a null base URL.
            view.findViewById<WebView>(R.id.wbBriefing).loadDataWithBaseURL(null, "<header><meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0'></header>" +
                    "<link rel=\"stylesheet\" href=\"http://www.stylehost.example/app/estilo.css\" type=\"text/css\"/>" + programa!!.briefing!!, "text/html", "utf-8", null)

        } else {
            view.findViewById<TextView>(R.id.tvBriefing).visibility = View.VISIBLE

            view.findViewById<LinearLayout>(R.id.layoutwebbriefing).visibility = View.GONE

            view.findViewById<TextView>(R.id.tvBriefing).text = programa!!.briefing
        }
    }

    /**
     * Adds the five-star rating block. If the local database already records a rating for this
     * entry, the average is fetched and the stored stars are lit; otherwise each star gets a click
     * listener.
     */
    private fun setViewAvaliacao () {
        viewAvaliacao = View.inflate(mcontext!!,R.layout.programadetalhes_avaliacao,null) as ConstraintLayout
        linearLayoutVertical!!.addView(viewAvaliacao)

        /******** Avaliação View  ***********/

        listaBtStars = ArrayList()
        // List order matches the star number, and TarefaBdAvaliacao relies on this order when it
        // lights stars up to the stored value.
        listaBtStars!!.add(viewAvaliacao!!.findViewById<View>(R.id.btStar1) as ImageButton)
        listaBtStars!!.add(viewAvaliacao!!.findViewById<View>(R.id.btStar2) as ImageButton)
        listaBtStars!!.add(viewAvaliacao!!.findViewById<View>(R.id.btStar3) as ImageButton)
        listaBtStars!!.add(viewAvaliacao!!.findViewById<View>(R.id.btStar4) as ImageButton)
        listaBtStars!!.add(viewAvaliacao!!.findViewById<View>(R.id.btStar5) as ImageButton)

        //sinaliza pros botões qual sua posição
        viewAvaliacao!!.findViewById<ImageButton>(R.id.btStar1).tag = 1
        viewAvaliacao!!.findViewById<ImageButton>(R.id.btStar2).tag = 2
        viewAvaliacao!!.findViewById<ImageButton>(R.id.btStar3).tag = 3
        viewAvaliacao!!.findViewById<ImageButton>(R.id.btStar4).tag = 4
        viewAvaliacao!!.findViewById<ImageButton>(R.id.btStar5).tag = 5

        //checa se já foi avaliado anteriormente
        val db = DBAdapter(mcontext!!)
        // A non-null result means this device already rated the entry.
        val atividadeAvaliada = db.buscarAtividadeAvaliada(programa!!.id!!)

        if (atividadeAvaliada != null) {
            if (!ConexaoInternet().isOnline(mcontext!!)) {
                ConexaoInternet().mostrarAvisoSemInternet(mcontext!!,rootView.findViewById(R.id.layoutmaster) as RelativeLayout)
            } else {
                // A rating of 0 makes TarefaBdAvaliacao fetch instead of insert.
                TarefaBdAvaliacao(this,programa!!,0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
        } else { // ainda não foi avaliado
            for (bt in listaBtStars!!) {
                bt.setOnClickListener(AvaliacaoEstrelaClickListener(this, bt))
            }
        }
    }

    /**
     * Returns true only when every listed permission is granted. If any is missing, it requests
     * all of them under callbackId and returns false, and the result arrives in
     * onRequestPermissionsResult.
     */
    private fun checkPermissions(callbackId: Int, vararg permissionsId: String): Boolean {
        var permissions = true
        for (p in permissionsId) {
            permissions = permissions && ContextCompat.checkSelfPermission(activity!!, p) == PackageManager.PERMISSION_GRANTED
        }
        if (!permissions) {
            requestPermissions(permissionsId, callbackId)
        }
        return permissions
    }

    override fun onRequestPermissionsResult(callbackId: Int, permissions: Array<String>, grantResults: IntArray) {
        when (callbackId) {
            // Only the first result is checked. On grant the calendar action stored in
            // acaoCalendarioRequerida is run again; on denial an alert explains that the calendar
            // is not accessible.
            CODIGO_SOLICITACAO_CALENDARIO -> if (grantResults.isNotEmpty()) if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                criarOuRemoverEventoCalendario(acaoCalendarioRequerida!!)
            } else {
                AlertDialogSimples(activity,resources.getString(R.string.Alerta),resources.getString(R.string.O_aplicativo_não_tem_permissão_de_acesso_ao_calendario_))
            }
        }
    }

    /**
     * Adds or removes the calendar event that mirrors the favorite. It stores the action first, so
     * a permission prompt can resume it, and below Android M it skips the runtime check.
     */
    private fun criarOuRemoverEventoCalendario(acao: String) {
        acaoCalendarioRequerida = acao
        // Sets the shared chamouActionSend flag that clicouBotaoVoltar clears again.
        MeuSingleton.instance.chamouActionSend = true
        val permissionsId = arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkPermissions(CODIGO_SOLICITACAO_CALENDARIO, *permissionsId)) {

            /**** Carrega as informações da atividade *****/
            val dia = Integer.parseInt(programa!!.dia!!)
            // horario is read by fixed positions as "HH:mm HH:mm": 0-2 and 3-5 give the start, 6-8
            // and 9-11 the end. The calendar always uses horario, even on a sub-session.
            val horaComeco = Integer.parseInt(programa!!.horario!!.substring(0,2))
            val minutoComeco = Integer.parseInt(programa!!.horario!!.substring(3,5))
            val horaFim = Integer.parseInt(programa!!.horario!!.substring(6,8))
            val minutoFim = Integer.parseInt(programa!!.horario!!.substring(9,11))
            val mes = Integer.parseInt(programa!!.mesAno!!.substring(0,2))
            val calendarioComeco: Calendar = Calendar.getInstance(TimeZone.getDefault())
            calendarioComeco[Calendar.HOUR_OF_DAY] = horaComeco
            // The start is set one minute early, and Calendar rolls minute -1 back: "14:00 15:30"
            // gives an event from 13:59 to 15:30.
            calendarioComeco[Calendar.MINUTE] = minutoComeco - 1
            calendarioComeco[Calendar.YEAR] = 2018
            calendarioComeco[Calendar.MONTH] = mes -1
            calendarioComeco[Calendar.DATE] = dia
            val calendarioTermino: Calendar = Calendar.getInstance(TimeZone.getDefault())
            calendarioTermino[Calendar.HOUR_OF_DAY] = horaFim
            calendarioTermino[Calendar.MINUTE] = minutoFim
            calendarioTermino[Calendar.YEAR] = 2018
            calendarioTermino[Calendar.MONTH] = mes -1
            calendarioTermino[Calendar.DATE] = dia
            startTime = calendarioComeco.timeInMillis
            endTime = calendarioTermino.timeInMillis

            if (acao == "adicionar evento") {
                val valoresEvento = criarUriEvento()
                if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    return
                }
                // Efetua o insert da atividade no CalendarContract.Events.CONTENT_URI
                val eventoID = mcontext!!.contentResolver.insert(CalendarContract.Events.CONTENT_URI, valoresEvento)!!.lastPathSegment!!.toInt()
                criarAlarmeEvento(eventoID)
                val alerta = AlertDialog.Builder(activity)
                alerta.setTitle(resources.getString(R.string.Atividadesalvanoseucalendário) )
                // The reminder lead time in the message matches the 10 minutes written by
                // criarAlarmeEvento.
                alerta.setMessage(resources.getString(R.string.Vocêreceberáumalerta10minutosantesdoeventocomeçar_) )
                alerta.setIcon(android.R.drawable.ic_dialog_alert)
                alerta.setCancelable(false)
                var okListener:  DialogInterface.OnClickListener = DialogInterface.OnClickListener { dialog, which ->

                }
                alerta.setNeutralButton("Ok", okListener)
                alerta.create().show()
            } else if (acao == "remover evento") {
                var titulo: String?
                //procura se há algum evento com o mesmo título no calendario
                val projection = arrayOf(CalendarContract.Events._ID, CalendarContract.Events.TITLE )
                // Reads the id and title of every event in the provider and looks for one titled
                // either titulo or "titulo - subtitulo".
                val calendar: Cursor = mcontext!!.contentResolver.query(CalendarContract.Events.CONTENT_URI, projection, null, null, null)!!
                val id = calendar.getColumnIndexOrThrow(CalendarContract.Events.TITLE)
                while (calendar.moveToNext()) {
                    if (calendar.getString(id) == programa!!.titulo || calendar.getString(id) == programa!!.titulo + " - " + programa!!.subtitulo!!) {
                        //qmd ha evento iigual
                        // remove o evento do calendario
                        //se o subtitulo enão tiver nada, setar titulo como titulo, senão titulo -  subtitulo
                        titulo = if (programa!!.subtitulo!!.isEmpty()) programa!!.titulo
                        else  programa!!.titulo + " - " + programa!!.subtitulo!!
                        // Deletes by calendar id 1, the built title and the room. These match the
                        // values criarUriEvento writes, so only an event created here is removed.
                        mcontext!!.contentResolver.delete(
                            CalendarContract.Events.CONTENT_URI,
                            CalendarContract.Events.CALENDAR_ID + "=? and " + CalendarContract.Events.TITLE + "=? and " + CalendarContract.Events.EVENT_LOCATION + "=?", arrayOf(1.toString(), titulo, programa!!.sala!!))
                        AlertDialogSimples(activity,resources.getString(R.string.Aviso),resources.getString(R.string.Estaatividadefoiremovidatambémdoseucalendário_))
                        // Stops after the first matching title, so the notice is shown at most
                        // once.
                        break
                    }
                }
                calendar.close()
            }
        }
    }

    companion object {
        /**
         * Request code for the calendar permission prompt, matched in onRequestPermissionsResult.
         */
        private const val CODIGO_SOLICITACAO_CALENDARIO = 80
    }

    /**
     * Sends a like or unlike to the server for one entry. On success it updates the heart, the
     * counter and the local like record, and it always re-enables the heart layout it was given.
     * The layout and the fragment are held weakly, and the fragment may be null.
     */
    class TarefaManipularBdCurtir(context: Context, layoutCurtida: ConstraintLayout, fragment: ProgramaDetalhes_Fragment?): AsyncTask<AdicionaisCurtir, Void, String>(){
        private var adicionaisCurtir: AdicionaisCurtir? = null
        private var contextRef: WeakReference<Context>? = null
        private var layoutcurtidaRef: WeakReference<ConstraintLayout>? = null
        private var fragmentRef: WeakReference<ProgramaDetalhes_Fragment>? = null
        private lateinit var tvCurtida: TextView
        private lateinit var buttonCoracao: ImageButton

        init {
            contextRef = WeakReference(context)
            layoutcurtidaRef = WeakReference(layoutCurtida)
            this.fragmentRef = WeakReference(fragment)

            // Walks all descendants of the heart layout and keeps the last TextView and the last
            // ImageButton found as the counter and the heart.
            ClasseApoio(contextRef!!.get()!!).getAllChildren(layoutcurtidaRef!!.get()!!).forEach {
                if (it is TextView) {
                    tvCurtida = it
                }
                if (it is ImageButton) {
                    buttonCoracao = it
                }
            }
        }

        override fun doInBackground(vararg params: AdicionaisCurtir): String? {
            // Only the first AdicionaisCurtir passed to executeOnExecutor is used.
            this.adicionaisCurtir = params[0]
            var parametros: MutableMap<String, String> = LinkedHashMap()
            parametros["tabelaprograma"] = "xxcabas_programa"
            parametros["tabelarelvisprog"] = "xxcabas_rel_vis_prog"
            parametros["tabelavisitantes"] = "xxcabas_visitantes"
            parametros["condicao"] = adicionaisCurtir!!.condicao!!
            parametros["idprograma"] = adicionaisCurtir!!.idatividade!!
            parametros["idvisitante"] = adicionaisCurtir!!.idusuario!!
            return ConexaoServidor.executaHttpPostParametros("http://www.app-host.example/app/config/curtirPrograma.php?", parametros, contextRef!!.get()!!)
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // Any reply without "sucesso" only re-enables the layout and leaves the heart and
            // count unchanged.
            if (result!!.contains("sucesso")){
                val context = contextRef!!.get()!!
                val bdAdapter = DBAdapter(context)
                // clicouAtividadeCurtida toggles the local like record and returns the new state,
                // which drives the heart.
                buttonCoracao.isSelected = bdAdapter.clicouAtividadeCurtida(adicionaisCurtir!!.idatividade!!)

                // the server answers "sucesso" followed by the new like count
                val stringCurtidas = result.replace("sucesso", "")
                // The reply carries the new count after the marker: "sucesso1250" yields "1250",
                // which is four characters long and so is shortened for display.
                var atualizarCurtidas = stringCurtidas
                if (stringCurtidas.length > 3){
                    atualizarCurtidas = ClasseApoio(context).arredondarNumero4Digitos(stringCurtidas)
                }
                tvCurtida.text = atualizarCurtidas
                // When a fragment was passed and still exists, its programa keeps the full,
                // unrounded count.
                fragmentRef!!.get()?.programa?.curtidas = stringCurtidas
                layoutcurtidaRef!!.get()!!.isEnabled = true
            }else{
                layoutcurtidaRef!!.get()!!.isEnabled = true
            }
        }
    }


    /**
     * Fetches the like counts of all entries ("buscar"). It updates the current entry's counter
     * and programa.curtidas, then writes the new counts into the locally stored schedule JSON.
     */
    class TarefaBdAtualizarCurtidasProg(fragment: ProgramaDetalhes_Fragment, context: Context, layoutCurtida: ConstraintLayout): AsyncTask<Void, Void, String>(){

        private var contextRef: WeakReference<Context>? = null
        private var layoutcurtidaRef: WeakReference<ConstraintLayout>? = null
        private var fragmentRef: WeakReference<ProgramaDetalhes_Fragment>? = null

        private lateinit var tvCurtida: TextView
        private lateinit var buttonCoracao: ImageButton


        init {
            contextRef = WeakReference(context)
            layoutcurtidaRef = WeakReference(layoutCurtida)
            this.fragmentRef = WeakReference(fragment)

            // Same child scan as in TarefaManipularBdCurtir: the last TextView and ImageButton
            // inside the layout are kept.
            ClasseApoio(contextRef!!.get()!!).getAllChildren(layoutcurtidaRef!!.get()!!).forEach {
                if (it is TextView) {
                    tvCurtida = it
                }
                if (it is ImageButton) {
                    buttonCoracao = it
                }
            }
        }


        override fun doInBackground(vararg params: Void?): String {
            val parametros: MutableMap<String, String> = LinkedHashMap()
            parametros["tabelaprograma"] = "xxcabas_programa"
            parametros["tabelarelvisprog"] = "xxcabas_rel_vis_prog"
            parametros["tabelavisitantes"] = "xxcabas_visitantes"
            parametros["condicao"] = "buscar"
            return ConexaoServidor.executaHttpPostParametros("http://www.app-host.example/app/config/curtirPrograma.php?", parametros, contextRef!!.get()!!)
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // The task stops quietly when the context has been collected or the reply is empty.
            val context = contextRef!!.get()
            if (context == null){
                return
            }
            if (result == null || result.isEmpty()){
                return
            }

            try {
                val bdAdapter: DBAdapter = DBAdapter(context)
                val datasavedServidor = JSONArray(result)
                // buscarJson("Programacao") returns an indexable value: element 1 holds the stored
                // JSON text, and element 0 is passed back unchanged to manipularJson.
                val datasavedLocal = arrayOf(bdAdapter.buscarJson("Programacao"))
                val dataUpdated = JSONArray()

                //check curtidas
                for (i in 0 until datasavedServidor.length()) {
                    val updateOb = datasavedServidor.getJSONObject(i)
                    // Only the server object whose id equals the shown entry's id changes the
                    // on-screen counter, using the same four-character rounding as the header.
                    if (fragmentRef!!.get()!!.programa!!.id == updateOb.getString("id")){
                        fragmentRef!!.get()!!.programa!!.id = updateOb.getString("id")
                        fragmentRef!!.get()!!.programa!!.curtidas = updateOb.getString("curtidas")

                        var stringCurtidas = updateOb.getString("curtidas")
                        if (stringCurtidas.length > 3){
                            stringCurtidas = ClasseApoio(context).arredondarNumero4Digitos(stringCurtidas)
                        }
                        tvCurtida.text = stringCurtidas


                    }
                }

                // Builds dataUpdated from each local entry whose id appears in the server reply,
                // with the server's curtidas copied in; this array is what is saved back.
                val dataLocal = JSONArray(datasavedLocal[0][1])

                for (i in 0 until datasavedServidor.length()) {
                    val updateOb = datasavedServidor.getJSONObject(i)
                    (0 until dataLocal.length()).forEach {
                        val datalocalOb = dataLocal.getJSONObject(it)
                        if (datalocalOb.getString("id") == updateOb.getString("id")){
                            datalocalOb.put("curtidas", updateOb.getString("curtidas"))
                            dataUpdated.put(datalocalOb)
                        }
                    }
                }
                val dataSaveStr = dataUpdated.toString()

                // Writes the merged JSON back under "Programacao". Any parse or lookup failure in
                // this block is caught and ends the refresh without changes.
                bdAdapter.manipularJson(arrayOf(datasavedLocal[0][0], dataSaveStr, "Programacao"))
            } catch (e: Exception) {
                // failures while refreshing the likes are ignored
            }

        }
    }

    /**
     * Adds a 10-minute alert reminder to the event with the given id; it is called right after the
     * event is inserted.
     */
    private fun criarAlarmeEvento(eventoID: Int) {
        if (Build.VERSION.SDK_INT >= 23) {
            // Perform the checkSelfPermission
            if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_CALENDAR)
                    != PackageManager.PERMISSION_GRANTED) {
                //Ask for permission
                ActivityCompat.requestPermissions(activity!!,
                        arrayOf(Manifest.permission.WRITE_CALENDAR), 80)
            }
        }
        val valuesEvent = ContentValues()
        // EVENT_ID links the reminder row to the inserted event.
        valuesEvent.put(CalendarContract.Reminders.EVENT_ID, eventoID)
        valuesEvent.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
        valuesEvent.put(CalendarContract.Reminders.MINUTES, 10)//10 minutos de antecedencia
        mcontext!!.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, valuesEvent)
    }

    /**
     * Builds the event row from startTime and endTime, so it must run after
     * criarOuRemoverEventoCalendario has set them. The title is "titulo - subtitulo" when a
     * subtitulo exists and titulo otherwise, and the room is the location.
     */
    private fun criarUriEvento(): ContentValues {
        val eventos = ContentValues()
        eventos.put(CalendarContract.Events.DTSTART, startTime)
        eventos.put(CalendarContract.Events.DTEND, endTime)
        // The time zone is built from the string resource time_zone.
        eventos.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getTimeZone(resources.getString(R.string.time_zone)).toString())

        if (programa!!.subtitulo!!.isNotEmpty()){
            eventos.put(CalendarContract.Events.TITLE, "${programa!!.titulo} - ${programa!!.subtitulo!!}")
        }else{
            eventos.put(CalendarContract.Events.TITLE, programa!!.titulo)
        }
        eventos.put(CalendarContract.Events.EVENT_LOCATION, programa!!.sala!!)
        // Calendar id 1 is written here and is also used as a filter when the event is deleted.
        eventos.put(CalendarContract.Events.CALENDAR_ID, 1)
        return eventos
    }

    // classe que implementa o textwatcher
    private inner class GenericTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        // habilita o botão de enviar a pergunta quando há texto
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Looks up the send button in the popup on every change, so the popup must be inflated
            // when the watcher fires.
            val btEnviar = customViewPerguntar!!.findViewById<Button>(R.id.btEnviarPergunta2)
            btEnviar.isEnabled = s.isNotEmpty()
        }

        override fun afterTextChanged(s: Editable) {

        }
    }

    // tarefa assíncrona que envia (ou busca, quando a avaliação é 0) a avaliação no servidor
    class TarefaBdAvaliacao(
        fragment: ProgramaDetalhes_Fragment,
        programa: Programa,
        avaliacao: Int
    ) : AsyncTask<Void, Void, String>() {
        /**
         * Progress dialog shown in onPreExecute and dismissed on every outcome in onPostExecute.
         */
        private var mDialog: AlertDialog? = null
        private val programaRef: WeakReference<Programa>
        private val avaliacaoRef: WeakReference<Int>
        private val fragmentRef: WeakReference<ProgramaDetalhes_Fragment>
        override fun onPreExecute() {
            super.onPreExecute()
            // The dialog is shown only when the fragment still has a context.
            val mcontext = fragmentRef.get()!!.mcontext
            if (mcontext != null) {
                val msg: String = mcontext.resources.getString(R.string.Enviando___)
                mDialog = SpotsDialog(fragmentRef.get()!!.activity, msg, R.style.CustomSpotsDialog)
                mDialog!!.setCanceledOnTouchOutside(false)
                mDialog!!.setCancelable(false)
                mDialog!!.show()
            }
        }

        override fun doInBackground(vararg voids: Void): String {
            val parametros: MutableMap<String, Any> = LinkedHashMap()
            parametros["avaliacao"] = avaliacaoRef.get()!!
            parametros["tabela"] = "xxcabas_avaliacao_atividades"
            parametros["atividade_id"] = programaRef.get()!!.id!!
            // 0 is the marker for reading the average; any other value is sent as the user's own
            // rating.
            parametros["condicao"] = if (avaliacaoRef.get()!! == 0) "buscar" else "inserir"
            return ConexaoServidor.executaHttpPostParametros(
                "http://www.app-servidor.example/app/config/avaliacao_atividades2018.php",
                parametros, fragmentRef.get()!!.mcontext!!
            )
        }

        override fun onPostExecute(s: String?) {
            super.onPostExecute(s)
            val mcontext = fragmentRef.get()!!.mcontext
            if (mcontext != null) {
                if (s != null) {
                    // Two literal replies are treated as errors: the no-internet message and
                    // "erro". Each dismisses the dialog, shows an alert and stops.
                    when (s) {
                        "Você não está conectado à internet" -> {
                            if (mDialog != null) {
                                mDialog!!.dismiss()
                                mDialog = null
                            }
                            AlertDialogSimples(
                                fragmentRef.get()!!.activity,
                                mcontext.resources.getString(R.string.Semacessoàinternet),
                                mcontext.resources.getString(R.string.Verifiquesuaconexãocomainternet_)
                            )
                            return
                        }
                        "erro" -> {
                            if (mDialog != null) {
                                mDialog!!.dismiss()
                                mDialog = null
                            }
                            AlertDialogSimples(
                                fragmentRef.get()!!.activity,
                                mcontext.resources.getString(R.string.Aviso),
                                mcontext.resources.getString(R.string.Falhanaconexãocomoservidor_Tentenovamente_)
                            )
                            return
                        }
                    }
                }
                if (mDialog != null) {
                    mDialog!!.dismiss()
                    mDialog = null
                }
                // Any other reply is shown as-is in tvnumeroavaliacao, together with the tvmedia
                // label.
                fragmentRef.get()!!.viewAvaliacao!!.findViewById<TextView>(R.id.tvnumeroavaliacao).text =
                    s!!
                fragmentRef.get()!!.viewAvaliacao!!.findViewById<TextView>(R.id.tvnumeroavaliacao).visibility =
                    View.VISIBLE
                fragmentRef.get()!!.viewAvaliacao!!.findViewById<TextView>(R.id.tvmedia).visibility =
                    View.VISIBLE
                val dbHelper = DBAdapter(mcontext)
                // On a fetch, stars are selected in list order up to the stored rating: a stored 3
                // selects stars 1, 2 and 3 and stops, because their tags are 1 to 5.
                if (avaliacaoRef.get() != null && avaliacaoRef.get() == 0) {
                    val avaliacao = dbHelper.buscarAtividadeAvaliada(programaRef.get()!!.id!!)
                    for (botaoEstrela in fragmentRef.get()!!.listaBtStars!!) {
                        botaoEstrela.isSelected = true
                        if (botaoEstrela.tag == avaliacao!!.toInt()) {
                            break
                        }
                    }
                } else {
                    // On an insert, the rating is saved locally, so later visits take the fetch
                    // path in setViewAvaliacao.
                    dbHelper.inserirAtividadeAvaliada(
                        programaRef.get()!!.id!!,
                        avaliacaoRef.get().toString()
                    )
                    Toast.makeText(
                        mcontext, mcontext.resources
                            .getString(R.string.Avaliaçãoenviada), Toast.LENGTH_LONG
                    ).show()
                }
            }
        }

        init {
            // The fragment, the entry and the rating are held through WeakReferences and read with
            // get() in every callback.
            fragmentRef = WeakReference(fragment)
            programaRef = WeakReference(programa)
            avaliacaoRef = WeakReference(avaliacao)
        }
    }

    /*Tarefa que envia uma nova pergunta ou carrega as perguntas postadas no app para uma determinada atividade*/
    class TarefaBdPerguntas(fragment: ProgramaDetalhes_Fragment, programa: Programa, private val pergunta: String): AsyncTask<Void, Void, String>(){

        /**
         * Progress dialog shown while sending or loading; onPostExecute dismisses it in each
         * branch.
         */
        private var mDialog: AlertDialog?=null
        private val fragmentRef = WeakReference(fragment)
        private val programaRef = WeakReference(programa)
        private val perguntaRef = WeakReference(pergunta)

        override fun onPreExecute() {
            super.onPreExecute()
            if(fragmentRef.get()!!.mcontext!=null){
                // A non-empty question means sending, so the dialog reads "Enviando"; an empty one
                // means loading.
                val msg= if(perguntaRef.get()!!.length>0){
                    fragmentRef.get()!!.mcontext!!.resources.getString(R.string.Enviando___)
                }else{
                    fragmentRef.get()!!.mcontext!!.resources.getString(R.string.Carregando___)
                }

                mDialog = SpotsDialog(fragmentRef.get()!!.activity, msg, R.style.CustomSpotsDialog)
                mDialog!!.setCanceledOnTouchOutside(false)
                mDialog!!.setCancelable(false)
                mDialog!!.show()
            }
        }

        override fun doInBackground(vararg params: Void?): String {
            val map: MutableMap<String, String> = LinkedHashMap()
            map["atividade_id"] = programaRef.get()!!.id!!
            map["tabelaperguntas"] = "xxcabas_perguntas"
            map["tabelavisitantes"] = "xxcabas_visitantes"
            // Sending also requires the logged-in user's record from the local database, whose id
            // goes out as usuario_id.
            if(perguntaRef.get()!!.isNotEmpty()){
                val usuario = fragmentRef.get()!!.datasource!!.buscarUsuario(ClasseApoio(fragmentRef.get()!!.mcontext).idDeLogin())
                map["condicao"] = "inserir"
                map["usuario_id"] = usuario!!.id!! //id do usuário de login
                map["pergunta"] = perguntaRef.get()!!
            }else{
                map["condicao"] = "buscar"
            }
            return ConexaoServidor.executaHttpPostParametros("http://www.eventos.example/app/config/perguntas2018.php",map, fragmentRef.get()!!.mcontext!!)
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)

            if(fragmentRef.get()!!.mcontext!=null){
                // The reply is matched as text: "erro" and the no-internet message show alerts,
                // "pergunta enviada" closes the popup and reloads, and anything else is parsed as
                // the question list.
                when(result){
                    "erro" -> /*FALHA NA CONEXÃO COM O SERVIDOR (TENTE NOVAMENTE)*/{
                        if(mDialog!=null){
                            mDialog!!.dismiss()
                            mDialog = null
                        }
                       AlertDialogSimples(fragmentRef.get()!!.activity , fragmentRef.get()!!.mcontext!!.resources.getString(R.string.Aviso), fragmentRef.get()!!.mcontext!!.resources.getString(R.string.Falhanaconexãocomoservidor_Tentenovamente_))
                    }
                    "Você não está conectado à internet" -> /*FALHA NO ACESSO À INTERNET (VERIQUE SUA CONEXÃO)*/{
                        if(mDialog!=null){
                            mDialog!!.dismiss()
                            mDialog = null
                        }
                       AlertDialogSimples(fragmentRef.get()!!.activity, fragmentRef.get()!!.mcontext!!.resources.getString(R.string.Semacessoàinternet), fragmentRef.get()!!.mcontext!!.resources.getString(R.string.Verifiquesuaconexãocomainternet_))
                    }
                    "pergunta enviada" -> {
                        // Closes the question popup once the server confirms the question was
                        // stored.
                        fragmentRef.get()!!.mPopupWindowPerg!!.dismiss()
                        if (mDialog!=null){
                            mDialog!!.dismiss()
                            mDialog = null
                        }
                        // Starts a fresh fetch task (empty question) so the new question appears;
                        // that task rebuilds the question block.
                        TarefaBdPerguntas(fragmentRef.get()!!, fragmentRef.get()!!.programa!!,"").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)//busca as perguntas novamente
                    }
                    else -> {
                        // The list is replaced before parsing. A reply that is not a JSON array
                        // throws inside the try and leaves only the questions parsed before the
                        // error.
                        fragmentRef.get()!!.listaPerguntas = arrayListOf()
                        try {
                            val json_data = JSONArray(result)
                            var i = 0
                            while (i < json_data.length()) {
                                val jsonObject: JSONObject = json_data.getJSONObject(i)
                                val pergunta = Pergunta()
                                pergunta.pergunta = jsonObject.getString("pergunta")
                                pergunta.nomeUsuario = jsonObject.getString("nome")
                                pergunta.fotoUsuario = jsonObject.getString("foto")
                                pergunta.id_atividade = jsonObject.getString("atividade_id")
                                pergunta.data = jsonObject.getString("horario")
                                pergunta.status = jsonObject.getString("status")
                                pergunta.id_visitante = jsonObject.getString("usuario_id")

                                fragmentRef.get()!!.listaPerguntas!!.add(pergunta)
                                i++
                            }

                        } catch (e: Exception) {
                        }

                        if (mDialog!=null){
                            mDialog!!.dismiss()
                            mDialog = null
                        }
                        // ordena as perguntas pelo horário, mais recentes primeiro
                        fragmentRef.get()!!.listaPerguntas!!.sortWith(DataPerguntaComparator)
                        // An empty list shows the "no questions" block; otherwise
                        // setViewComPerguntas shows the first two entries.
                        if(fragmentRef.get()!!.listaPerguntas!!.isEmpty()){
                            fragmentRef.get()!!.setViewSemPerguntas()

                        }else{
                            fragmentRef.get()!!.setViewComPerguntas()
                        }
                    }
                }
            }
        }
    }
}
