/*
 * Loads the notification list from a server and shows it as a list of entries, newest first. Each
 * time the fragment resumes, atualizarFragment installs an empty adapter and starts TarefaBdGCM.
 * The task posts one request in the background, keeps only entries whose date has already passed,
 * and picks the text language from the device locale. It then stores the raw response, resets the
 * unread counters, sorts the list and shares it through MeuSingleton before copying it into
 * listaTabela for the adapter. Tapping a row that has content opens a detail fragment.
 */
package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Gcm
import br.com.bratevan.xxcabas.interfaces.AlertDialogSimples
import br.com.bratevan.xxcabas.model.ConexaoServidor
import br.com.bratevan.xxcabas.model.DBAdapter
import br.com.bratevan.xxcabas.model.MeuSingleton

import com.google.firebase.analytics.FirebaseAnalytics

import dmax.dialog.SpotsDialog

import java.lang.ref.WeakReference
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Comparator
import java.util.Date
import java.util.Locale

import org.json.JSONArray

class GCM_Fragment : Fragment(), AdapterView.OnItemClickListener {

    private lateinit var mcontext: Context
    private var listView: ListView? = null
    private var aP: AtividadePrincipal? = null
    /**
     * The adapter reads this field on every call, so swapping in a new list and then calling
     * notifyDataSetChanged is enough to refresh the rows.
     */
    private var listaTabela: ArrayList<Gcm>? = null
    private var adapter: GcmAdapter? = null
    /**
     * Holds the fragment and context through weak references, so a running task does not keep them
     * from being collected; each callback first checks that the context is still reachable.
     */
    class TarefaBdGCM(fragment: GCM_Fragment, context: Context) : AsyncTask<Void, Void, String>() {

        private val fragmentRef: WeakReference<GCM_Fragment>
        private val contextRef: WeakReference<Context>
        private var mDialog: SpotsDialog? = null

        init {
            this.contextRef = WeakReference(context)
            this.fragmentRef = WeakReference(fragment)
        }


        override fun onPreExecute() {
            super.onPreExecute()
            val context = contextRef.get()
            if (context != null) {
                // The loading dialog cannot be cancelled by the user, so every exit path in
                // onPostExecute dismisses it and sets it to null.
                mDialog = SpotsDialog(fragmentRef.get()!!.activity, context.resources.getString(R.string.Carregando___), R.style.CustomSpotsDialog)
                mDialog!!.setCanceledOnTouchOutside(false)
                mDialog!!.setCancelable(false)
                mDialog!!.show()
            }
        }

