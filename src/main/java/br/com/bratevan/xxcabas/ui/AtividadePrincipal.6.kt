/*
 * Runs the main screen's server calls and data loads on background threads and applies the results
 * on the main thread. The request task posts a url and its params through ConexaoServidor. It then
 * hands the reply, with the tag it was built with, to recebeuResultadosDoServidor. The news and
 * menu tasks parse a JSON array reply into beans, sort them and publish them in MeuSingleton. Each
 * task then does one of two things: during an update check it counts itself and calls
 * checarArrayAtualizacoes, otherwise it starts the next load, so news leads to the menu and the
 * menu leads to the start screen.
 */
package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.os.AsyncTask
import android.support.v7.app.AppCompatActivity
import android.widget.ListView
import br.com.bratevan.xxcabas.bean.AtualizacaoApp
import br.com.bratevan.xxcabas.bean.MenuApp
import br.com.bratevan.xxcabas.bean.Noticia
import br.com.bratevan.xxcabas.model.ConexaoServidor
import br.com.bratevan.xxcabas.model.MenuAppListAdapter
import br.com.bratevan.xxcabas.model.MeuSingleton
import com.fasterxml.jackson.databind.ObjectMapper
import java.lang.ref.WeakReference
import java.util.Locale
import org.json.JSONArray

// The app's main screen. Its nested background tasks send requests, load news
// and menu items, store the results and then refresh the drawer and the start screen.
class AtividadePrincipal : AppCompatActivity(){

    /**
     * The news and menu tasks use this mapper on background threads to turn each JSON object into
     * a bean, so it must be set before they run.
     */
    private var objectMapper: ObjectMapper? = null

    /**
     * Table update records; the menu task scans them for the entry named MenuApp, and the list
     * must be non-null by then.
     */
    private var listAtualizacaoApp: ArrayList<AtualizacaoApp>? = null

    /**
     * Chooses the branch every load task takes when it finishes: true means an update check is
     * running, false means the initial load chain continues.
     */
    private var leuAtualizacao : Boolean? = null

    var mDrawerList: ListView? = null

    private var listaMenuAppItens: ArrayList<MenuApp>? = null

    /**
     * Drawer row marked as checked again each time the menu adapter is replaced.
     */
    private var indexSelecionadoMenu : Int = 0

    /**
     * Counts the load tasks finished during an update check; each task adds one before calling
     * checarArrayAtualizacoes.
     */
    private var contadorAtualizadas = 0

    private var context: Context? = null


    /**
     * Arguments for one request; context must be an AtividadePrincipal, because the request task
     * casts it to one.
     */
    inner class DataChamadaRequisicao {
        var url: String? = null
        var params: HashMap<String, Any>? = null
        var context: Context? = null
    }

    /**
     * Keeps the tag and returns it with the server reply, so the activity can tell which request
     * answered.
     */
    class TarefaManipularBd(tagJson : String): AsyncTask<DataChamadaRequisicao, Unit, String>() {

        private var activityReference: WeakReference<AtividadePrincipal>? = null
        private var tagjson : WeakReference<String>? = null
        init {
            tagjson = WeakReference(tagJson)
        }

        override fun doInBackground(vararg paramsreq: DataChamadaRequisicao): String {

            // Only the first request argument is used; any further ones are ignored.
            activityReference = WeakReference(paramsreq[0].context as AtividadePrincipal)

            return ConexaoServidor.executaHttpPostParametros(paramsreq[0].url!!, paramsreq[0].params!!, paramsreq[0].context!!)
        }

        override fun onPostExecute(resultadoServidor: String?){
            super.onPostExecute(resultadoServidor)
            activityReference!!.get()!!.recebeuResultadosDoServidor(tagjson!!.get()!!,resultadoServidor!!)
        }

    }


    class TarefaNoticia(context: Context) : AsyncTask<String, Unit, ArrayList<Noticia>>() {
        private var activityReference: WeakReference<AtividadePrincipal>? = null
        private var contextref : WeakReference<Context>? = null

        init {
            activityReference = WeakReference(context as AtividadePrincipal)
            contextref = WeakReference(context)
        }

        /**
         * Builds one Noticia per array element. On a device whose language does not contain pt,
         * the title and text come from tituloEn and textoEn. Any error stops the whole loop and
         * returns the items read so far, so bad input gives a partial or empty list.
         */
        override fun doInBackground(vararg params: String): ArrayList<Noticia>? {

            val lista = ArrayList<Noticia>()

            try {
                val arrayServidor = JSONArray(params[0])
                for (i in 0 until arrayServidor.length()) {
                    val json = arrayServidor.getJSONObject(i)

                    val cl = activityReference!!.get()!!.objectMapper!!.readValue(json.toString(), Noticia::class.java)
                    val idiomaCelular = Locale.getDefault().language

                    if(!idiomaCelular.contains("pt")) {
                        cl.titulo = json.getString("tituloEn")
                        cl.texto = json.getString("textoEn")
                    }
                    lista.add(cl)
                }
            } catch (e: Exception) {
            }

            return lista
        }

