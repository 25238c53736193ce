/*
 * Shows the options of one voting session, lets the user pick exactly one, and sends that choice
 * to a server in the background. The options come from a parcelable list in the arguments.
 * onCreateView has two modes, chosen by the "status" argument. In the already-voted mode it shows
 * the answer stored in default SharedPreferences. Otherwise VotacaoAdapter renders the options as
 * rows with selectable image buttons. A pick, through onItemClick or a row button's listener,
 * stores the option id in parametroId and enables the vote button. Pressing that button runs
 * TarefaBd, which posts the ids and, on success, saves the choice under "votacao" plus the session
 * id and switches the screen to the answered state.
 */
package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.os.Parcelable
import android.preference.PreferenceManager
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Votacao
import br.com.bratevan.xxcabas.interfaces.AlertDialogSimples
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.interfaces.VerificaColor
import br.com.bratevan.xxcabas.model.ConexaoInternet
import br.com.bratevan.xxcabas.model.ConexaoServidor
import br.com.bratevan.xxcabas.model.DBAdapter

import dmax.dialog.SpotsDialog

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.LinkedHashMap

class Votacao2Fragment: Fragment(), AdapterView.OnItemClickListener {

    /**
     * Id of the currently selected option, copied from the tapped button's tag. It stays null
     * until a pick is made, and while it is null the vote button's click starts nothing.
     */
    var parametroId: String? = null
    /**
     * Full option list from the arguments. Element 0 supplies the session title and session id, so
     * an empty list throws in onCreateView.
     */
    private var listVotacao: ArrayList<Votacao>? = null
    lateinit var rootView: View
    private var preferences: SharedPreferences? = null
    lateinit var mcontext: Context
    /**
     * id_votacao of the first option. It is sent to the server and is also the suffix of the
     * preferences key holding the user's choice.
     */
    private var parametroIdPrincipal: String? = null
    /**
     * Options from listVotacao that share the first element's id_votacao. This is the data the
     * adapter renders.
     */
    private var listVotList: ArrayList<Votacao>? = null

    // Envia o voto escolhido ao servidor
    class TarefaBd(fragment: Votacao2Fragment, context: Context) : AsyncTask<Void, Void, String>() {

        /**
         * Weak references keep the task from holding the fragment and context alive. onPostExecute
         * touches views only after checking that both are still present.
         */
        private val contextRef: WeakReference<Context>?
        private val fragmentRef: WeakReference<Votacao2Fragment>?
        private var mDialog: SpotsDialog? = null
        init {
            contextRef = WeakReference(context)
            fragmentRef = WeakReference(fragment)
        }

        /**
         * A progress dialog is created only if none exists. It cannot be cancelled by touch or
         * back, so the user stays on the screen until the request finishes.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            val context = fragmentRef!!.get()!!.mcontext
            if (mDialog == null) {
                mDialog = SpotsDialog(fragmentRef.get()!!.activity,context.resources.getString(R.string.Enviando___),R.style.CustomSpotsDialog)
                mDialog!!.setCanceledOnTouchOutside(false)
                mDialog!!.setCancelable(false)
                mDialog!!.show()
            }
        }

        /**
         * Builds an ordered parameter map: action "votar", session id, option id and the user id
         * found in the local database by login id. The session and option ids go through
         * Integer.parseInt, so non-numeric ids throw here. The server's response string becomes
         * the result.
         */
        override fun doInBackground(vararg voids: Void): String {
            val usuario = DBAdapter(contextRef!!.get()!!).buscarUsuario(ClasseApoio(contextRef.get()!!).idDeLogin())
            val map = LinkedHashMap<String, Any>()
            map.put("condicao", "votar")
            map.put("id_votacao", Integer.parseInt(fragmentRef!!.get()!!.parametroIdPrincipal!!))
            map.put("id", Integer.parseInt(fragmentRef.get()!!.parametroId!!))
            map.put("id_usuario", usuario!!.id!!)

            return ConexaoServidor.executaHttpPostParametros("https://www.servidor.example/app/php/votacao.php", map, contextRef.get()!!)
        }