        /**
         * Posts a single parameter naming the table and returns the server's reply unchanged; any
         * parsing happens later on the main thread.
         */
        override fun doInBackground(vararg params: Void): String {
            val url = "https://www.appserver.example/app/config/buscasSimples.php"
            val valoresDoPost = LinkedHashMap<String, String>()
            valoresDoPost["tabela"] = "xxcabas_notificacoes"
            return ConexaoServidor.executaHttpPostParametros(url, valoresDoPost, contextRef.get()!!)
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            val context = contextRef.get()
            if (context != null) {
                if (result != null) {
                    // Two sentinel replies end the task early with a warning dialog. Any other
                    // text, including a null result, goes on to JSON parsing.
                    when (result) {
                        "erro" -> {
                            if (mDialog != null) {
                                mDialog!!.dismiss()
                                mDialog = null
                            }
                            AlertDialogSimples(fragmentRef.get()!!.activity, context.resources.getString(R.string.Aviso), context.resources.getString(R.string.Falhanaconexãocomoservidor_Tentenovamente_))
                            return
                        }
                        "Você não está conectado à internet" -> {
                            if (mDialog != null) {
                                mDialog!!.dismiss()
                                mDialog = null
                            }
                            AlertDialogSimples(fragmentRef.get()!!.activity, context.resources.getString(R.string.Semacessoàinternet), context.resources.getString(R.string.Verifiquesuaconexãocomainternet_))
                            return
                        }
                    }
                }

                // Any exception here, such as a null result, malformed JSON or an unparseable
                // date, only dismisses the dialog. In that case listaTabela stays as the empty
                // list set by atualizarFragment.
                try {

                    val listaGCM = ArrayList<Gcm>()
                    val jsonArray = JSONArray(result as String)
                    for (i in 0 until jsonArray.length()) {
                        val objeto = jsonArray.getJSONObject(i)

                        val gcm = Gcm()
                        gcm.data = objeto.getString("data")

                        // Skip notifications scheduled for a later date
                        val currentLocale = Locale.getDefault()
                        // Formatting the current time and parsing it back drops the seconds, so
                        // the comparison below is done to the minute. At 10:05:40, an entry dated
                        // 10:05 counts as equal and is kept, while one dated 10:06 is skipped.
                        val br = SimpleDateFormat("dd/MM/yyyy HH:mm", currentLocale)
                        val dataFormatada = br.format(Date())
                        val dAtual = br.parse(dataFormatada)
                        val dGCM = br.parse(gcm.data)
                        if (!(dAtual.after(dGCM) || dAtual == dGCM)) continue

                        // Any locale whose language code does not contain "pt" reads the English
                        // fields; only Portuguese locales use the default fields.
                        if (!Locale.getDefault().language.contains("pt")) {
                            gcm.mensagem = objeto.getString("mensagemEn")
                            gcm.conteudo = objeto.getString("conteudoEn")
                        } else {
                            gcm.mensagem = objeto.getString("mensagem")
                            gcm.conteudo = objeto.getString("conteudo")
                        }
                        listaGCM.add(gcm)
                    }

                    val bdAdapter = DBAdapter(contextRef.get()!!)
                    val conteudoBdPush = bdAdapter.buscarJson("Push")
                    // Passes the previously stored "Push" value (an empty string if there is
                    // none), the new raw response and the key. This is the unfiltered response, so
                    // it includes entries with future dates.
                    bdAdapter.manipularJson(arrayOf(conteudoBdPush.getOrElse(0) { "" }, result!!, "Push"))

                    // Clears the stored count of new pushes, then refreshes the activity's adapter
                    // so its list redraws.
                    PreferenceManager.getDefaultSharedPreferences(contextRef.get()).edit().putString("contadorPushsNovos", "0").apply()
                    fragmentRef.get()!!.aP!!.mAdapter!!.notifyDataSetChanged()

                    if (mDialog != null) {
                        mDialog!!.dismiss()
                        mDialog = null
                    }

                    MeuSingleton.instance.contadorPushMsgs = 0

                    // Sorts newest first by reversing the natural date order. If a date fails to
                    // parse, the error is printed and the comparison may fall back to 0.
                    listaGCM.sortWith(Comparator { objeto1, objeto2 ->
                        val br1 = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
                        var dobj1: Date? = null
                        var dobj2: Date? = null
                        try {
                            dobj1 = br1.parse(objeto1.data)
                            dobj2 = br1.parse(objeto2.data)
                        } catch (e: ParseException) {
                            e.printStackTrace()
                        }

                        dobj2?.compareTo(dobj1) ?: 0
                    })

                    // The list is published to the singleton first and then copied into
                    // listaTabela. This way, later changes to the shared list do not alter the
                    // rows currently shown.
                    MeuSingleton.instance.listaGCM = listaGCM

                    fragmentRef.get()!!.listaTabela = ArrayList(MeuSingleton.instance.listaGCM!!)
                    fragmentRef.get()!!.adapter!!.notifyDataSetChanged()

                } catch (e: Exception) {
                    if (mDialog != null) {
                        mDialog!!.dismiss()
                        mDialog = null
                    }
                }
            }
        }
    }

    /**
     * Sorts the shared list in place, newest first, and copies it into listaTabela. A null or
     * empty shared list leaves listaTabela unchanged.
     */
    private fun formatarTabela() {
        if (MeuSingleton.instance.listaGCM != null && MeuSingleton.instance.listaGCM!!.isNotEmpty()) {
            val listaGCM = MeuSingleton.instance.listaGCM
            listaGCM!!.sortWith(Comparator { objeto1, objeto2 ->
                val br = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
                val dobj1 = br.parse(objeto1.data)
                val dobj2 = br.parse(objeto2.data)

                dobj2?.compareTo(dobj1) ?: 0
            })
            listaTabela = ArrayList(MeuSingleton.instance.listaGCM!!)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.gcm_fragment, container, false)
        setHasOptionsMenu(true)

        // Keeps the application context so the task and adapter do not hold onto the activity.
        mcontext = activity!!.applicationContext
        // Assumes the host is AtividadePrincipal; it enables the drawer indicator and sets the
        // screen title.
        aP = activity as AtividadePrincipal?
        aP!!.mDrawerToggle!!.isDrawerIndicatorEnabled = true
        aP!!.title = context!!.resources.getString(R.string.NOTIFICAÇÕES)
        listView = view.findViewById<View>(R.id.listViewGCM) as ListView
        listView!!.onItemClickListener = this
        return view
    }

