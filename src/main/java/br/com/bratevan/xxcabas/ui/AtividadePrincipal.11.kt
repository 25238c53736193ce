/*
 * Parses JSON server responses for courses and visits, works and the signed-in user's profile on
 * background threads, then stores the results in MeuSingleton, the local database and preferences.
 * Each task reads shared activity fields (objectMapper, listAtualizacaoApp, leuAtualizacao,
 * condicaoBD, bdTodosUsuarios), so these must be set before the task runs. When leuAtualizacao is
 * true, each task adds one to contadorAtualizadas and calls checarArrayAtualizacoes. Otherwise the
 * tasks run as a chain: CursosVisitas leads to manipularBdTrabalhos, Trabalhos leads to
 * manipularBdMeuUsuario, and the user profile leads to manipularBdUsuarios. The tasks reach the
 * activity only through weak references.
 */
package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.os.AsyncTask
import android.support.v7.app.AppCompatActivity
import android.util.Log
import br.com.bratevan.xxcabas.bean.AtualizacaoApp
import br.com.bratevan.xxcabas.bean.CursosVisitas
import br.com.bratevan.xxcabas.bean.Trabalho
import br.com.bratevan.xxcabas.bean.Usuario
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.model.DBAdapter
import br.com.bratevan.xxcabas.model.MeuSingleton
import com.fasterxml.jackson.databind.ObjectMapper
import java.lang.ref.WeakReference
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the state that the nested tasks read and change through their activity reference.
 */
class AtividadePrincipal : AppCompatActivity() {

    private var datasource: DBAdapter? = null
    private var objectMapper: ObjectMapper? = null
    private var context: Context? = null
    /**
     * Update entries; each task looks for the first entry whose NomeTabela matches its table and
     * saves that entry's AtualizacaoNumero under the table name.
     */
    private var listAtualizacaoApp: ArrayList<AtualizacaoApp>? = null
    /**
     * When this equals "CursosVisitas", the courses task marks the first load as done.
     */
    private var condicaoBD: String? = null
    /**
     * Raised by one by each finished task while leuAtualizacao is true, just before
     * checarArrayAtualizacoes is called.
     */
    private var contadorAtualizadas: Int = 0
    private var primeiroCarregmentoFeito: Boolean = false
    /**
     * Chooses between update-counting mode (true) and the chained first load (false); it must be
     * non-null before any task finishes.
     */
    private var leuAtualizacao: Boolean? = null
    /**
     * When true, the user task always asks for a database call and resets the stored last id to
     * "0".
     */
    private var bdTodosUsuarios: Boolean? = null

    /**
     * The constructor casts context to AtividadePrincipal, so it must be given this activity or it
     * throws ClassCastException.
     */
    class TarefaCursosVisitas(context: Context) : AsyncTask<String, Unit, ArrayList<CursosVisitas>>() {
        private lateinit var activityReference: WeakReference<AtividadePrincipal>
        private lateinit var contextref: WeakReference<Context>

        init {
            activityReference = WeakReference(context as AtividadePrincipal)
            contextref = WeakReference(context)
        }

        /**
         * params[0] is JSON array text, and each element is mapped by Jackson. Any exception ends
         * the loop but keeps what was already parsed; for example, if the third element fails, the
         * result holds the first two.
         */
        override fun doInBackground(vararg params: String): ArrayList<CursosVisitas>? {

            var listResultados: ArrayList<CursosVisitas> = ArrayList()
            var resposta = params[0]

            try {
                var array = JSONArray(resposta)
                val t = array.length()

                for (x_i in 0 until t) {

                    var obj = array.getJSONObject(x_i)
                    var converterParaTrabalho = activityReference.get()!!.objectMapper!!.readValue(obj.toString(), CursosVisitas::class.java)

                    val currentLocale: Locale = Locale.getDefault()
                    // For any language without "pt", such as "en", the English fields replace the
                    // defaults; if one is missing, getString throws and parsing stops at that
                    // element.
                    if (!currentLocale.language.contains("pt")) {
                        converterParaTrabalho.titulo = obj.getString("tituloEn")
                        converterParaTrabalho.conteudo = obj.getString("conteudoEn")
                        converterParaTrabalho.botao_inscricao = obj.getString("botao_inscricaoEn")
                    }

                    listResultados.add(converterParaTrabalho)
                }
            } catch (ex: Exception) {


            }

            return listResultados
        }

