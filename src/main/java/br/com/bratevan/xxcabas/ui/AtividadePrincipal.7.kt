/*
 * Two background tasks parse JSON arrays, one of home-screen items and one of exhibitors, and put
 * the results into MeuSingleton. Each task then looks in listAtualizacaoApp for its table's update
 * number and stores it in the preferences from getPreferenciasAtualizacoes. Both tasks read
 * objectMapper, listAtualizacaoApp and leuAtualizacao through a weak reference to the activity, so
 * these must be set before the tasks run. When leuAtualizacao is true, each finished task
 * increments contadorAtualizadas and calls checarArrayAtualizacoes. Otherwise the tasks form a
 * chain: TarefaTelaInicial calls manipularBdExp, and TarefaExpositor calls manipularBdProg.
 */
package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.os.AsyncTask
import android.support.v7.app.AppCompatActivity
import android.util.Log
import br.com.bratevan.xxcabas.bean.AtualizacaoApp
import br.com.bratevan.xxcabas.bean.CustomInicio
import br.com.bratevan.xxcabas.bean.Expositor
import br.com.bratevan.xxcabas.model.MeuSingleton
import com.fasterxml.jackson.databind.ObjectMapper
import java.lang.ref.WeakReference
import java.util.Locale
import org.json.JSONArray

class AtividadePrincipal : AppCompatActivity() {

    /**
     * Both tasks use this mapper on their worker threads to turn each JSON object into a bean.
     */
    private var objectMapper: ObjectMapper? = null
    /**
     * Chooses which path runs at the end of each task; it is read with !!, so it must be set
     * before a task finishes.
     */
    private var leuAtualizacao: Boolean? = null
    /**
     * Raised once for each task that finishes on the update path, just before
     * checarArrayAtualizacoes is called.
     */
    private var contadorAtualizadas = 0
    /**
     * Each task looks for the first entry whose NomeTabela matches its table and stores that
     * entry's AtualizacaoNumero.
     */
    private var listAtualizacaoApp: ArrayList<AtualizacaoApp>? = null
    private var context: Context? = null

    /**
     * Marca que a tela inicial customizada estava visível quando a requisição da tela inicial terminou
     */
    private var passouReqTelaInicial: Boolean = false

    /**
     * Expects the home-screen JSON array text in params[0]; the init cast requires the context to
     * be an AtividadePrincipal.
     */
    class TarefaTelaInicial(context: Context) : AsyncTask<String, Unit, Unit>() {

        private var activityReference: WeakReference<AtividadePrincipal>? = null
        private var contextref: WeakReference<Context>? = null

        init {
            activityReference = WeakReference(context as AtividadePrincipal)
            contextref = WeakReference(context)
        }

        override fun doInBackground(vararg params: String) {
            val listTelaInicialTotal: ArrayList<CustomInicio> = ArrayList<CustomInicio>()
            try {
                val telaInicialJson = JSONArray(params[0])
                // An empty array gives the range 0..-1, so the loop does not run and an empty list
                // is published.
                for (i in 0..telaInicialJson.length() - 1) {
                    val tela = telaInicialJson.getJSONObject(i)
                    val ci = activityReference!!.get()!!.objectMapper!!.readValue(tela.toString(), CustomInicio::class.java)
                    // In any locale whose language code does not contain "pt", the label is
                    // replaced by labelEn.
                    if (!Locale.getDefault().language.contains("pt")) {
                        ci.label = tela.getString("labelEn")
                    }
                    // A "destaques" item is kept only when its ordem is not empty, because ordem
                    // decides its position later.
                    if (ci.tipo == "destaques") {
                        if (ci.ordem.length > 0) {
                            listTelaInicialTotal.add(ci)
                        }
                    } else {
                        listTelaInicialTotal.add(ci)
                    }
                    // The item is already in the list, so the list entry gets this fresh image
                    // list too.
                    ci.listBitmapImages = ArrayList()
                }
            } catch (e: Exception) {
            }
            // Destaques ordenados primeiro, depois os demais itens na ordem recebida
            val listTelaInicial: ArrayList<CustomInicio> = java.util.ArrayList<CustomInicio>()
            // If parsing fails partway, the items collected before the failure are still ordered
            // and published.
            listTelaInicialTotal
                    .filter { return@filter it.tipo == "destaques" }
                    .toCollection(listTelaInicial)

            // ordem is compared as text, so "10" sorts before "2".
            listTelaInicial.sortWith(Comparator { c1, c2 -> c1.ordem.compareTo(c2.ordem) })

            listTelaInicialTotal
                    .filter { return@filter it.tipo != "destaques" }
                    .toCollection(listTelaInicial)

            // The singleton is assigned here, on the worker thread, before onPostExecute runs.
            MeuSingleton.instance.listaTelaInicial = listTelaInicial
        }