        /**
         * Only "erro" and the not-connected message count as failures: each dismisses the dialog,
         * shows an alert and returns. Any other result, null included, falls through to the
         * success path.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            val context = contextRef!!.get()
            if (context != null && fragmentRef!!.get() != null) {
                if (result != null) {
                    when (result) {
                        "erro" -> {
                            mDialog?.dismiss()
                            mDialog = null
                            AlertDialogSimples(fragmentRef!!.get()!!.activity, context.resources.getString(R.string.Aviso), context.resources.getString(R.string.Falhanaconexãocomoservidor_Tentenovamente_))
                            return
                        }
                        "Você não está conectado à internet" -> {mDialog?.dismiss()
                            mDialog = null
                            AlertDialogSimples(fragmentRef!!.get()!!.activity, context.resources.getString(R.string.Semacessoàinternet), context.resources.getString(R.string.Verifiquesuaconexãocomainternet_))
                            return
                        }
                    }
                }
                // Saves the choice. For example, session "7" with option "12" stores "votacao7" =
                // "12", which onCreateView reads back when status is "S".
                val preferences = PreferenceManager.getDefaultSharedPreferences(context)
                val editor = preferences.edit()
                editor.putString("votacao" + fragmentRef!!.get()!!.parametroIdPrincipal!!, fragmentRef.get()!!.parametroId!!)
                editor.apply()
                // Switches to the answered state by showing the result panel and hiding the vote
                // button.
                fragmentRef.get()!!.rootView.findViewById<ScrollView>(R.id.scrVotacaoRealizada).visibility = View.VISIBLE
                val btVotar = fragmentRef.get()!!.rootView.findViewById<Button>(R.id.btnVotar)
                btVotar.visibility = View.GONE
                // Finds the chosen option's title to display and stops at the first id match.
                for (votacao in fragmentRef.get()!!.listVotacao!!) {
                    if (fragmentRef.get()!!.parametroId == votacao.id) {
                        val tvResposta = fragmentRef.get()!!.rootView.findViewById<TextView>(R.id.tvResposta)
                        tvResposta.text = votacao.titulo
                        break
                    }
                }
                // On success the dialog is dismissed only after the views are updated.
                if (mDialog != null) {
                    mDialog!!.dismiss()
                    mDialog = null
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.votacao2_fragment, container, false)
        setHasOptionsMenu(true)
        // The application context is used for resources, preferences, the database and inflation,
        // so none of them holds the activity.
        mcontext = activity!!.applicationContext
        (activity as AtividadePrincipal).mDrawerToggle!!.isDrawerIndicatorEnabled = false

        activity!!.title = mcontext.resources.getString(R.string.Confirmação)

        // The empty list is a default that the argument list replaces when present. If the
        // argument is absent, the [0] access below throws.
        listVotacao = ArrayList()
        if (arguments!!.getParcelableArrayList<Parcelable>("listaVotacaoTrabs") != null) {
            listVotacao = arguments!!.getParcelableArrayList("listaVotacaoTrabs")
        }
        val tvSessao = rootView.findViewById<TextView>(R.id.tvSessao)
        tvSessao.setText(listVotacao!![0].sessao)

        rootView.findViewById<ListView>(R.id.listViewTabela).setBackgroundColor(Color.WHITE)

        val listView = rootView.findViewById<ListView>(R.id.listViewTabela)
        listView.onItemClickListener = this
        // The vote button starts unclickable, with dark grey text, until an option is selected.
        rootView.findViewById<Button>(R.id.btnVotar).isClickable = false
        rootView.findViewById<Button>(R.id.btnVotar).setTextColor(VerificaColor().getColor(mcontext,R.color.cinzaEscuroMenos))

        rootView.findViewById<Button>(R.id.btnVotar).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Connectivity is checked before starting the task. When offline, a notice is
                // shown in layoutMaster and nothing is sent.
                if (ConexaoInternet().isOnline(mcontext)) {
                    if (parametroId != null) {
                        TarefaBd(this@Votacao2Fragment, mcontext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    }
                } else {
                    ConexaoInternet().mostrarAvisoSemInternet(mcontext,rootView.findViewById<ConstraintLayout>(R.id.layoutMaster))
                }
            }
        })
        parametroIdPrincipal = listVotacao!![0].id_votacao
        listVotList = ArrayList()

        // Keeps only options from the same session as the first element, preserving their order.
        for (votacao in listVotacao!!) {
            if (parametroIdPrincipal == votacao.id_votacao) {
                listVotList!!.add(votacao)
            }
        }

        // "S" means the user has already voted; the default is "N" when the argument is missing.
        if (arguments!!.getString("status", "N") == "S") {
            rootView.findViewById<ScrollView>(R.id.scrVotacaoRealizada).visibility = View.VISIBLE
            rootView.findViewById<Button>(R.id.btnVotar).visibility = View.GONE
            preferences = PreferenceManager.getDefaultSharedPreferences(mcontext)
            val id_votacao = "votacao" + parametroIdPrincipal!!
            // "N" is the fallback meaning no stored choice. In that case both the answer and its
            // heading are hidden.
            if (preferences!!.getString(id_votacao, "N") != "N") {
                for (votacao in listVotacao!!) {
                    if (parametroIdPrincipal == votacao.id_votacao) {
                        // Compares the stored option id with each option of this session to show
                        // the matching title.
                        if (preferences!!.getString(id_votacao, "N") == votacao.id) {
                            val tvResposta = rootView.findViewById<TextView>(R.id.tvResposta)
                            tvResposta.text = votacao.titulo
                            break
                        }
                    }
                }
            } else {
                rootView.findViewById<TextView>(R.id.tvResposta).visibility = View.GONE
                rootView.findViewById<TextView>(R.id.tvEscolha).visibility = View.GONE
            }
        } else {
            // The not-yet-voted mode, where the adapter is attached only here, so the list is
            // empty in the other mode.
            activity!!.title = mcontext.resources.getString(R.string.Escolhaumtrabalho)
            rootView.findViewById<ScrollView>(R.id.scrVotacaoRealizada).visibility = View.GONE
            rootView.findViewById<Button>(R.id.btnVotar).visibility = View.VISIBLE
            val lvVotacao = rootView.findViewById<ListView>(R.id.listViewTabela)
            val votacaoAdapter = VotacaoAdapter()
            lvVotacao.adapter = votacaoAdapter
        }

        return rootView

    }


    /**
     * Clears the menu so this screen shows no option items.
     */
    override fun onPrepareOptionsMenu(menu: Menu?) {
        menu!!.clear()
    }