        /**
         * Runs on the main thread with the list from doInBackground, which may be empty.
         */
        override fun onPostExecute(lista: ArrayList<CursosVisitas>) {
            super.onPostExecute(lista)

            MeuSingleton.instance.listaCursosVisitas = lista

            var sp = getPreferenciasAtualizacoes(contextref.get())
            var spEditAtualizacoes = sp.edit()
            var elementoAtualizacao: Boolean = false

            // The loop stops at the first matching entry.
            for (itemAtualizacao in activityReference.get()!!.listAtualizacaoApp!!) {
                if (itemAtualizacao.NomeTabela.equals("CursosVisitas")) {
                    elementoAtualizacao = true
                    spEditAtualizacoes.putInt("CursosVisitas", itemAtualizacao.AtualizacaoNumero.toInt())
                    break
                }
            }

            if (activityReference.get()!!.condicaoBD != null) {

                if (activityReference.get()!!.condicaoBD == "CursosVisitas") {
                    activityReference.get()!!.primeiroCarregmentoFeito = true
                }
            }

            if (activityReference.get()!!.leuAtualizacao!!) {
                activityReference.get()!!.contadorAtualizadas = activityReference.get()!!.contadorAtualizadas + 1
                activityReference.get()!!.checarArrayAtualizacoes()
            } else {
                // With no matching update entry in the chained load, the stored version defaults
                // to 1.
                if (!elementoAtualizacao) {
                    spEditAtualizacoes.putInt("CursosVisitas", 1)
                }

                activityReference.get()!!.manipularBdTrabalhos()
            }

            // This apply runs after both branches, so the default of 1 is saved too.
            spEditAtualizacoes.apply()
        }
    }

    class TarefaTrabalhos(context: Context) : AsyncTask<String, Unit, ArrayList<Trabalho>>() {
        private lateinit var activityReference: WeakReference<AtividadePrincipal>
        private lateinit var contextref: WeakReference<Context>

        init {
            activityReference = WeakReference(context as AtividadePrincipal)
            contextref = WeakReference(context)
        }

        override fun doInBackground(vararg params: String): ArrayList<Trabalho>? {

            var listResultados: ArrayList<Trabalho> = ArrayList()
            val resposta = params[0]

            try {
                val array = JSONArray(resposta)
                val t = array.length()

                for (x_i in 0 until t) {

                    var obj = array.getJSONObject(x_i)
                    var converterParaTrabalho = activityReference.get()!!.objectMapper!!.readValue(obj.toString(), Trabalho::class.java)

                    listResultados.add(converterParaTrabalho)
                }
            } catch (ex: Exception) {


            }

            return listResultados
        }

        override fun onPostExecute(lista: ArrayList<Trabalho>) {
            super.onPostExecute(lista)

            MeuSingleton.instance.listTrabalhos = lista

            val sp = getPreferenciasAtualizacoes(contextref.get())
            val spEditAtualizacoes = sp.edit()
            var elementoAtualizacao = false

            for (itemAtualizacao in activityReference.get()!!.listAtualizacaoApp!!) {
                if (itemAtualizacao.NomeTabela.equals("Trabalhos")) {
                    elementoAtualizacao = true
                    spEditAtualizacoes.putInt("Trabalhos", itemAtualizacao.AtualizacaoNumero.toInt())
                    break
                }
            }

            // This apply runs before the branch, so a default of 1 needs its own apply below.
            spEditAtualizacoes.apply()

            if (activityReference.get()!!.leuAtualizacao!!) {
                activityReference.get()!!.contadorAtualizadas = activityReference.get()!!.contadorAtualizadas + 1
                activityReference.get()!!.checarArrayAtualizacoes()
            } else {
                if (!elementoAtualizacao) {
                    spEditAtualizacoes.putInt("Trabalhos", 1)
                    spEditAtualizacoes.apply()
                }

                activityReference.get()!!.manipularBdMeuUsuario()
            }
        }
    }

    class TarefaMeuUsuario(context: Context) : AsyncTask<String, Unit, JSONObject>() {
        private lateinit var activityReference: WeakReference<AtividadePrincipal>
        private lateinit var contextref: WeakReference<Context>

        init {
            activityReference = WeakReference(context as AtividadePrincipal)
            contextref = WeakReference(context)
        }

        /**
         * Only the first element of the array is used; if parsing fails, an empty JSONObject is
         * returned, so the getJSONArray call in onPostExecute throws, the exception is caught and
         * no next step runs.
         */
        override fun doInBackground(vararg params: String): JSONObject? {

            var resposta = params[0]
            var result = JSONObject()

            try {
                val array = JSONArray(resposta)
                result = array.getJSONObject(0)

            } catch (ex: Exception) {
                Log.i("tag", ex.message)
            }

            return result
        }

