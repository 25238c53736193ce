/*
 * Hosts shared state that two nested AsyncTasks reach through a weak reference: the JSON mapper,
 * the local database adapter, the loading dialog, the update flag and counter, and the fragment
 * delegate. TarefaBDUsuario loads the cached user list from the database and requests users after
 * the stored cursor id. When the result arrives it moves the cursor forward and merges the new
 * users into the cache. It then hands the serialized list back to the activity. TarefaGCM fetches
 * push records, stores them in the singleton, advances the update check or closes the dialog, and
 * notifies the visible fragment.
 */
package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import br.com.bratevan.xxcabas.bean.Gcm
import br.com.bratevan.xxcabas.bean.Usuario
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.interfaces.DelegateAtividadePrincipal
import br.com.bratevan.xxcabas.model.ConexaoServidor
import br.com.bratevan.xxcabas.model.DBAdapter
import br.com.bratevan.xxcabas.model.MeuSingleton
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import dmax.dialog.SpotsDialog
import java.io.IOException
import java.lang.ref.WeakReference

class AtividadePrincipal : AppCompatActivity() {

    companion object {

        /**
         * Default preferences hold the user sync cursor "Usuarios_ultimoId" and the
         * "Usuarios_chamaBd" flag that TarefaBDUsuario writes.
         */
        fun getPreferencias(context: Context?): SharedPreferences {
            return PreferenceManager.getDefaultSharedPreferences(context)
        }


        /**
         * The context is force-unwrapped, so a null context throws here, unlike getPreferencias.
         */
        fun getPreferenciasAtualizacoes(context: Context?): SharedPreferences {
            return context!!.getSharedPreferences("xxcabas_atualizacoes", Context.MODE_PRIVATE)
        }


    }

    private var objectMapper: ObjectMapper? = null
    private var datasource: DBAdapter? = null
    private var context: Context? = null
    private var dialog: SpotsDialog? = null
    /**
     * Read with !! in TarefaGCM.onPostExecute, so it must be set before that task finishes.
     */
    private var leuAtualizacao: Boolean? = null
    /**
     * Grows by one for each push task that finishes while leuAtualizacao is true.
     */
    private var contadorAtualizadas = 0
    private var delegateAtividadePrincipal: DelegateAtividadePrincipal? = null
    private var clicouOkAvisoSemConexao = false


    /**
     * The constructor casts the context to AtividadePrincipal, so any other Context throws
     * ClassCastException.
     */
    class TarefaBDUsuario(context: Context) : AsyncTask<Unit, Unit, String>() {
        private var activityReference: WeakReference<AtividadePrincipal>?
        private var contextref: WeakReference<Context>?
        private var listaSQLite: ArrayList<Usuario>
        /**
         * Captured at construction, so the merge test in onPostExecute sees the cursor from before
         * this run, even though onPostExecute overwrites the stored value.
         */
        private val ultimoId: String



        init {
            activityReference = WeakReference(context as AtividadePrincipal)
            contextref = WeakReference(context)
            listaSQLite = ArrayList<Usuario>()
            ultimoId = getPreferencias(contextref!!.get()).getString("Usuarios_ultimoId", "")!!
        }