    /**
     * Each resume rebuilds the adapter and starts a new fetch, then clears the "chegouPush" flag.
     */
    override fun onResume() {
        super.onResume()
        FirebaseAnalytics.getInstance(mcontext).setCurrentScreen(activity as AtividadePrincipal, context!!.resources.getString(R.string.NOTIFICAÇÕES), "atividadeprincipal")
        atualizarFragment()

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = sharedPreferences.edit()
        editor.putBoolean("chegouPush", false)
        editor.apply()
    }

    /**
     * Resets the list to empty and attaches a new adapter before the task starts. This means the
     * adapter never sees a null list, and the rows stay blank until onPostExecute fills them.
     */
    fun atualizarFragment() {
        listaTabela = ArrayList()
        adapter = GcmAdapter(mcontext)
        listView!!.adapter = adapter
        TarefaBdGCM(this, mcontext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

    }

    /**
     * Clearing the menu means this screen shows no option items, whatever other fragments added.
     */
    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        menu!!.clear()
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // Entries with empty content do nothing when tapped, which matches the disabled state set
        // in getView.
        if (listaTabela!![position].conteudo == "") return
        val args = Bundle()
        args.putString("conteudo", listaTabela!![position].conteudo)
        args.putString("tituloGCM", listaTabela!![position].mensagem)
        // Sets the title the detail screen will use, then replaces the main container and adds the
        // change to the back stack so Back returns here.
        MeuSingleton.instance.tituloBarra = getString(R.string.NOTIFICAÇÕES)
        val fragment = GCM_Detalhes_Fragment()
        fragment.arguments = args
        activity!!.supportFragmentManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(null).commit()
    }

    private inner class GcmAdapter(context: Context) : BaseAdapter() {
        private val inflater: LayoutInflater = LayoutInflater.from(context)

        override fun getCount(): Int {
            return listaTabela!!.size
        }

        override fun getItem(position: Int): Any {
            return listaTabela!![position]
        }

        /**
         * Every row returns id 0; the position alone identifies an entry.
         */
        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, v: View?, parent: ViewGroup): View {
            var convertView = v
            if (convertView == null)
                convertView = inflater.inflate(R.layout.gcm_item, parent, false)

            // Reuses the holder cached in the row's tag, so the findViewById lookups run only once
            // per inflated row.
            var holder: ViewHolder? = if (convertView!!.tag is ViewHolder) convertView.tag as ViewHolder else null

            if (holder == null) {
                holder = ViewHolder(convertView)
            }

            convertView.tag = holder

            val gcm = getItem(position) as Gcm

            holder.textView.text = gcm.mensagem

            val currentLocale = Locale.getDefault()
            // The stored date is always parsed as day/month/year, but it is displayed with day
            // first in Portuguese locales and month first in all others.
            val bd = if (currentLocale.language.contains("pt"))
                "dd/MM/yyyy - HH:mm"
            else
                "MM/dd/yyyy - HH:mm"

            val br = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
            val sdf = SimpleDateFormat(bd, Locale.getDefault())
            val dataFormatada = br.parse(gcm.data)
            // Replaces each colon with "h", so a time of 14:30 shows as 14h30.
            holder.tvData.text = sdf.format(dataFormatada).replace(":", "h")

            // Rows without content get a plain background and are disabled, so they show no press
            // feedback; rows with content use the selector background.
            if (gcm.conteudo == "") {
                convertView.isEnabled = false
                holder.layoutMaster.setBackgroundResource(R.color.branco)
            } else {
                holder.layoutMaster.setBackgroundResource(R.drawable.listas_selectorcinza_fundobranco)
                convertView.isEnabled = true
            }
            return convertView
        }
    }

    /**
     * Holds the three child views of one row so getView can set them without looking them up
     * again.
     */
    class ViewHolder(view: View) {
        val textView: TextView = view.findViewById(R.id.tvTituloNoticias)
        val tvData: TextView = view.findViewById(R.id.tvDataNoticias)
        val layoutMaster: ConstraintLayout = view.findViewById(R.id.layoutMaster)
    }

}