    /**
     * childCount counts only the rows on screen, so only those rows are unselected here. Rows
     * scrolled off screen pick up their state from parametroId in getView.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {

        val lvVotacao = rootView.findViewById<ListView>(R.id.listViewTabela)
        val qtd_itens = lvVotacao.childCount
        for (i in 0 until qtd_itens) {
            val item = lvVotacao.getChildAt(i) as ViewGroup
            val cb_item = item.findViewById<ImageButton>(R.id.cbvotacao)
            cb_item.isSelected = false
        }

        val cb = view.findViewById<ImageButton>(R.id.cbvotacao)
        cb.isSelected = true
        // The tag holds the option id that getView assigned to this row's button.
        parametroId = cb.tag.toString()

        // Once an option is chosen, the vote button becomes clickable and its text turns white.
        rootView.findViewById<Button>(R.id.btnVotar).isClickable = true
        rootView.findViewById<Button>(R.id.btnVotar).setTextColor(VerificaColor().getColor(mcontext,R.color.branco))

    }

    internal inner class VotacaoAdapter : BaseAdapter() {
        val fragment = this@Votacao2Fragment

        private val inflater: LayoutInflater


        init {
            inflater = LayoutInflater.from(mcontext)
        }

        override fun getCount(): Int {
            return listVotList!!.size
        }

        override fun getItem(i: Int): Any {
            return listVotList!![i]
        }

        /**
         * Always 0; nothing in the fragment uses item ids.
         */
        override fun getItemId(i: Int): Long {
            return 0
        }

        override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View {
            var view = view
            val holder: ViewHolder
            //infla somente quando não há view para reciclar
            if (view == null) {
                view = inflater.inflate(R.layout.votacao_item, viewGroup, false)
            }

            //se a view já estiver ok, apenas atualiza os dados

            holder = if (view!!.tag != null && view.tag is ViewHolder) {
                view.tag as ViewHolder
            } else {
                ViewHolder(view)
            }

            //agora é só popular a view com os dados reais
            view.tag = holder
            val votacao = getItem(i) as Votacao
            // An empty painel hides its row. painel is asserted non-null, so a null value throws.
            holder.tvPainel.text = if (votacao.painel!!.isEmpty()) "" else "Painel: " + votacao.painel
            holder.tvPainel.visibility = if (votacao.painel!!.isEmpty()) View.GONE else View.VISIBLE


            // For example, codigo "A1" and titulo "Tema" give "(A1) Tema".
            holder.tvTitulo.text = "(" + votacao.codigo + ") " + votacao.titulo
            holder.tvAutor.text = votacao.autor
            holder.cb.tag = votacao.id
            // Selection is restored from parametroId so that recycled rows do not keep another
            // option's checked state.
            holder.cb.isSelected = parametroId != null && parametroId == votacao.id
            // Repeats the onItemClick logic for taps that the image button itself consumes.
            holder.cb.setOnClickListener { cb ->
                val lvVotacao = rootView.findViewById<ListView>(R.id.listViewTabela)
                for (j in 0 until lvVotacao.childCount) {
                    (lvVotacao.getChildAt(j) as ViewGroup).findViewById<ImageButton>(R.id.cbvotacao).isSelected = false
                }
                cb.isSelected = true
                parametroId = cb.tag.toString()
                rootView.findViewById<Button>(R.id.btnVotar).isClickable = true
                rootView.findViewById<Button>(R.id.btnVotar).setTextColor(VerificaColor().getColor(mcontext,R.color.branco))
            }

            return view
        }

        /**
         * Caches the row's view lookups. The holder is stored in the row's tag so that recycled
         * rows skip findViewById.
         */
        inner class ViewHolder(view: View) {
            val tvPainel: TextView = view.findViewById(R.id.tvPainel)
            val tvTitulo: TextView = view.findViewById(R.id.tvtitulo)
            val tvAutor: TextView = view.findViewById(R.id.tvAutor)
            val cb: ImageButton = view.findViewById<View>(R.id.cbvotacao) as ImageButton
        }
    }

}
