/*
 * Two background tasks turn JSON array text into lists of schedule items (Programa) and content
 * items (Conteudo), publish them in MeuSingleton, and store each table's update number in the
 * update preferences. Both tasks reach the activity through a WeakReference and read its
 * objectMapper, datasource, listAtualizacaoApp and leuAtualizacao, so these must be set before
 * either task runs. When leuAtualizacao is true, a finished task increments contadorAtualizadas
 * and calls checarArrayAtualizacoes. Otherwise the tasks form a chain: the schedule task calls
 * manipularBdConteudo, and the content task calls manipularBdPatrocinadores.
 */
package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import br.com.bratevan.xxcabas.bean.AtualizacaoApp
import br.com.bratevan.xxcabas.bean.Conteudo
import br.com.bratevan.xxcabas.bean.Programa
import br.com.bratevan.xxcabas.model.DBAdapter
import br.com.bratevan.xxcabas.model.MeuSingleton
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AtividadePrincipal : AppCompatActivity() {

    private var datasource: DBAdapter? = null

    private var objectMapper: ObjectMapper? = null
    /**
     * Decides which branch each task's onPostExecute takes: count the update and return to
     * checarArrayAtualizacoes, or start the next loading step.
     */
    private var leuAtualizacao: Boolean? = false
    private var listAtualizacaoApp: ArrayList<AtualizacaoApp>? = null
    /**
     * Incremented on the main thread by each finished task before checarArrayAtualizacoes runs.
     */
    private var contadorAtualizadas: Int = 0

    /**
     * The context must be an AtividadePrincipal, or the cast throws ClassCastException when the
     * task is built.
     */
    class TarefaProgramacao(context: Context) : AsyncTask<String, Unit, ArrayList<Programa>>() {
        private val activityReference: WeakReference<AtividadePrincipal> = WeakReference(context as AtividadePrincipal)
        private val contextref: WeakReference<Context> = WeakReference(context)

        /**
         * params[0] is JSON array text. Any exception in the outer try ends the loop silently, so
         * the method returns only the items parsed before the failure.
         */
        override fun doInBackground(vararg params: String): ArrayList<Programa>? {
            var json: JSONObject
            val listaTotalgeral = ArrayList<Programa>()

            var programa: Programa?
            val listaSQLite = ArrayList<Programa>()
            val atividadePrincipal = activityReference.get()!!

            val dbAdapter = atividadePrincipal.datasource
            val jsonSQLite = dbAdapter!!.buscarJson("Programacao")
            try {
                val jsonArray = JSONArray(params[0])
                for (i in 0 until jsonArray.length()) {
                    json = jsonArray.getJSONObject(i)
                    programa = null
                    try {
                        val objectMapper = atividadePrincipal.objectMapper
                        programa = objectMapper!!.readValue(json.toString(), Programa::class.java)
                        val idiomaDefault = Locale.getDefault().language

                        // If the default language code does not contain "pt", the English fields
                        // replace the Portuguese ones. A missing "...En" key throws JSONException,
                        // which the inner catch does not handle, so it ends the whole loop.
                        if (!idiomaDefault.contains("pt")) {
                            programa.minicv = json.getString("minicvEn")
                            programa.tipoatividade = json.getString("tipoatividadeEn")
                            programa.titulo = json.getString("tituloEn")
                            programa.subtitulo = json.getString("subtituloEn")
                            programa.briefing = json.getString("briefingEn")
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                    // If readValue failed, programa is still null and this line throws; the outer
                    // catch then stops parsing. A missing "trabtitulo" or "trabautores" key gives
                    // an empty string.
                    programa!!.tituloTrab = if (json.has("trabtitulo")) json.getString("trabtitulo") else ""
                    programa.autoresTrab = if (json.has("trabautores")) json.getString("trabautores") else ""
                    listaTotalgeral.add(programa)
                }

            } catch (je: Exception) {
            }

            // A comparação com o SQLite só é feita depois de mais de 4 chamadas
            val preferencias = PreferenceManager.getDefaultSharedPreferences(contextref.get())
            // The counter starts at 1 and rises by one per call while it is 4 or less. For
            // example, on the call that reads 5, the comparison runs if stored JSON exists and the
            // counter is reset to 1. If the counter is above 4 but the stored JSON is empty,
            // neither branch runs and the counter stays as it is.
            var contagemChecarProgramacao = preferencias.getInt("contagem_checarprogramacao", 1)
            val editor = preferencias.edit()

            if (jsonSQLite.isNotEmpty() && contagemChecarProgramacao > 4) {
                try {
                    // Only the first object of the array held at index 1 of the stored record is
                    // compared.
                    json = JSONArray(jsonSQLite[1]).getJSONObject(0)

                    var programaSQLite: Programa? = null
                    try {
                        programaSQLite = atividadePrincipal.objectMapper!!.readValue(json.toString(), Programa::class.java)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                    programaSQLite!!.tituloTrab = if (json.has("trabtitulo")) json.getString("trabtitulo") else ""
                    programaSQLite.autoresTrab = if (json.has("trabautores")) json.getString("trabautores") else ""
                    listaSQLite.add(programaSQLite)
                } catch (ioe: JSONException) {
                    ioe.printStackTrace()
                }

                contagemChecarProgramacao = 1
                editor.putInt("contagem_checarprogramacao", contagemChecarProgramacao)
                editor.apply()
                // This is called on the background thread, with the freshly parsed list and the
                // single stored item.
                atividadePrincipal.verificarEventosCalendario(listaTotalgeral, listaSQLite)
            } else if (contagemChecarProgramacao <= 4) {
                contagemChecarProgramacao++
                editor.putInt("contagem_checarprogramacao", contagemChecarProgramacao)
                editor.apply()
            }

            return listaTotalgeral
        }

        /**
         * The list must hold at least one item, and every mesAno must be non-null with two leading
         * digits, because index 0 and substring(0, 2) are used directly.
         */
        override fun onPostExecute(lista: ArrayList<Programa>) {

            super.onPostExecute(lista)
            var listaTotalgeral = lista
            // Sorting uses the whole mesAno string, so the first two digits are read as the month.
            // For example, "01..." sorts before "12...".
            listaTotalgeral.sortWith(Comparator { p1, p2 -> compareValues(p1.mesAno, p2.mesAno) })

            val atividadePrincipal = activityReference.get()!!

            var listaGeral = ArrayList<Programa>()
            val listaOutroMes = ArrayList<Programa>()
            // Items whose month matches the first item's month go to listaGeral. All others go to
            // listaOutroMes, even if they span several months.
            val mesAtual = listaTotalgeral[0].mesAno!!.substring(0, 2).toInt()
            for (programa in listaTotalgeral) {
                val mesProgr = programa.mesAno!!.substring(0, 2).toInt()
                if (mesAtual == mesProgr) {
                    listaGeral.add(programa)
                } else {
                    listaOutroMes.add(programa)
                }
            }
            // Junta as duas listas com o mês de menor número primeiro
            if (listaOutroMes.size != 0) {
                val mes1 = listaGeral[0].mesAno!!.substring(0, 2).toInt()
                val mes2 = listaOutroMes[0].mesAno!!.substring(0, 2).toInt()
                val toSort = if (mes1 < mes2) listaOutroMes else listaGeral
                val ajuste = if (mes1 < mes2) listaGeral else listaOutroMes
                for (sort in toSort) {
                    ajuste.add(sort)
                }
                listaGeral = ajuste
            }

            listaTotalgeral = listaGeral

            val singleton = MeuSingleton.instance
            singleton.listProgramacaoTotal = listaTotalgeral
            val preferences = getPreferenciasAtualizacoes(contextref.get())
            val editor = preferences.edit()
            var jaIncl = false

            // Stores the "Programacao" entry's AtualizacaoNumero as an int. parseInt throws on
            // non-numeric text, and listAtualizacaoApp must be non-null.
            for (atualiza in atividadePrincipal.listAtualizacaoApp!!) {
                if (atualiza.NomeTabela == "Programacao") {
                    val novoNumeroProgramacao = Integer.parseInt(atualiza.AtualizacaoNumero)
                    editor.putInt("Programacao", novoNumeroProgramacao)
                    jaIncl = true
                    break
                }
            }

            val fragmentManager = atividadePrincipal.supportFragmentManager
            val fragmentList = fragmentManager.fragments
            // If the visible start fragment is on screen, the first screen is rebuilt so it uses
            // the list just published.
            for (f in fragmentList) {
                if (f is InicioFragmentCustomizavel && f.isVisible) {
                    atividadePrincipal.setarPrimeiraTelaDoApp()
                    break
                }
            }

            if (atividadePrincipal.leuAtualizacao!!) {
                atividadePrincipal.contadorAtualizadas++
                atividadePrincipal.checarArrayAtualizacoes()
            } else {
                // Outside update mode, a table with no update entry is recorded as version 1.
                if (!jaIncl) editor.putInt("Programacao", 1)
                atividadePrincipal.manipularBdConteudo()
            }
            // apply runs after the next step has been triggered, so that step may still see the
            // old update number.
            editor.apply()
        }
    }

    /**
     * Works like TarefaProgramacao for content items, with no count-based stored comparison. The
     * context must again be an AtividadePrincipal.
     */
    class TarefaConteudo(context: Context) : AsyncTask<String, Unit, ArrayList<Conteudo>>() {
        private val activityReference: WeakReference<AtividadePrincipal> = WeakReference(context as AtividadePrincipal)

        private val contextref: WeakReference<Context> = WeakReference(context)

        override fun doInBackground(vararg params: String): ArrayList<Conteudo>? {

            var conteudo: Conteudo?
            val listaTotal = ArrayList<Conteudo>()
            val arrayConteudoJson = JSONArray()

            try {
                val jsonArray = JSONArray(params[0])
                for (i in 0 until jsonArray.length()) {
                    val json = jsonArray.getJSONObject(i)
                    // The activity is fetched again for each item. Neither a readValue failure nor
                    // a missing English key is handled here, so either one ends the loop through
                    // the outer catch.
                    conteudo = activityReference.get()!!.objectMapper!!.readValue(json.toString(), Conteudo::class.java)
                    val idiomaDefault = Locale.getDefault().language

                    if (!idiomaDefault.contains("pt")) {
                        conteudo.titulo = json.getString("tituloEn")
                        conteudo.conteudo = json.getString("conteudoEn")
                        conteudo.tituloBotao = json.getString("tituloBotaoEn")
                    }

                    arrayConteudoJson.put(json)
                    listaTotal.add(conteudo)
                }
            } catch (je: Exception) {
            }

            return listaTotal
        }

        override fun onPostExecute(lista: ArrayList<Conteudo>) {
            super.onPostExecute(lista)

            val singleton = MeuSingleton.instance
            singleton.listConteudo = lista
            // chegouPush is read through getPreferencias but cleared in the default preferences.
            // The stored counter defaults to "0", and it must parse as an integer.
            val sharedPreferencesPush = getPreferencias(contextref.get())

            val chegouPush = sharedPreferencesPush.getBoolean("chegouPush", false)
            val contadorNovosPush = sharedPreferencesPush.getString("contadorPushsNovos", "0")

            if (chegouPush && Integer.parseInt(contadorNovosPush!!) > 0) {
                //Marca como lido
                val preferenciasTopo = PreferenceManager.getDefaultSharedPreferences(contextref.get())
                val editorTopo = preferenciasTopo.edit()
                editorTopo.putBoolean("chegouPush", false)
                editorTopo.apply()
            }

            val preferences = getPreferenciasAtualizacoes(contextref.get())
            val editor = preferences.edit()
            var jaIncl = false

            val atividadePrincipal = activityReference.get()

            // listAtualizacaoApp must be non-null, and a "Conteudo" entry with non-numeric
            // AtualizacaoNumero throws.
            for (atualiza in atividadePrincipal!!.listAtualizacaoApp!!) {
                if (atualiza.NomeTabela == "Conteudo") {
                    val novoNumeroConteudo = Integer.parseInt(atualiza.AtualizacaoNumero)
                    editor.putInt("Conteudo", novoNumeroConteudo)

                    jaIncl = true
                    break
                }
            }

            if (atividadePrincipal.leuAtualizacao!!) {
                atividadePrincipal.contadorAtualizadas++
                atividadePrincipal.checarArrayAtualizacoes()
            } else {
                // Outside update mode, a missing "Conteudo" entry is recorded as version 1 before
                // the sponsors step starts.
                if (!jaIncl) editor.putInt("Conteudo", 1)
                atividadePrincipal.manipularBdPatrocinadores()
            }
            editor.apply()
        }
    }
}
