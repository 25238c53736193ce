/*
 * Turns a JSON array of sponsors into Patrocinador objects off the main thread and publishes them
 * through the shared singleton. The nested task reads its parser, the update list and the read
 * flag from the owning activity, so these must be set before the task runs. After parsing, it
 * stores the table's update number in preferences. It then either advances the activity's update
 * counter and checks the next table, or hands control to the banner database step.
 */
package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.os.AsyncTask
import android.support.v7.app.AppCompatActivity
import br.com.bratevan.xxcabas.bean.AtualizacaoApp
import br.com.bratevan.xxcabas.bean.Patrocinador
import br.com.bratevan.xxcabas.model.MeuSingleton
import com.fasterxml.jackson.databind.ObjectMapper
import java.lang.ref.WeakReference
import java.util.Locale
import org.json.JSONArray

class AtividadePrincipal : AppCompatActivity() {

    private var context: Context? = null
    /**
     * Chooses the branch in onPostExecute and is unwrapped with !!, so it must be non-null when
     * the task finishes.
     */
    private var leuAtualizacao: Boolean? = null
    /**
     * Goes up by one for each finished table, but only when leuAtualizacao is true.
     */
    private var contadorAtualizadas: Int = 0

    /**
     * Searched for the entry whose NomeTabela is "Patrocinadores" to get the number written to
     * preferences.
     */
    private var listAtualizacaoApp: ArrayList<AtualizacaoApp>? = null

    /**
     * Used by the task to convert every JSON node it keeps.
     */
    private var objectMapper: ObjectMapper? = null

    /*
    *
    * Tarefa de obter e processar os dados obtidos da tabela Patrocinadores do Web Service
    *
    *   Parâmetro de entrada:
    *       A string String que contém o nó JSON da tabela
    *
    *   Parâmetro de saída:
    *       O parâmetro deve ser uma classe wrapper do array de objetos com os dados
    */
    class TarefaPatrocinadores(context: Context) : AsyncTask<String, Unit, ArrayList<Patrocinador>>() {

        private val contextref: WeakReference<Context>
        private val activityReference: WeakReference<AtividadePrincipal>

        /**
         * The given context is cast to AtividadePrincipal, so any other context type makes the
         * constructor throw.
         */
        init {
            val atividadeponteiro = WeakReference(context)

            val atividade = atividadeponteiro.get() as AtividadePrincipal

            activityReference = WeakReference(atividade)

            contextref = WeakReference(context)
        }

        override fun doInBackground(vararg arg0: String): ArrayList<Patrocinador>? {

            val patrocinadores_filtrados = ArrayList<Patrocinador>()

            val array_filtrar =  JSONArray()


            try {

                // Only the first argument is read. Any exception stops the loop, and the sponsors
                // collected so far are returned.
                val patrocinadores_json = JSONArray(arg0[0])

                // Pega a cada loop um anuncio diferente
                for (i in 0 until (patrocinadores_json.length())) {

                    val p = patrocinadores_json.getJSONObject(i)

                    // String de ordem do patrocinador (nó do json)
                    val linha_ordem = p.getString("ordem")

                    // Ignora os nós do json com a ordem vazia
                    if (linha_ordem.isNotEmpty()) {

                        // Converte cada nó do json em um objeto patrocinador
                        val patrocind: Patrocinador = activityReference.get()!!.objectMapper!!.readValue( p.toString(), Patrocinador::class.java )

                        // É preciso verificar a localidade do dispositivo e inserir o nome em seu respectivo atributo
                        if (!Locale.getDefault().language.contains("pt")) {

                            // getString throws when "tipoEn" is missing, so parsing ends at this
                            // node, and this sponsor is left out because it is added only below.
                            patrocind.tipo = p.getString("tipoEn")

                        }

                        patrocinadores_filtrados.add(patrocind)

                        array_filtrar.put(p)

                    }

                }


            }
            catch(er: Exception) {

            }


            return patrocinadores_filtrados

        }

        override fun onPostExecute(result: ArrayList<Patrocinador>) {

            super.onPostExecute(result)


            // Coloca no singleton o resultado do parsing
            MeuSingleton.instance.listPatrocinadores = result


            // Nothing written through this editor is stored until apply runs at the end.
            val getPref = getPreferenciasAtualizacoes(contextref.get())

            val editor = getPref.edit()

            var jaInseriuPreferencia = false

            for (y in activityReference.get()!!.listAtualizacaoApp!!) {

                if (y.NomeTabela == "Patrocinadores") {

                    editor.putInt("Patrocinadores", y.AtualizacaoNumero.toInt())

                    jaInseriuPreferencia = true

                    break

                }

            }


            // Se as atualizações já foram lidas, conta esta tabela e segue para a próxima
            if (activityReference.get()!!.leuAtualizacao!!) {

                activityReference.get()!!.contadorAtualizadas++

                activityReference.get()!!.checarArrayAtualizacoes()

            }
            else {

                // With no matching update entry, the value 1 is stored instead.
                if (!jaInseriuPreferencia)
                    editor.putInt("Patrocinadores", 1)

                activityReference.get()!!.manipularBdBanners()

            }

            // Runs only after checarArrayAtualizacoes or manipularBdBanners has been called, so
            // the preference write comes after those calls start.
            editor.apply()

        }

    }

}
