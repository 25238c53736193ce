/*
 * Lists the logged-in user's votes, one row per distinct vote id, and opens Votacao2Fragment with
 * every entry of the chosen vote. On each resume the fragment checks connectivity and starts
 * TarefaBd. TarefaBd looks up the stored user, posts a search request, and parses the JSON array
 * reply into Votacao objects. It then writes listVotacao and listTabela back into the fragment and
 * attaches VotacaoPrincipalAdapter. The adapter and the click listener both read listTabela, so
 * they depend on the task having filled it first.
 */
package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Votacao
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.interfaces.VerificaDrawable
import br.com.bratevan.xxcabas.model.ConexaoInternet
import br.com.bratevan.xxcabas.model.ConexaoServidor
import br.com.bratevan.xxcabas.model.DBAdapter

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.firebase.analytics.FirebaseAnalytics

import dmax.dialog.SpotsDialog

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.LinkedHashMap

import org.json.JSONArray

class Votacao1Fragment : Fragment() {

    /**
     * Holds the application context, not the activity, so the adapter and the task can keep it
     * past the activity's lifetime.
     */
    private lateinit var mcontext: Context
    /**
     * Every row from the server; several rows can share one id_votacao.
     */
    private var listVotacao: ArrayList<Votacao>? = null
    /**
     * The first row of each id_votacao in server order, which is exactly what the list displays.
     */
    private var listTabela: ArrayList<Votacao>? = null
    private var listView: ListView? = null
    private lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.tabela_fragment, container, false)

        setHasOptionsMenu(true)

        mcontext = activity!!.applicationContext

        (activity as AtividadePrincipal).mDrawerToggle!!.isDrawerIndicatorEnabled = false

        activity!!.title = mcontext.resources.getString(R.string.Escolhaumaatividade)

        listView = rootView.findViewById<View>(R.id.listViewTabelaGenerica) as ListView
        listView!!.setBackgroundColor(Color.WHITE)

        rootView.findViewById<ListView>(R.id.listViewTabelaGenerica).divider = null
        rootView.findViewById<ListView>(R.id.listViewTabelaGenerica).dividerHeight = 0

        // The position indexes listTabela because the adapter is built from it. Each listTabela
        // row also sits in listVotacao, so the filter always matches at least that row. This keeps
        // listaVotacao[0] valid, and the status comes from the first matching entry.
        listView!!.setOnItemClickListener { parent, view, position, id ->
            val mVotacao = listTabela!![position]

            // All entries belonging to the selected vote
            val listaVotacao = ArrayList<Votacao>()
            for (votacao in listVotacao!!) {
                if (mVotacao.id_votacao == votacao.id_votacao) {
                    listaVotacao.add(votacao)
                }
            }
            val dados = Bundle()
            dados.putParcelableArrayList("listaVotacaoTrabs", listaVotacao)
            dados.putString("status", listaVotacao[0].javotou)

            val mFragment = Votacao2Fragment()
            mFragment.arguments = dados
            // Adding to the back stack lets Back return here, and onResume then reloads the list.
            activity!!.supportFragmentManager.beginTransaction()
                .replace(R.id.frame_container, mFragment, "Votacao2Fragment")
                .addToBackStack(("Votacao2Fragment"))
                .commit()
        }

        return rootView
    }

    override fun onResume() {
        super.onResume()

        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity!!.applicationContext)
        mFirebaseAnalytics.setCurrentScreen(activity!!, "Votação", "atividadeprincipal")

        // The fetch runs on every resume, including when returning from Votacao2Fragment, so the
        // voted status is refreshed.
        if (ConexaoInternet().isOnline(mcontext)) {
            // The thread pool executor lets this task run alongside other AsyncTasks instead of
            // waiting behind them.
            TarefaBd(this, mcontext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        } else {
            ConexaoInternet().mostrarAvisoSemInternet(mcontext, rootView.findViewById<RelativeLayout>(R.id.layoutTabelaGenerica))
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        // This removes every item from the menu, so while this fragment is shown no options
        // appear. The callback only fires because setHasOptionsMenu(true) was called.
        menu!!.clear()
    }

    /**
     * A nested class that holds the fragment and context only through weak references, so a
     * pending request does not keep a closed fragment alive.
     */
    class TarefaBd (fragment: Votacao1Fragment, context: Context): AsyncTask<Void, Void, String>(){

        private var contextRef: WeakReference<Context> = WeakReference(context)
        private var fragmentRef: WeakReference<Votacao1Fragment> = WeakReference(fragment)
        private var mDialog: SpotsDialog? = null

        override fun onPreExecute() {
            super.onPreExecute()

            // The loading text stays visible until a successful reply hides it; a failure reply
            // replaces its text instead.
            fragmentRef.get()!!.rootView.findViewById<TextView>(R.id.tvPrimeiraRequisicao).visibility = View.VISIBLE
        }

        override fun doInBackground(vararg params: Void?): String {

            // The lookup uses the stored login id, and the code expects both the user and its id
            // to be present.
            val usuario = DBAdapter(contextRef.get()!!).buscarUsuario(ClasseApoio(contextRef.get()!!).idDeLogin())

            val valores = LinkedHashMap<String, String>()
            valores["condicao"] = "buscar"
            valores["id_usuario"] = usuario!!.id!!

            return ConexaoServidor.executaHttpPostParametros("https://www.votacao-server.example/app/php/votacao.php", valores, contextRef.get()!!)
        }

        override fun onPostExecute(resultado: String?) {
            super.onPostExecute(resultado)
            if (contextRef.get() != null && fragmentRef.get() != null){
                // These two exact reply strings count as failure. In that case only the message
                // changes, and the current list and adapter are left as they are.
                if (resultado == "erro" || resultado == "Você não está conectado à internet"){
                    fragmentRef.get()!!.rootView.findViewById<TextView>(R.id.tvPrimeiraRequisicao).text = contextRef.get()!!.resources.getString(R.string.Énecessárioestarconectadoàinternet_Tentenovamente_)
                } else {
                    val listaVotacao = ArrayList<Votacao>()
                    // Any exception stops parsing but keeps the rows already read. A malformed
                    // reply therefore yields a shorter or empty list, not an error.
                    try {
                        val jsonArray = JSONArray(resultado)
                        val mapper = ObjectMapper()
                        // Fields in the JSON that Votacao lacks are ignored rather than failing
                        // the read.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

                        for (i: Int in 0 until jsonArray.length()) {
                            val jsonObject = jsonArray.getJSONObject(i)
                            val mVotacao = mapper.readValue(jsonObject.toString(), Votacao::class.java)
                            listaVotacao.add(mVotacao)
                        }
                    } catch (e: Exception) {}

                    fragmentRef.get()!!.listVotacao = listaVotacao

                    // One row per distinct vote id
                    fragmentRef.get()!!.listTabela = ArrayList()
                    // Example: ids A, A, B produce listTabela rows for the first A and for B,
                    // while listVotacao keeps all three.
                    val listaIdVotacao = ArrayList<String>()
                    for (votacao in listaVotacao) {
                        if (!listaIdVotacao.contains(votacao.id_votacao))
                        {
                            listaIdVotacao.add(votacao.id_votacao!!)
                            fragmentRef.get()!!.listTabela!!.add(votacao)
                        }
                    }

                    // A fresh adapter is attached on each successful load; it reads listTabela at
                    // the moment it is asked for counts and items.
                    fragmentRef.get()!!.listView!!.adapter = fragmentRef.get()!!.VotacaoPrincipalAdapter()

                    fragmentRef.get()!!.rootView.findViewById<TextView>(R.id.tvPrimeiraRequisicao).visibility = View.GONE
                }
            }
        }
    }

    private inner class VotacaoPrincipalAdapter : BaseAdapter() {
        private val inflater = LayoutInflater.from(mcontext)

        override fun getCount(): Int {
            return listTabela!!.size
        }

        override fun getItem(position: Int): Any {
            return listTabela!![position]
        }

        override fun getItemId(position: Int): Long {
            // Every row reports id 0; clicks rely on the position, not on this id.
            return 0
        }

        override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
            // A recycled row view is reused when available; otherwise a new one is inflated.
            val view = convertView ?: inflater.inflate(R.layout.votacao_principal_item, viewGroup, false)

            // The holder is cached in the view's tag, so a recycled row skips repeated
            // findViewById calls.
            val holder = view.tag as? ViewHolder ?: ViewHolder(view)
            view.tag = holder

            val mVotacao = getItem(position) as Votacao

            holder.tvSessao.text = mVotacao.sessao

            // Only the exact value "N" means not yet voted. Any other value, including null, shows
            // the voted text, color and icon.
            holder.tvStatus.text = if (mVotacao.javotou == "N") mcontext.resources.getString(R.string.Vocênãovotouainda) else mcontext.resources.getString(R.string.Vocêjávotou)

            holder.tvStatus.setTextColor(if (mVotacao.javotou == "N") Color.parseColor("#d0021b") else Color.parseColor("#a1c820"))

            holder.ivStatus.setImageDrawable(if (mVotacao.javotou == "N") VerificaDrawable().getDrawable(context,R.drawable.icone_vermelho_pequeno) else VerificaDrawable().getDrawable(context,R.drawable.icone_verde_pequeno))

            return view
        }

        inner class ViewHolder(view: View) {
            val tvSessao: TextView = view.findViewById(R.id.tvSessao)
            val tvStatus: TextView = view.findViewById(R.id.tvStatusAtivacao)
            val ivStatus: ImageView = view.findViewById(R.id.ivstatus)
        }
    }

}