        override fun onPostExecute(result: Unit?) {
            super.onPostExecute(result)
            // Edits collect in this editor and are written only by the apply call at the end.
            var editor = getPreferenciasAtualizacoes(contextref!!.get()).edit()
            var atualizacaoPossivel = false
            for (i in activityReference!!.get()!!.listAtualizacaoApp!!) {
                if (i.NomeTabela == "TelaInicial") {
                    editor.putInt("TelaInicial", i.AtualizacaoNumero.toInt())
                    atualizacaoPossivel = true
                    break
                }
            }

            val fm = activityReference!!.get()!!.supportFragmentManager
            val fragments = fm.fragments
            // Only a visible InicioFragmentCustomizavel sets passouReqTelaInicial, and it is set
            // before setarPrimeiraTelaDoApp runs.
            for (f in fragments) {
                if (f is InicioFragmentCustomizavel) {
                    if (f.isVisible) {
                        activityReference!!.get()!!.passouReqTelaInicial = true
                        activityReference!!.get()!!.setarPrimeiraTelaDoApp()
                        break
                    }
                }
            }

            if (activityReference!!.get()!!.leuAtualizacao!!) {
                activityReference!!.get()!!.contadorAtualizadas++
                activityReference!!.get()!!.checarArrayAtualizacoes()
            } else {
                // When no update entry named TelaInicial exists, 1 is stored as the version.
                if (!atualizacaoPossivel) {
                    editor.putInt("TelaInicial", 1)
                }
                activityReference!!.get()!!.manipularBdExp()
            }
            editor.apply()
        }
    }

    /**
     * Expects the exhibitor JSON array text in params[0]; categories are gathered while parsing.
     */
    class TarefaExpositor(context: Context) : AsyncTask<String, Unit, ArrayList<Expositor>>() {
        /**
         * Filled in doInBackground and read in onPostExecute; AsyncTask runs these two in that
         * order.
         */
        private val listCategorias = ArrayList<String>()
        private var activityReference: WeakReference<AtividadePrincipal>? = null
        private var contextref: WeakReference<Context>? = null

        init {
            activityReference = WeakReference(context as AtividadePrincipal)
            contextref = WeakReference(context)
        }

        override fun doInBackground(vararg params: String): ArrayList<Expositor> {
            val listExpositor = ArrayList<Expositor>()
            try {
                val expositorJson = JSONArray(params[0])
                for (i in 0 until expositorJson.length()) {
                    val tela = expositorJson.getJSONObject(i)
                    // Entries with an empty empresa are skipped entirely.
                    if (tela.getString("empresa") != "") {
                        val expositor = activityReference!!.get()!!.objectMapper!!.readValue(tela.toString(), Expositor::class.java)
                        if (!Locale.getDefault().language.contains("pt")) {
                            expositor.perfil = tela.getString("perfilEn")
                            expositor.produtos = tela.getString("produtosEn")
                        }
                        expositor.nomeContato = tela.getString("nome")
                        expositor.telefoneContato = tela.getString("telefone")
                        expositor.siteContato = tela.getString("site")
                        expositor.emailContato = tela.getString("email")
                        // The produtos text is split next. For example, "A|B|A|" splits into A, B,
                        // A and an empty string; the trailing empty string is dropped, and A is
                        // added only once. Outside "pt" locales the categories come from
                        // produtosEn.
                        listExpositor.add(expositor)
                        // As categorias vêm no campo produtos, separadas por "|"
                        expositor.produtos!!.split("|").dropLastWhile { it.isEmpty() }.forEach { str: String -> if ((str.length > 0) && !listCategorias.contains(str)) listCategorias.add(str) }
                    }
                }
            } catch (e: Exception) {
                // On failure the exhibitors parsed so far are still returned and published.
                Log.i("Erro expo", e.toString()+"")
            }
            return listExpositor
        }

        override fun onPostExecute(lista: ArrayList<Expositor>) {
            super.onPostExecute(lista)
            // Sorting ignores case, and a null empresa sorts as an empty string.
            lista.sortWith(Comparator { e1, e2 -> e1.empresa.orEmpty().compareTo(e2.empresa.orEmpty(), ignoreCase = true) })
            if (listCategorias.size > 0) {
                listCategorias.sortWith(Comparator { c1, c2 -> c1.compareTo(c2, ignoreCase = true) })
            }
            MeuSingleton.instance.listCategorias = listCategorias
            MeuSingleton.instance.listExpositoresTotais = lista
            val editor = getPreferenciasAtualizacoes(contextref!!.get()).edit()
            var atualizacaoPossivel = false
            for (i in activityReference!!.get()!!.listAtualizacaoApp!!) {
                if (i.NomeTabela == "Expositores") {
                    editor.putInt("Expositores", i.AtualizacaoNumero.toInt())
                    atualizacaoPossivel = true
                    break
                }
            }
            // This uses the same branching as TarefaTelaInicial. The fallback path stores 1 for
            // Expositores and continues with manipularBdProg.
            if (activityReference!!.get()!!.leuAtualizacao!!) {
                activityReference!!.get()!!.contadorAtualizadas++
                activityReference!!.get()!!.checarArrayAtualizacoes()
            } else {
                if (!atualizacaoPossivel) {
                    editor.putInt("Expositores", 1)
                }
                activityReference!!.get()!!.manipularBdProg()
            }
            editor.apply()
        }
    }
}