        override fun doInBackground(vararg params: Unit): String? {


            val listaJSON = activityReference!!.get()!!.datasource!!.buscarJson("Usuarios")

            // The cache is parsed only when the lookup returned entries, and the element at index
            // 1 is read as the list. A parse failure leaves listaSQLite empty, so no merge happens
            // later.
            if (listaJSON.size > 0) {
                try {
                    listaSQLite = activityReference!!.get()!!.objectMapper!!.readValue(listaJSON[1], object : TypeReference<ArrayList<Usuario>>() {

                    })

                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }

            // LinkedHashMap keeps the parameters in insertion order for the POST body.
            val parametros = LinkedHashMap<String, String>()
            parametros["tabela"] = "xxcabas_visitantes"
            parametros["tabela_relacao"] = "xxcabas_rel_vis_inter"
            parametros["tabela_interesses"] = "xxcabas_interesses"
            parametros["condicao"] = "buscaUsuarios"
            parametros["idrequerido"] = getPreferencias(contextref!!.get()).getString("Usuarios_ultimoId", "")!!


            return ConexaoServidor.executaHttpPostParametros("https://www.servidor-eventos.example/app/config/visitantes2018.php", parametros, contextref!!.get()!!)
        }


        override fun onPostExecute(resultadoServidor: String) {
            super.onPostExecute(resultadoServidor)

            var listaNews = ClasseApoio(contextref!!.get()).listarUsuarios(resultadoServidor, true)

            val editor = getPreferencias(contextref!!.get()).edit()
            // The last user's id becomes the next cursor. If the new users end with id 57, the
            // next run sends idrequerido 57.
            editor.putString("Usuarios_ultimoId", listaNews[listaNews.size - 1].id)
            editor.putString("Usuarios_chamaBd", "nao")
            editor.apply()

            // Junta os usuários novos aos que já estavam salvos localmente
            if (listaSQLite.size > 0 && this.ultimoId != "0") {
                // With 3 cached users and 2 new ones, the list passed on holds 5, with the cached
                // users first. When the cursor was "0", the cache is dropped and only the server
                // result is used.
                for (ele in listaNews) {
                    listaSQLite.add(ele)
                }
                listaNews = listaSQLite
            }


            try {
                // The whole list is serialized back to a JSON string and handed to the activity
                // under the key "Usuarios".
                activityReference!!.get()!!.recebeuResultadosDoServidor("Usuarios", activityReference!!.get()!!.objectMapper!!.writeValueAsString(listaNews))
            } catch (e: JsonProcessingException) {
                e.printStackTrace()
            }

        }

    }

    class TarefaGCM(context: Context) : AsyncTask<String, Any, List<Gcm>>() {
        private var activityReference: WeakReference<AtividadePrincipal>?
        private var contextref: WeakReference<Context>?


        init {
            activityReference = WeakReference(context as AtividadePrincipal)
            contextref = WeakReference(context)
        }

        override fun doInBackground(vararg params: String?): List<Gcm>? {
            // Reads only the first argument, which must be non-null.
            return activityReference!!.get()!!.listarPushs(params[0]!!)

        }


        override fun onPostExecute(lista: List<Gcm>) {
            super.onPostExecute(lista)
            activityReference!!.get()!!.clicouOkAvisoSemConexao = false
            // Stores the list in the singleton so other screens can read it.
            MeuSingleton.instance.listaGCM = lista as ArrayList<Gcm>?
            if (activityReference!!.get()!!.leuAtualizacao!!) {
                activityReference!!.get()!!.contadorAtualizadas++
                activityReference!!.get()!!.checarArrayAtualizacoes()
            } else {
                if (activityReference!!.get()!!.dialog!!.isShowing)
                    activityReference!!.get()!!.dialog!!.dismiss()
            }

            // Avisa o fragment visível que a atualização terminou
            val lf = activityReference!!.get()!!.supportFragmentManager.fragments

            // The loop stops at the first visible fragment whatever its type, so a visible
            // fragment outside the listed types means no notification is sent.
            for (f in lf) {
                if (f != null && f.isVisible) {
                    if (f is InicioFragmentCustomizavel || f is UsuarioMeuEvento || f is Conteudo_Fragment || f is Prg_Fragment || f is Exp_Fragment ||
                            f is AcontecendoAgora_Fragment || f is Pales_Fragment || f is Cursos_Visitas_Fragment || f is Planta_Feira_Fragment) {
                        // Each listed fragment type is cast to DelegateAtividadePrincipal, so it
                        // must implement that interface.
                        activityReference!!.get()!!.delegateAtividadePrincipal = f as DelegateAtividadePrincipal
                        activityReference!!.get()!!.delegateAtividadePrincipal!!.avisoAtualizacaoAcabou()
                    }

                    break
                }
            }


        }
    }
}