        override fun onPostExecute(lista: ArrayList<Noticia>) {
            super.onPostExecute(lista)

            // Sorting happens on the main thread before publishing, so readers of MeuSingleton
            // always see ComparadorNoticias order.
            lista.sortWith(ComparadorNoticias)
            MeuSingleton.instance.listaNoticias = lista

            if(activityReference!!.get()!!.leuAtualizacao!!) {
                activityReference!!.get()!!.contadorAtualizadas++
                activityReference!!.get()!!.checarArrayAtualizacoes()

            } else{
                activityReference!!.get()!!.manipularBdMenuApp()
            }

        }

    }


    class TarefaMenuApp(context: Context) : AsyncTask<String, Unit, ArrayList<MenuApp>>() {
        private var activityReference: WeakReference<AtividadePrincipal>? = null
        private var contextref : WeakReference<Context>? = null

        init {
            activityReference = WeakReference(context as AtividadePrincipal)
            contextref = WeakReference(context)
        }

        override fun doInBackground(vararg params: String): ArrayList<MenuApp>? {

            val lista = ArrayList<MenuApp>()
            val arrayAudio = JSONArray()

            try {
                val arrayServidor = JSONArray(params[0])

                for (i in 0 until arrayServidor.length()) {
                    val json = arrayServidor.getJSONObject(i)

                    // Only elements with a non-empty ordemAd become menu entries; if the key is
                    // missing, an exception ends parsing and keeps the entries read so far.
                    val s = json.getString("ordemAd").toString()

                    if(s.isNotEmpty()) {

                        val cl = activityReference!!.get()!!.objectMapper!!.readValue(json.toString(), MenuApp::class.java)

                        val idiomaCelular = Locale.getDefault().language

                        if(!idiomaCelular.contains("pt")) {
                            cl.tituloMenu = json.getString("tituloMenuEn")
                            cl.tituloBarra = json.getString("tituloBarraEn")
                        }

                        arrayAudio.put(json)

                        lista.add(cl)
                    }
                }
            } catch (e: Exception) {}

            return lista
        }

        override fun onPostExecute(lista: ArrayList<MenuApp>) {
            super.onPostExecute(lista)

            lista.sortWith(ComparadorMenuApp)
            MeuSingleton.instance.listaMenu = lista
            activityReference!!.get()!!.listaMenuAppItens = lista
            // Replaces the drawer adapter with one built from the new list, then checks the stored
            // row again so the selection stays marked after the reload.
            activityReference!!.get()!!.mAdapter = MenuAppListAdapter(contextref!!.get()!!, lista)


            activityReference!!.get()!!.mDrawerList!!.setAdapter(activityReference!!.get()!!.mAdapter)
            activityReference!!.get()!!.mDrawerList!!.setItemChecked(activityReference!!.get()!!.indexSelecionadoMenu, true)

            // The start screen is rebuilt only when the customizable start fragment is visible at
            // this moment.
            val fragments = activityReference!!.get()!!.supportFragmentManager.getFragments()
            for (fragment in fragments) {
                //Se o fragmento inicial está visível, recarrega a primeira tela do app
                if (fragment is InicioFragmentCustomizavel && fragment.isVisible){

                    activityReference!!.get()!!.setarPrimeiraTelaDoApp()
                    break
                }
            }

            //salvar o número da atualização do MenuApp no SharedPreferences
            val editor = AtividadePrincipal.getPreferenciasAtualizacoes(contextref!!.get()).edit()
            // Saves the server's update number for MenuApp; for example, an entry with
            // AtualizacaoNumero 7 stores 7 under the key MenuApp.
            var achei = false
            for (atualizacaoApp in activityReference!!.get()!!.listAtualizacaoApp!!) {
                if (atualizacaoApp.NomeTabela == "MenuApp"){
                    editor.putInt("MenuApp", atualizacaoApp.AtualizacaoNumero.toInt())
                    achei = true
                    break
                }
            }

            if(activityReference!!.get()!!.leuAtualizacao!!) {
                activityReference!!.get()!!.contadorAtualizadas++
                activityReference!!.get()!!.checarArrayAtualizacoes()

            } else{

                // In the initial load, a missing MenuApp entry still stores 1; during an update
                // check nothing is stored in that case.
                if(!achei) {
                    editor.putInt("MenuApp", 1)
                }
                activityReference!!.get()!!.manipularBdTelaInicial()
            }
            // Runs after the next step has been started; apply updates the preferences in memory
            // at once and writes them to disk in the background.
            editor.apply()


        }

    }

}
