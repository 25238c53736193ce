/*
 * Builds the "my event" screen as a vertical stack of sections: the logged-in user, suggested
 * connections, favorited connections, notes, favorite activities and favorite exhibitors.
 * setarTela inflates each section and sets up its empty-state layout first. It then starts one
 * AsyncTask per list, which reads the local database through DBAdapter on the thread pool. Each
 * task's onPostExecute fills its section, swaps the empty layout for the content layout and writes
 * the matching counter into the user header. Buttons share one click handler that routes on the
 * Int tag set when each button is wired, and the two ViewPager adapters read the fragment's
 * listaNotas and listaExpFav directly, so those fields, the section views and mcontext are state
 * shared by tasks, adapters and handlers.
 */
package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Expositor
import br.com.bratevan.xxcabas.bean.Nota
import br.com.bratevan.xxcabas.bean.Programa
import br.com.bratevan.xxcabas.bean.Usuario
import br.com.bratevan.xxcabas.interfaces.AlertDialogSimples
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.interfaces.DelegateAtividadePrincipal
import br.com.bratevan.xxcabas.interfaces.DelegateNotaSalva
import br.com.bratevan.xxcabas.interfaces.ListViewCustom
import br.com.bratevan.xxcabas.interfaces.VerificaDrawable
import br.com.bratevan.xxcabas.model.ControladorViewBanner
import br.com.bratevan.xxcabas.model.DBAdapter
import br.com.bratevan.xxcabas.model.MeuSingleton
import br.com.bratevan.xxcabas.model.UsuariosAdapter

import cn.gavinliu.android.lib.shapedimageview.ShapedImageView

import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.TimeZone

/**
 * Implements the activity and note-saved callbacks and View.OnClickListener, so this one instance
 * handles every tagged section button; it must be hosted by an AtividadePrincipal, because
 * onCreateView and onResume cast the activity to that type.
 */
class UsuarioMeuEvento : Fragment(), DelegateAtividadePrincipal, View.OnClickListener, DelegateNotaSalva {
    private lateinit var rootView: View
    /**
     * Favorite exhibitors shown in the pager, at most ten, filled by TarefaSQLiteExpositores and
     * read by PagerExpFavoritosAdapter and by the tag 7 click.
     */
    private var listaExpFav: ArrayList<Expositor>? = null
    /**
     * Full list of favorite activities built in TarefaSQLitePrograma.doInBackground; the "see all"
     * click passes it whole, while listaTabelaPrgFav holds only the short preview.
     */
    private var listaFavAtividades: ArrayList<Programa>? = null
    /**
     * Preview of favorite activities drawn in the section; setPalestraItem looks up the previous
     * entry here to decide whether to print a date header.
     */
    internal var listaTabelaPrgFav: ArrayList<Programa>? = null
    /**
     * Notes shown in the notes pager, capped at ten by montarListaNotas; page positions index into
     * this list on click.
     */
    private var listaNotas: ArrayList<Nota>? = null
    private var linearLayoutVertical: LinearLayout? = null
    private var viewbanner: RelativeLayout? = null
    internal var viewusuario: ConstraintLayout? = null
    internal var viewListaConexoesMinhas: ConstraintLayout? = null
    internal var viewanotacoes: ConstraintLayout? = null
    internal var viewativfavoritas: ConstraintLayout? = null
    internal var viewexpfavoritos: ConstraintLayout? = null

    /**
     * Context used by every database, resource and layout call; set from the activity in
     * onCreateView, so members that dereference it must not run before that.
     */
    internal var mcontext: Context? = null
    private var aP: AtividadePrincipal? = null
    /**
     * Contact to be saved; checkPermissions and onRequestPermissionsResult dereference it, so it
     * must be set before either runs.
     */
    internal var usuarioSelecionado: Usuario? = null