        override fun onPostExecute(jsonRecebe: JSONObject) {
            super.onPostExecute(jsonRecebe)

            try {
                // Expects the keys "meuperfil" and "ultimoid", each holding an array whose first
                // object is read.
                val explorerArrayBanco : JSONArray = jsonRecebe.getJSONArray("meuperfil")
                val arrayUltimoId : JSONArray = jsonRecebe.getJSONArray("ultimoid")
                val objUsuario: JSONObject = explorerArrayBanco.getJSONObject(0)

                var usuarioConectado: Usuario? = activityReference.get()!!.objectMapper!!.readValue(objUsuario.toString(), Usuario::class.java)

                activityReference.get()!!.setarInfosDeUsuario(usuarioConectado!!)

                // The password is taken from the user saved on the device under idDeLogin, not
                // from the server response.
                val usuarioSaved = activityReference.get()!!.datasource!!.buscarUsuario(ClasseApoio(contextref.get()!!).idDeLogin())!!

                //convertendo os favoritos do array em string
                val arrFav: JSONArray = objUsuario.getJSONArray("interesses")
                val tamanho = arrFav.length()
                var meuFav = ""

                // Joins the interests with "|"; for example, ["a","b","c"] becomes "a|b|c", and an
                // empty array gives "".
                for (i in 0 until tamanho) {
                    val elemento = arrFav.getString(i)
                    meuFav = if (meuFav.isEmpty()) {
                        "$meuFav$elemento"
                    } else {
                        "$meuFav|$elemento"
                    }
                }

                // The 14 slots are filled in a fixed order and passed whole to atualizarUsuario; a
                // null profile field throws at its !! and skips everything that follows.
                val dados = arrayOfNulls<String>(14)

                dados[0] = usuarioConectado.nome!!
                dados[1] = usuarioConectado.emaillogin!!
                dados[2] = usuarioSaved.senha!!
                dados[3] = usuarioConectado.foto!!
                dados[4] = usuarioConectado.tipologin!!
                dados[5] = usuarioConectado.id!!
                dados[6] = usuarioConectado.empresa!!
                dados[7] = usuarioConectado.cargo!!
                dados[8] = usuarioConectado.site!!

                dados[9] = usuarioConectado.telefone!!
                dados[10] = usuarioConectado.cidade!!
                dados[11] = usuarioConectado.pais!!
                dados[12] = usuarioConectado.infosadicionais!!
                dados[13] = meuFav

                activityReference.get()!!.datasource!!.atualizarUsuario(dados)

                //VERIFICANDO SE A TABELA USUARIOS NO APARELHO É IGUAL AO DO BANCO
                val ultimoId = arrayUltimoId.getJSONObject(0).getString("id")
                // These defaults are what gets saved when no last id is stored yet: "0" and "sim".
                var elementolast = "0"
                var precisaChamarBd = "sim"

                // The database call is skipped only if a stored last id exists and equals the
                // server's. For example, stored "57" and server "57" gives "nao"; server "60"
                // gives "sim", and "57" is written back, not "60".
                if (!activityReference.get()!!.bdTodosUsuarios!!) {
                    if (getPreferencias(contextref.get()).getString("Usuarios_ultimoId", "") != "") {
                        elementolast = getPreferencias(contextref.get()).getString("Usuarios_ultimoId", "")!!
                        // A non-numeric id makes toInt throw NumberFormatException, which is
                        // caught by the outer catch so nothing is saved or chained.
                        if (elementolast.toInt() == ultimoId.toInt()) {
                            precisaChamarBd = "nao"
                        }
                    }
                } else {
                    precisaChamarBd = "sim"
                    elementolast = "0"
                }

                val sp = getPreferencias(contextref.get())
                val speditor = sp.edit()
                speditor.putString("Usuarios_ultimoId", elementolast)
                speditor.putString("Usuarios_chamaBd", precisaChamarBd)
                speditor.apply()

                // The same mode switch as the other tasks; in the chained load,
                // manipularBdUsuarios is the next step.
                if (activityReference.get()!!.leuAtualizacao!!) {
                    activityReference.get()!!.contadorAtualizadas = activityReference.get()!!.contadorAtualizadas + 1
                    activityReference.get()!!.checarArrayAtualizacoes()
                } else {
                    activityReference.get()!!.manipularBdUsuarios()
                }

            } catch (ex: Exception) {

            }
        }
    }
}