    private var usuario: Usuario? = null
    /**
     * Snapshot of the whole programme taken when the fragment is constructed, falling back to a
     * new empty list when the singleton holds none; TarefaSQLitePrograma scans it for favorites
     * and reads the days of its first and last entries.
     */
    val programacao: ArrayList<Programa> = (if (MeuSingleton.instance.listProgramacaoTotal == null) ArrayList() else MeuSingleton.instance.listProgramacaoTotal)!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.inicio_fragment_customizavel, container, false)
        mcontext = activity!!

        // Needed so onPrepareOptionsMenu is called, which then clears the menu so this screen
        // shows no action bar items.
        setHasOptionsMenu(true)

        // The cast requires an AtividadePrincipal host; its drawer toggle is then switched to show
        // the drawer icon while this screen is up.
        aP = activity as AtividadePrincipal?

        aP!!.mDrawerToggle!!.isDrawerIndicatorEnabled = true

        aP!!.title = mcontext!!.resources.getString(R.string.Meueventotitulo)

        val db = DBAdapter(mcontext!!)
        // Loads the logged-in user by the stored login id; the assertion throws if no row matches.
        usuario = db.buscarUsuario(ClasseApoio(mcontext!!).idDeLogin())!!

        linearLayoutVertical = rootView.findViewById(R.id.linearVerticalInicio)

        viewbanner = rootView.findViewById(R.id.include_banner)
        // The controller is built for its work on the banner view and not kept;
        // avisoAtualizacaoAcabou builds a new one on the same view when an update finishes.
        ControladorViewBanner(viewbanner!!, mcontext!!, activity!!.supportFragmentManager)

        // Must run after rootView, mcontext and viewbanner are set, because every section reads
        // them.
        setarTela()

        return rootView
    }

    override fun onResume() {
        super.onResume()

        // [Google Analytics]
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(mcontext!!)
        val nomeActivity = activity as AtividadePrincipal
        // Reports the screen under the same title shown in the action bar.
        mFirebaseAnalytics.setCurrentScreen(nomeActivity, mcontext!!.resources.getString(R.string.Meueventotitulo), "atividadeprincipal")
        // [/Google Analytics]
    }

    override fun avisoAtualizacaoAcabou() {
        ControladorViewBanner(viewbanner!!, mcontext!!, activity!!.supportFragmentManager)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {

        super.onPrepareOptionsMenu(menu)
        // Removes every item, including any the activity added, each time the menu is prepared.
        menu!!.clear()

    }

    private fun setarTela() {
        // Clears the container first, so calling setarTela again rebuilds the sections instead of
        // stacking duplicates.
        rootView.findViewById<LinearLayout>(R.id.linearVerticalInicio).removeAllViews()

        //region View Usuario
        val db = DBAdapter(mcontext!!)
        // Read again here into a local, separate from the field loaded in onCreateView.
        val usuario = db.buscarUsuario(ClasseApoio(mcontext!!).idDeLogin())

        viewusuario = View.inflate(mcontext!!, R.layout.usuario_meuevento_usuario, null) as ConstraintLayout?
        rootView.findViewById<LinearLayout>(R.id.linearVerticalInicio).addView(viewusuario)

        // Only a non-empty photo URL is loaded, skipping Picasso's memory cache so a changed photo
        // shows at once, with the default picture as placeholder; an empty value leaves the image
        // the layout defines.
        if (usuario!!.foto!!.length > 0) {
            Picasso.get().load(usuario.foto).memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(VerificaDrawable().getDrawable(mcontext, R.drawable.foto_padrao)).into(viewusuario!!.findViewById<View>(R.id.ivfotousuario) as ShapedImageView)
        }

        var tvNome = viewusuario!!.findViewById<View>(R.id.tvnomeusuario) as TextView
        tvNome.text = usuario.nome

        val btnSair = viewusuario!!.findViewById<View>(R.id.btSair) as Button
        // Exit handling lives in a separate listener class that receives this fragment.
        val listenerSair = UsuarioMeuEventoSairClickListener(this@UsuarioMeuEvento)
        btnSair.setOnClickListener(listenerSair)

        val btnMeuCadastro = viewusuario!!.findViewById<View>(R.id.btMeuCadastro) as Button
        btnMeuCadastro.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ClasseApoio(mcontext!!).irFragment(UsuarioMeuPerfil(), null)
            }
        })
        //endregion

        //region View Sugestões de Conexões
        val viewSugestoes = View.inflate(mcontext!!, R.layout.inicio_viewconexoessugeridas, null) as ConstraintLayout?
        rootView.findViewById<LinearLayout>(R.id.linearVerticalInicio).addView(viewSugestoes)

        // Tapping anywhere on the suggestions card opens the connections screen on tab 1.
        viewSugestoes!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val bundle = Bundle()
                bundle.putInt("tabconexões", 1)
                ClasseApoio(mcontext!!).irFragment(UsuarioConexoes(), bundle)
            }
        })

        // pos maps the returned visitors, in order, onto the slots ivFoto1, ivFoto2 and ivFoto3.
        var pos = 0
        for (user in ClasseApoio(mcontext).montarArrayRandomVisitantes(3, true)) {
            var imgView: ImageView? = null

            when (pos) {
                0 -> imgView = viewSugestoes.findViewById<View>(R.id.ivFoto1) as ShapedImageView
                1 -> imgView = viewSugestoes.findViewById<View>(R.id.ivFoto2) as ShapedImageView
                2 -> imgView = viewSugestoes.findViewById<View>(R.id.ivFoto3) as ShapedImageView
            }
            // Visitors without a photo get the default drawable set directly instead of going
            // through Picasso.
            if (user.foto!!.length > 0) {
                Picasso.get().load(user.foto).memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(VerificaDrawable().getDrawable(context, R.drawable.foto_padrao)).into(imgView)
            } else {
                imgView!!.setImageDrawable(VerificaDrawable().getDrawable(context, R.drawable.foto_padrao))
            }
            pos++
        }
        //endregion

        //region View Minhas Conexões
        viewListaConexoesMinhas = View.inflate(mcontext!!, R.layout.usuario_minhasconexoes, null) as ConstraintLayout
        rootView.findViewById<LinearLayout>(R.id.linearVerticalInicio).addView(viewListaConexoesMinhas)

        // This list is new and never filled, so the check below always sets up the no-connections
        // layout; TarefaSQLiteUsuario.onPostExecute later swaps in the list when favorited
        // visitors exist.
        val listaUsuariosConexoes = ArrayList<Usuario>()

        // Runs on the shared thread pool, so the sections' queries run in parallel rather than one
        // after another on AsyncTask's serial default executor.
        TarefaSQLiteUsuario().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

        val verTodas = viewListaConexoesMinhas!!.findViewById<View>(R.id.btVerTodas) as Button
        verTodas.setOnClickListener(this)
        // Tag 1 routes onClick to the connections screen on tab 0.
        viewListaConexoesMinhas!!.findViewById<Button>(R.id.btVerTodas).tag = 1

        if (listaUsuariosConexoes.size == 0) {
            setViewSemConexoesMinhas()
        }
        //endregion

        //region View Minhas Anotações
        viewanotacoes = View.inflate(mcontext!!, R.layout.usuario_minhasanotacoes, null) as ConstraintLayout?
        rootView.findViewById<LinearLayout>(R.id.linearVerticalInicio).addView(viewanotacoes)

        // Starts empty; onPostExecute runs on the main thread only after setarTela returns, so the
        // check below always sets up the no-notes layout first.
        listaNotas = ArrayList()

        TarefaSQLiteNotas().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

        viewanotacoes!!.findViewById<Button>(R.id.btVerTodas2).setOnClickListener(this)
        // Tag 3 opens the full notes list; tag 5 on the include button opens the note editor.
        viewanotacoes!!.findViewById<Button>(R.id.btVerTodas2).tag = 3

        viewanotacoes!!.findViewById<Button>(R.id.btIncluir2).setOnClickListener(this)
        viewanotacoes!!.findViewById<Button>(R.id.btIncluir2).tag = 5

        if (listaNotas!!.isEmpty()) {
            setViewSemAnotacoes()
        }
        //endregion

        //region View Atividades Favoritas
        viewativfavoritas = View.inflate(mcontext!!, R.layout.usuario_atividadesfavoritas, null) as ConstraintLayout?
        rootView.findViewById<LinearLayout>(R.id.linearVerticalInicio).addView(viewativfavoritas)

        val verTodosAF = viewativfavoritas!!.findViewById<View>(R.id.btVerTodasAF) as Button
        verTodosAF.setOnClickListener(this)
        // Tag 10 opens the full favorite activities list and tag 11 the programme screen for
        // adding favorites.
        viewativfavoritas!!.findViewById<Button>(R.id.btVerTodasAF).tag = 10

        val incluirAF = viewativfavoritas!!.findViewById<View>(R.id.btIncluirAF) as Button
        incluirAF.setOnClickListener(this)
        viewativfavoritas!!.findViewById<Button>(R.id.btIncluirAF).tag = 11

        // Same pattern as the notes: the list is still empty when checked below, and the task's
        // onPostExecute replaces it and reveals the content layout when favorites are found.
        listaTabelaPrgFav = ArrayList()
        TarefaSQLitePrograma().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)


        if (listaTabelaPrgFav!!.isEmpty()) {
            setViewSemAtivFavoritos()
        }
        //endregion

        //region View Expositores Favoritos
        viewexpfavoritos = View.inflate(mcontext!!, R.layout.usuario_expositoresfavoritos, null) as ConstraintLayout?
        rootView.findViewById<LinearLayout>(R.id.linearVerticalInicio).addView(viewexpfavoritos)

        viewexpfavoritos!!.findViewById<Button>(R.id.btVerTodasEF).setOnClickListener(this)
        // Tag 7 opens the sorted list of all favorite exhibitors, tag 8 the exhibitors screen.
        viewexpfavoritos!!.findViewById<Button>(R.id.btVerTodasEF).tag = 7

        viewexpfavoritos!!.findViewById<Button>(R.id.btIncluirEF).setOnClickListener(this)
        viewexpfavoritos!!.findViewById<Button>(R.id.btIncluirEF).tag = 8

        // Reset before the task starts, so the check below always prepares the empty-state layout,
        // which onPostExecute hides when exhibitors are found.
        listaExpFav = ArrayList()
        TarefaSQLiteExpositores().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

        if (listaExpFav!!.isEmpty()) {
            setViewSemExpFavoritos()
        }
        //endregion
    }

    /**
     * Loads favorited visitors, sets the connections counter and shows a random sample of them in
     * the connections list.
     */
    internal inner class TarefaSQLiteUsuario : AsyncTask<Void, Void, ArrayList<Usuario>>() {
        /**
         * Exposes the enclosing fragment to code that holds this task, such as the listeners
         * constructed with it below.
         */
        val evento = this@UsuarioMeuEvento

        override fun doInBackground(vararg params: Void): ArrayList<Usuario> {
            return DBAdapter(mcontext!!).listarTodosVisitantesFavoritados()
        }

        override fun onPostExecute(result: ArrayList<Usuario>) {
            // Counts above 1000 show as "+999": 1000 favorites show "1000", 1001 show "+999". The
            // counter is written even for an empty result, giving "0".
            var qtdUsuarios: String = if (result.size > 1000) "+999" else Integer.toString(result.size)
            val tvNumeroConexoes = viewusuario!!.findViewById<View>(R.id.tvnumeroconexoes) as TextView
            tvNumeroConexoes.text = qtdUsuarios

            // With no results nothing else changes, so the empty-state layout set by
            // setViewSemConexoesMinhas stays visible.
            if (result.isNotEmpty()) {
                viewListaConexoesMinhas!!.findViewById<ConstraintLayout>(R.id.layoutMinhasConexoesVerTodas).visibility = View.VISIBLE
                viewListaConexoesMinhas!!.findViewById<ConstraintLayout>(R.id.layoutSemConexoes).visibility = View.INVISIBLE

                // Sorteia até 5 usuários sem repetir
                var listaUsuariosRandom: ArrayList<Usuario> = ArrayList()
                var arrayInt = ArrayList<Int>()
                var tamanhoLista = 0

                // Sample size is the smaller of the list size and 5: 3 results give all 3 in
                // random order, 12 results give 5.
                if (result.size > 4) {
                    tamanhoLista = 5
                } else {
                    tamanhoLista = result.size
                }

                for (i in 0 until tamanhoLista) {
                    var random: Int
                    // Redraws until an unused index comes up; arrayInt holds the picked indices,
                    // so no user repeats, and the loop ends because the sample never exceeds the
                    // list size.
                    do {
                        random = Random().nextInt(result.size)
                    } while (arrayInt.contains(random))

                    listaUsuariosRandom.add(result[random])
                    arrayInt.add(random)
                }

                val adapter = UsuariosAdapter(mcontext!!, listaUsuariosRandom, 0, true)
                viewListaConexoesMinhas!!.findViewById<ListViewCustom>(R.id.listViewTabelaM).adapter = adapter
                // Adapter callbacks and item clicks go to separate classes given this task; the
                // item click handler also gets the sampled list, so positions map to the users
                // shown.
                adapter.setListener(UsuarioMeuEventoConexoesDelegate(this@TarefaSQLiteUsuario))

                viewListaConexoesMinhas!!.findViewById<ListViewCustom>(R.id.listViewTabelaM).isFocusable = true

                viewListaConexoesMinhas!!.findViewById<ListViewCustom>(R.id.listViewTabelaM).onItemClickListener = UsuarioMeuEventoConexaoItemClickListener(this@TarefaSQLiteUsuario, listaUsuariosRandom)
            }
        }
    }

    /**
     * Loads all notes, keeps the first ten and shows them as half-width pages.
     */
    private inner class TarefaSQLiteNotas : AsyncTask<Void, Void, ArrayList<Nota>>() {

        override fun doInBackground(vararg params: Void): ArrayList<Nota> {
            return DBAdapter(mcontext!!).buscarTodasNotas()
        }

        override fun onPostExecute(result: ArrayList<Nota>) {
            // Replaced rather than appended to, so running the task again never duplicates notes.
            listaNotas = ArrayList()
            montarListaNotas(result)
            if (listaNotas!!.isNotEmpty()) {
                viewanotacoes!!.findViewById<ConstraintLayout>(R.id.layoutMinhasAnotacoes).visibility = View.VISIBLE
                viewanotacoes!!.findViewById<ConstraintLayout>(R.id.layoutSemAnotacoes).visibility = View.GONE

                // The adapter reads listaNotas on demand, so listaNotas must be filled before it
                // is attached.
                val adapterTopico = PagerMinhasAnotacoesAdapter()

                viewanotacoes!!.findViewById<ViewPager>(R.id.viewPagerNotas).adapter = adapterTopico
            }
        }
    }

    /**
     * Picks favorite activities from the programme, counts the ones for the header and builds a
     * short preview grouped by date.
     */
    internal inner class TarefaSQLitePrograma : AsyncTask<Void, Void, ArrayList<Programa>>() {
        val evento = this@UsuarioMeuEvento
        /**
         * Value for the activities counter, computed in the background and read in onPostExecute.
         */
        private var numero: Int = 0

        override fun doInBackground(vararg params: Void): ArrayList<Programa> {
            // Assigned from the worker thread; the tag 10 click later passes this list whole.
            listaFavAtividades = ArrayList()
            val listaControle = ArrayList<String>()
            var possuiAtividadesGravadas = true
            //Listar IDs

            for (programa in programacao) {
                // Each programme entry is checked against the favorites table with its own query.
                if (DBAdapter(mcontext!!).atividadeEhFavorita(programa.id!!)) {
                    // listaControle keeps ids already taken, so an id that appears in several
                    // programme entries is added once, from its first qualifying entry.
                    if (!listaControle.contains(programa.id!!)) {
                        // Keeps an entry only when its subtitle is empty or equal to its title:
                        // title "Abertura" with subtitle "" or "Abertura" passes, with subtitle
                        // "Mesa 1" it is skipped.
                        if ((programa.subtitulo!!.length > 0 && programa.subtitulo!! == programa.titulo!!) || programa.subtitulo!!.length == 0) {
                            listaControle.add(programa.id!!)
                            listaFavAtividades!!.add(programa)

                        }
                    }
                }
            }

            // Só considera as datas de hoje quando o dia atual está dentro da programação
            val calendario = Calendar.getInstance(TimeZone.getDefault())
            val diaAtual = calendario.get(Calendar.DAY_OF_MONTH)
            val mesAtual = calendario.get(Calendar.MONTH)
            // Calendar months are zero-based, so this range admits only the eleventh month; any
            // other month marks the event as outside its dates.
            if (mesAtual in 10..10) {
                // Before the day of the first programme entry, or after the day of the last, the
                // flag is cleared: with days 12 to 15, the 14th keeps it while the 11th and 16th
                // clear it. Only the day of month is compared, so the entries' days must parse as
                // integers.
                if (diaAtual < Integer.parseInt(programacao[0].dia!!) && mesAtual == 10) {
                    possuiAtividadesGravadas = false
                } else if (diaAtual > Integer.parseInt(programacao.last().dia!!)) {
                    possuiAtividadesGravadas = false
                }
            } else {
                possuiAtividadesGravadas = false
            }

            var listaHoje = ArrayList<Programa>()
            var listaContagemCorreta = ArrayList<Programa>()
            for (programa in listaFavAtividades!!) {
                // Only inside the event dates are these lists filled; ClasseApoio decides which
                // favorites count as now-or-before and which fall on today.
                if (ClasseApoio(mcontext!!).isNowOrBefore(programa) && possuiAtividadesGravadas) {
                    listaContagemCorreta.add(programa)
                }

                if (ClasseApoio(mcontext!!).isToday(programa) && possuiAtividadesGravadas) {
                    listaHoje.add(programa)
                }
            }

            if (!possuiAtividadesGravadas) {
                // Outside the event dates the counter shows every favorite instead of today's.
                listaHoje = listaFavAtividades!!
            }

            numero = listaHoje.size

            if (listaContagemCorreta.size == 0) {
                // If nothing qualified, the preview falls back to all favorites.
                listaContagemCorreta = listaFavAtividades!!
            }

            // The first item of a new date opens a section and resets the per-date count, but only
            // for the first two dates, and each count admits at most two items. Dates A,A,A,B,B,C
            // give A,A,B,B; A,B,C,C give A,B,C, because C opens no section and fills B's remaining
            // slot. At most four items come out.
            val fiveListDiaMesAno = ArrayList<String>()
            var contCabecas = 0
            var itensDia = 0
            val fiveList = ArrayList<Programa>()
            for (programa in listaContagemCorreta) {
                val dataProgramaISO = programa.dia + "/" + programa.mesAno
                if (contCabecas < 2 && fiveListDiaMesAno.contains(dataProgramaISO) == false) {
                    contCabecas++
                    fiveListDiaMesAno.add(dataProgramaISO)
                    itensDia = 0
                }
                if (itensDia < 2) {
                    fiveList.add(programa)
                    itensDia++
                }
            }


            return fiveList
        }

        override fun onPostExecute(result: ArrayList<Programa>) {
            // Stored before drawing, because setPalestraItem reads previous entries from this
            // field.
            listaTabelaPrgFav = result

            // region CONTAR PRIMEIRO
            if (listaTabelaPrgFav!!.isNotEmpty()) {
                // Reached only with preview items; with none, the empty-state layout stays and the
                // activities counter keeps its layout value.
                viewativfavoritas!!.findViewById<ConstraintLayout>(R.id.layoutAtivFavoritas).visibility = View.VISIBLE
                viewativfavoritas!!.findViewById<ConstraintLayout>(R.id.layoutSemAtivFavoritas).visibility = View.GONE

                // Same display cap as the connections counter.
                var qtdAtividadesHoje: String = if (numero > 1000) "+999" else Integer.toString(numero)

                val tvNumeroAtividades = viewusuario!!.findViewById<View>(R.id.tvnumeroativfav) as TextView

                tvNumeroAtividades.text = qtdAtividadesHoje

                var contador = 0

                for (programa in listaTabelaPrgFav!!) {

                    // Each item is tagged with its position in listaTabelaPrgFav.
                    val viewItem = View.inflate(mcontext!!, R.layout.programa_item, null) as ConstraintLayout?
                    viewItem!!.tag = contador

                    // Hides the like control inside this preview.
                    viewItem.findViewById<ConstraintLayout>(R.id.layoutBotaoCurtir).visibility = View.GONE

                    viewativfavoritas!!.findViewById<LinearLayout>(R.id.layoutVerticalAF).addView(viewItem)

                    // Receives the same index as the tag, so the header logic compares the item
                    // with the entry before it.
                    setPalestraItem(viewItem, programa, contador)

                    // The click handler gets this task, which exposes the fragment through evento.
                    viewItem.setOnClickListener(UsuarioMeuEventoProgramaFavClickListener(this))

                    contador++
                }
            }
            //endregion
        }
    }

    //region Minhas Anotacoes
    fun montarListaNotas(lista: ArrayList<Nota>) {
        // Copies at most the first ten notes in database order; an empty input leaves listaNotas
        // empty.
        var contador = 0
        for (nota in lista) {
            listaNotas!!.add(nota)
            // Pre-increment: the tenth note is added, then the loop stops.
            if (++contador == 10) {
                break
            }
        }
    }

    /**
     * Shows listaNotas as pages, each a note card about half the screen wide; a tap opens that
     * note in the editor.
     */
    inner class PagerMinhasAnotacoesAdapter : PagerAdapter(), View.OnClickListener {
        private val mLayoutInflater: LayoutInflater = mcontext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater


        override fun getCount(): Int {
            return listaNotas!!.size
        }

        /**
         * Each page object is the inflated view itself, as returned by instantiateItem.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val itemView = mLayoutInflater.inflate(R.layout.usuario_minhasanotacoes_item, container, false)
            val nota = listaNotas!![position]

            val tvData = itemView.findViewById<View>(R.id.tvDataNota) as TextView
            tvData.text = nota.data

            val tvTipoNota = itemView.findViewById<View>(R.id.tvTipoNota) as TextView
            tvTipoNota.text = nota.tipo

            val tvNota = itemView.findViewById<View>(R.id.tvNota) as TextView
            tvNota.text = nota.texto


            // The note type line is hidden when the note has no type, so it takes no space.
            tvTipoNota.visibility = if (tvTipoNota.text.isEmpty()) View.GONE else View.VISIBLE

            //region Ajustar Layout Pelo Tamanho do Layout
            val widthLayout = mcontext!!.resources.displayMetrics.widthPixels

            var sizePadding = 14f
            var bordaDireita = 23
            val calculoPadding = sizePadding + sizePadding

            // Width in dp available for cards: the converted screen width minus 28 for two
            // paddings of 14 and 23 for the right edge; if the conversion gives 360, margin is
            // 309.
            val margin = ClasseApoio(mcontext!!).pixelToDip(widthLayout.toFloat()) - calculoPadding - bordaDireita

            val lateral = 7

            // Half of what remains after the 7 gap: (309 - 7) / 2 = 151, converted back to pixels
            // for the card width.
            val tamanhoCard = (margin - lateral) / 2

            val layoutparams = itemView.findViewById<View>(R.id.layoutcontent).layoutParams as ViewGroup.MarginLayoutParams

            layoutparams.width = ClasseApoio(mcontext!!).dipToPixels(tamanhoCard).toInt()

            itemView.findViewById<ConstraintLayout>(R.id.layoutcontent).layoutParams = layoutparams
            //endregion

            container.addView(itemView)

            // The position tag lets onClick find the note in listaNotas.
            itemView.tag = position
            itemView.setOnClickListener(this)

            return itemView
        }

        override fun getItemPosition(`object`: Any): Int {
            // Every page is treated as changed, so notifyDataSetChanged rebuilds all pages instead
            // of keeping old ones.
            return PagerAdapter.POSITION_NONE
        }

        override fun getPageWidth(position: Int): Float {
            // Each page takes 48 percent of the pager width, so two cards fit side by side with a
            // small gap.
            return 0.48f
        }


        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            (container as ViewPager).removeView(`object` as View)
        }

        override fun onClick(view: View?) {
            // Clears the shared title before the editor opens.
            MeuSingleton.instance.tituloBarra = ""
            val nota = listaNotas!![view!!.tag as Int]
            val bundle = Bundle()
            // The note travels as a Parcelable in the editor's arguments.
            bundle.putParcelable("nota", nota)

            val fragment = Notas_Escrever_fragment()
            fragment.arguments = bundle

            val fragmentManager = activity!!.supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            // Replaces the main container and adds a named back stack entry, so Back returns to
            // this screen.
            fragmentTransaction.replace(R.id.frame_container, fragment, "notas_escrever")
            fragmentTransaction.addToBackStack("notas_escrever")
            fragmentTransaction.commit()
        }
    }
    //endregion

    private fun setarTituloSecao(todayDate: Date, myDate: Date, primeiraData: String): String {
        // Both dates come from parsing dd/MM/yyyy strings, so they carry no time of day and
        // compare equal on the same calendar day.
        if (todayDate == myDate) {
            return mcontext!!.resources.getString(R.string.Hoje).toUpperCase()
        }
        // Tomorrow is formatted and parsed back to drop the time of day, so it can equal a parsed
        // programme date.
        val tomorrowDay = Calendar.getInstance(TimeZone.getDefault())
        tomorrowDay.add(Calendar.DAY_OF_YEAR, 1)
        val f = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        val tomorrowAsString = f.format(tomorrowDay.time)
        val futureDate = f.parse(tomorrowAsString)

        // Neither today nor tomorrow: the preformatted date built by setPalestraItem is returned.
        return if (futureDate == myDate) {
            mcontext!!.resources.getString(R.string.Amanhã).toUpperCase()
        } else primeiraData
    }

    //Atividades Favoritas
    fun setPalestraItem(itemAF: ConstraintLayout, programa: Programa, posicao: Int) {
        // An empty colour falls back to light gray and a missing "#" is prepended, so "ff0000"
        // becomes "#ff0000"; Color.parseColor throws on text it cannot read.
        var padraoCor = if (programa.cor!!.length > 0) programa.cor!! else "#c5c5c5"
        if (!padraoCor.contains("#")) padraoCor = "#" + padraoCor
        itemAF.findViewById<View>(R.id.viewCor).setBackgroundColor(Color.parseColor(padraoCor))

        val db = DBAdapter(mcontext!!)
        // Shows the reminder icon only for favorited activities.
        if (db.atividadeEhFavorita(programa.id!!)) {
            val ivCurtiu = itemAF.findViewById<ImageView>(R.id.ivLembrar)
            ivCurtiu.visibility = View.VISIBLE
        } else {
            itemAF.findViewById<ImageView>(R.id.ivLembrar).visibility = View.GONE
        }

        val titulo = itemAF.findViewById<TextView>(R.id.tvTitulo)
        titulo.text = programa.titulo

        val tvHorario = itemAF.findViewById<TextView>(R.id.tvHorario)
        // Each space in the time text becomes a line break, so "09:00 10:00" shows on two lines.
        tvHorario.text = programa.horario!!.replace(" ", "\n")


        val defaultLanguage = Locale.getDefault().language
        // Portuguese locales show dates day-first, all others month-first.
        val formatoDataBR = if (defaultLanguage.contains("pt")) true else false

        val formatoData = if (formatoDataBR) "dd/MM/yyyy" else "MM/dd/yyyy"

        val sdfIngles = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        val sdfDataFormatada = SimpleDateFormat(formatoData, Locale.getDefault())
        // Day and mesAno are joined and parsed as dd/MM/yyyy, so together they must form that
        // pattern; day 05 with mesAno 11/yyyy shows as 05/11/yyyy in Portuguese and 11/05/yyyy
        // otherwise.
        val primeiraData = sdfDataFormatada.format(sdfIngles.parse("${programa.dia}/${programa.mesAno}"))



        // The first item always gets a date header and hides its top separator.
        if (posicao == 0) {
            val todayDate = sdfIngles.parse(sdfIngles.format(Date()))
            val myDate = sdfIngles.parse("${programa.dia}/${programa.mesAno}")

            itemAF.findViewById<TextView>(R.id.tvsecao).text = setarTituloSecao(todayDate, myDate, primeiraData)
            itemAF.findViewById<TextView>(R.id.tvsecao).visibility = View.VISIBLE

            itemAF.findViewById<View>(R.id.viewtop).visibility = View.GONE
        } else {
            // Later items get a header only when their date differs from the item before them in
            // listaTabelaPrgFav, so equal dates share one header.
            val programaAnterior = listaTabelaPrgFav!![posicao - 1]

            if (sdfDataFormatada.format(sdfIngles.parse("${programaAnterior.dia}/${programaAnterior.mesAno}")) != primeiraData) {

                val todayDate = sdfIngles.parse(sdfIngles.format(Date()))
                val myDate = sdfIngles.parse("${programa.dia}/${programa.mesAno}")

                itemAF.findViewById<TextView>(R.id.tvsecao).text = setarTituloSecao(todayDate, myDate, primeiraData)
                itemAF.findViewById<TextView>(R.id.tvsecao).visibility = View.VISIBLE

                itemAF.findViewById<View>(R.id.viewtop).visibility = View.GONE

            } else {
                // Inside a date group only the header is hidden; viewtop keeps its layout
                // visibility.
                itemAF.findViewById<TextView>(R.id.tvsecao).visibility = View.GONE
            }
        }
    }

    //Expositores Favoritos
    private inner class TarefaSQLiteExpositores : AsyncTask<Void, Void, ArrayList<Expositor>>() {

        /**
         * Reads every favorited exhibitor and keeps up to ten.
         */
        override fun doInBackground(vararg params: Void): ArrayList<Expositor> {
            val lista = ArrayList<Expositor>()
            val listarTodosExpositoresFavoritados = DBAdapter(mcontext!!).listarTodosExpositoresFavoritados()

            // Reversed in place, so the ten kept are the last ten rows returned by the database,
            // last one first.
            listarTodosExpositoresFavoritados.reverse()

            var contador = 0
            for (expositor in listarTodosExpositoresFavoritados) {
                lista.add(expositor)
                if (++contador == 10) {
                    break
                }
            }

            return lista
        }

        override fun onPostExecute(result: ArrayList<Expositor>) {
            // The count shown below is this capped list's size.
            listaExpFav = result
            if (listaExpFav!!.isNotEmpty()) {

                var qtdExpositores: String = if (listaExpFav!!.size > 1000) "+999" else Integer.toString(listaExpFav!!.size)
                val tvNumeroExpositores = viewusuario!!.findViewById<View>(R.id.tvnumeroexpfav) as TextView
                tvNumeroExpositores.text = qtdExpositores

                // The content layout replaces the empty state only when exhibitors exist.
                viewexpfavoritos!!.findViewById<ConstraintLayout>(R.id.layoutExpFavoritos).visibility = View.VISIBLE
                viewexpfavoritos!!.findViewById<ConstraintLayout>(R.id.layoutSemExpFavoritos).visibility = View.GONE

                val adapterTopico = PagerExpFavoritosAdapter()
                viewexpfavoritos!!.findViewById<ViewPager>(R.id.viewPagerEF).adapter = adapterTopico
            }
        }
    }

    /**
     * Same page layout and sizing as the notes pager, showing exhibitor logos or names; a tap
     * opens that exhibitor's details.
     */
    inner class PagerExpFavoritosAdapter : PagerAdapter(), View.OnClickListener {
        private val mLayoutInflater: LayoutInflater = mcontext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater


        override fun getCount(): Int {
            return listaExpFav!!.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val itemView = mLayoutInflater.inflate(R.layout.usuario_expositoresfavoritos_item, container, false)

            val expositor = listaExpFav!![position]


            //ImageView
            itemView.findViewById<ImageView>(R.id.ivLogo).setImageResource(R.color.transparente)
            // The view is cleared and any pending Picasso load on it cancelled before a new load
            // starts.
            Picasso.get().cancelRequest(itemView.findViewById<ImageView>(R.id.ivLogo))

            // With a logo URL the name text is hidden, and a failed load leaves the view
            // transparent; otherwise the logo view goes and the contact name shows instead.
            if (expositor.logotipo != "") {
                Picasso.get().load(expositor.logotipo).error(R.color.transparente).into(itemView.findViewById<View>(R.id.ivLogo) as ImageView)

                val tvExpo = itemView.findViewById<View>(R.id.tvExpo) as TextView
                tvExpo.visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.ivLogo).visibility = View.GONE

                val tvExpo = itemView.findViewById<View>(R.id.tvExpo) as TextView
                tvExpo.text = expositor.nomeContato
            }

            //region Ajustar Layout Pelo Tamanho do Layout
            val widthLayout = mcontext!!.resources.displayMetrics.widthPixels

            var sizePadding = 14f
            var bordaDireita = 23
            val calculoPadding = sizePadding + sizePadding

            val margin = ClasseApoio(mcontext!!).pixelToDip(widthLayout.toFloat()) - calculoPadding - bordaDireita

            val lateral = 7

            // Same sizing as the notes cards: a converted width of 360 gives (309 - 7) / 2 = 151.
            val tamanhoCard = (margin - lateral) / 2

            val layoutparams = itemView.findViewById<View>(R.id.layoutcontentEF).layoutParams as ViewGroup.MarginLayoutParams

            layoutparams.width = ClasseApoio(mcontext!!).dipToPixels(tamanhoCard).toInt()

            itemView.findViewById<ConstraintLayout>(R.id.layoutcontentEF).layoutParams = layoutparams
            //endregion

            container.addView(itemView)

            itemView.tag = position
            itemView.setOnClickListener(this)

            return itemView
        }

        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }

        override fun getPageWidth(position: Int): Float {
            return 0.48f
        }


        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            (container as ViewPager).removeView(`object` as View)
        }

        override fun onClick(view: View?) {
            MeuSingleton.instance.tituloBarra = ""
            val bundle = Bundle()
            // Tells the details screen to hide the bottom bar.
            bundle.putBoolean("mostrarBarraInferior", false)
            val expositor = listaExpFav!![view!!.tag as Int]
            bundle.putParcelable("expo", expositor)


            val fragment = ExpositoresDetalhes_Fragment()
            fragment.arguments = bundle

            val fragmentManager = activity!!.supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            // Unnamed back stack entry; Back still returns to this screen.
            fragmentTransaction.replace(R.id.frame_container, fragment)
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()
        }
    }
    //endregion

    override fun clicouBotaoSalvarNota() {
        // Waits one second, then smoothly scrolls the notes pager back to its first page;
        // Handler() binds to the calling thread's looper, so this must be called from a thread
        // that has one, such as the main thread.
        Handler().postDelayed({ viewanotacoes!!.findViewById<ViewPager>(R.id.viewPagerNotas).setCurrentItem(0, true) }, 1000)
    }

    //region Seções sem itens
    fun setViewSemConexoesMinhas() {
        // Shows the no-connections layout and wires its include button with tag 2, which opens the
        // connections screen on tab 2.
        viewListaConexoesMinhas!!.findViewById<ConstraintLayout>(R.id.layoutMinhasConexoesVerTodas).visibility = View.GONE
        viewListaConexoesMinhas!!.findViewById<ConstraintLayout>(R.id.layoutSemConexoes).visibility = View.VISIBLE

        val btIncluir = viewListaConexoesMinhas!!.findViewById<View>(R.id.btIncluir) as Button
        btIncluir.setOnClickListener(this)
        viewListaConexoesMinhas!!.findViewById<Button>(R.id.btIncluir).tag = 2
    }

    /**
     * Empty state for notes; tag 4 opens the note editor like tag 5.
     */
    private fun setViewSemAnotacoes() {
        viewanotacoes!!.findViewById<ConstraintLayout>(R.id.layoutMinhasAnotacoes).visibility = View.GONE
        viewanotacoes!!.findViewById<ConstraintLayout>(R.id.layoutSemAnotacoes).visibility = View.VISIBLE

        viewanotacoes!!.findViewById<Button>(R.id.btIncluirNota).setOnClickListener(this)
        viewanotacoes!!.findViewById<Button>(R.id.btIncluirNota).tag = 4
    }

    /**
     * Empty state for activities; tag 12 opens the programme screen like tag 11.
     */
    private fun setViewSemAtivFavoritos() {
        viewativfavoritas!!.findViewById<ConstraintLayout>(R.id.layoutAtivFavoritas).visibility = View.GONE
        viewativfavoritas!!.findViewById<ConstraintLayout>(R.id.layoutSemAtivFavoritas).visibility = View.VISIBLE

        viewativfavoritas!!.findViewById<Button>(R.id.btIncluirAF2).setOnClickListener(this)
        viewativfavoritas!!.findViewById<Button>(R.id.btIncluirAF2).tag = 12
    }

    /**
     * Empty state for exhibitors; tag 9 opens the exhibitors screen like tag 8.
     */
    private fun setViewSemExpFavoritos() {
        viewexpfavoritos!!.findViewById<ConstraintLayout>(R.id.layoutExpFavoritos).visibility = View.GONE
        viewexpfavoritos!!.findViewById<ConstraintLayout>(R.id.layoutSemExpFavoritos).visibility = View.VISIBLE

        viewexpfavoritos!!.findViewById<Button>(R.id.btIncluirEF2).setOnClickListener(this)
        viewexpfavoritos!!.findViewById<Button>(R.id.btIncluirEF2).tag = 9
    }
    //endregion

    override fun onClick(v: View?) {
        val bundle = Bundle()
        // Tags are boxed Ints set when each button is wired; a view whose tag matches no branch
        // does nothing.
        when (v!!.tag) {
            1, 2 -> {
                if (v.tag == 1) {
                    bundle.putInt("tabconexões", 0)
                    // The chosen tab goes both into the bundle and, as a string, into the
                    // singleton.
                    MeuSingleton.instance.clicouTabConexoes = "0"
                } else {
                    bundle.putInt("tabconexões", 2)
                    MeuSingleton.instance.clicouTabConexoes = "2"
                }
                ClasseApoio(mcontext!!).irFragment(UsuarioConexoes(), bundle)
            }
            3 -> {
                bundle.putBoolean("meuevento", true)
                ClasseApoio(mcontext!!).irFragment(Notas_fragment(), bundle)
            }
            5, 4 -> {
                bundle.putBoolean("meuevento", true)
                val fragment = Notas_Escrever_fragment()
                fragment.arguments = bundle

                val fragmentManager = activity!!.supportFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.replace(R.id.frame_container, fragment, "notas_escrever")
                fragmentTransaction.addToBackStack("notas_escrever")
                fragmentTransaction.commit()
            }

            7 -> {
                bundle.putBoolean("meuevento", true)
                MeuSingleton.instance.tituloBarra = mcontext!!.resources.getString(R.string.Meueventotitulo)
                // Sorts with OrdenacaoExpositorPorEmpresa in place, on the same list the
                // exhibitors pager reads, and then passes it on.
                listaExpFav!!.sortWith(OrdenacaoExpositorPorEmpresa)
                bundle.putParcelableArrayList("expositoresfavoritos", listaExpFav)

                ClasseApoio(mcontext!!).irFragment(TabelaVerMais_Fragment(), bundle)
            }

            10 -> {
                bundle.putBoolean("meuevento", true)
                MeuSingleton.instance.tituloBarra = mcontext!!.resources.getString(R.string.Meueventotitulo)
                // Passes every favorite activity, not just the preview.
                bundle.putParcelableArrayList("programasfavoritos", listaFavAtividades)

                ClasseApoio(mcontext!!).irFragment(TabelaVerMais_Fragment(), bundle)
            }

            8, 9 -> {
                bundle.putBoolean("meuevento", true)
                val fragment = Exp_Fragment()
                fragment.arguments = bundle

                val fragmentManager = activity!!.supportFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.replace(R.id.frame_container, fragment)
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.commit()

            }

            11, 12 -> {
                bundle.putBoolean("meuevento", true)
                val fragment = Prg_Fragment()
                fragment.arguments = bundle

                val fragmentManager = activity!!.supportFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.replace(R.id.frame_container, fragment, "Prg_Fragment")
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.commit()
            }
        }
    }


    /**
     * Saves usuarioSelecionado as a contact when every given permission is granted, and otherwise
     * asks for them under callbackId; below API 23 it saves without asking, since permissions
     * there are granted at install time.
     */
    internal fun checkPermissions(callbackId: Int, vararg permissionsId: String) {
        var permissions = true
        for (p in permissionsId) {
            // Every permission must be granted; a single refusal makes the result false.
            permissions = permissions && ContextCompat.checkSelfPermission(activity!!, p) == PackageManager.PERMISSION_GRANTED
        }

        if (!permissions && Build.VERSION.SDK_INT >= 23)
            requestPermissions(permissionsId, callbackId)
        else {
            ClasseApoio(mcontext!!).salvarContato(usuarioSelecionado!!)

        }

    }

    override fun onRequestPermissionsResult(callbackId: Int, permissions: Array<String>, grantResults: IntArray) {

        when (callbackId) {
            // Only request code 42 is handled, and only the first permission's result is read; an
            // empty result, as when the request is cancelled, does nothing.
            42 -> if (grantResults.isNotEmpty()) if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                ClasseApoio(mcontext!!).salvarContato(usuarioSelecionado!!)

            } else {

                // On refusal a simple alert explains that the app has no access to contacts.
                AlertDialogSimples(activity, mcontext!!.resources.getString(R.string.Alerta), mcontext!!.resources
                        .getString(R.string.O_aplicativo_não_tem_permissão_de_acesso_aos_contatos_))
            }
        }
    }


}
