/*
 * Loads banner data on a background task owned by this activity and caches it for later runs. The
 * task turns a JSON array of banners into Banners objects, downloading their images when online or
 * decoding cached Base64 images when offline. It saves the rebuilt array through DBAdapter. On the
 * main thread it hands the list to MeuSingleton and records a Banners update number in shared
 * preferences. The task reads and writes the activity's fields through a weak reference, so
 * leuAtualizacao and listAtualizacaoApp must be set before it runs.
 */
package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import br.com.bratevan.xxcabas.bean.AtualizacaoApp
import br.com.bratevan.xxcabas.bean.Banners
import br.com.bratevan.xxcabas.model.ConexaoInternet
import br.com.bratevan.xxcabas.model.DBAdapter
import br.com.bratevan.xxcabas.model.MeuSingleton
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.ByteArrayOutputStream
import java.lang.ref.WeakReference
import org.json.JSONArray

class AtividadePrincipal : AppCompatActivity() {

    /**
     * Read with !! by the task, so it must be non-null before the task starts; true sends
     * onPostExecute into the counting branch that calls checarArrayAtualizacoes.
     */
    private var leuAtualizacao : Boolean? = null
    private var clicouOkAvisoSemConexao = false
    private var context : Context? = null
    private var datasource : DBAdapter? = null
    private var contadorAtualizadas = 0
    /**
     * Set while banners are processed; when true, the stored Banners update number becomes 0, and
     * onPostExecute clears it after each run.
     */
    private var faltouBitmap : Boolean = false

    private var objectMapper : ObjectMapper? = null

    private var listAtualizacaoApp : ArrayList<AtualizacaoApp>? = null
    /**
     * Table names flagged for refresh; containing "Banners" forces the first image to be
     * re-encoded and prevents the early return before saving.
     */
    private var arrayTabelaAtualizadas : ArrayList<String>? = null

    // Loads the banners and their images, caches them as JSON and records the update state.
    class TarefaBanners(context: Context) : AsyncTask<String, Unit, ArrayList<Banners>>() {
        /**
         * The constructor casts the given context to AtividadePrincipal, so the task must be
         * created with this activity; the inner WeakReference(context).get() yields the same
         * context.
         */
        private val activityReference: WeakReference<AtividadePrincipal> = WeakReference(WeakReference(context).get() as AtividadePrincipal)
        private val contextref : WeakReference<Context> = WeakReference(context)
        override fun doInBackground(vararg params: String): ArrayList<Banners>? {
            val listaBanners = ArrayList<Banners>()
            val jsonArraySalvar = JSONArray()
            try {
               // params[0] must be a JSON array of banner objects; any exception in parsing,
               // downloading or saving is caught, and the banners built so far are still returned.
               val jsonArray = JSONArray(params[0])
               (0 until jsonArray.length()).forEach {
                   val obj = jsonArray.getJSONObject(it)
                   val nomeImg = obj.getString("imagem")
                   // Objects whose "imagem" is empty are neither returned nor saved.
                   if (nomeImg.isNotEmpty()){
                      //noinspection BlockingMethodInNonBlockingContext
                      val banners = activityReference.get()!!.objectMapper!!.readValue(obj.toString(), Banners::class.java) //Jackson
                      listaBanners.add(banners)
                      banners.listBitmapImages = ArrayList()
                        if (ConexaoInternet().isOnline(contextref.get()!!)) {
                            var images : String = banners.imagem!!
                            val delimiter : String = ","
                            // "imagem" may hold several comma-separated URLs, each passed to
                            // getBitmapFromURL; for example "a.png,b.png," yields two URLs because
                            // trailing empty entries are dropped.
                            val array: Array<String> = images.split(delimiter.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            array.forEach { urls ->
                                banners.getBitmapFromURL(urls)
                            }
                            // Only the first bitmap is stored, as PNG in Base64 under "bitmapStr",
                            // and only when Banners is flagged for refresh or leuAtualizacao is
                            // false.
                            if ((activityReference.get()!!.arrayTabelaAtualizadas != null && activityReference.get()!!.arrayTabelaAtualizadas!!.contains("Banners")) || !activityReference.get()!!.leuAtualizacao!!) {
                                val bitmapImg = banners.listBitmapImages!![0]
                                val baos = ByteArrayOutputStream()
                                bitmapImg.compress(Bitmap.CompressFormat.PNG, 100, baos)
                                val imagem = baos.toByteArray()
                                val encodedImage = Base64.encodeToString(imagem, Base64.DEFAULT)
                                obj.put("bitmapStr", encodedImage)
                            }
                        }
                      // Offline, images come from the cached "bitmapStr", split on commas like the
                      // URLs and each piece decoded back into a bitmap.
                      if (!ConexaoInternet().isOnline(contextref.get()!!)){
                          val nomeImg1 : String = obj.getString("imagem")
                          if (nomeImg1.isNotEmpty() && obj.has("bitmapStr")) {
                              val strBitmap : String = obj.getString("bitmapStr")
                              val delimiter : String = ","
                              val array: Array<String> = strBitmap.split(delimiter.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                              array.forEach { strImagem ->
                                  val encodeByte = Base64.decode(strImagem, Base64.DEFAULT)
                                  val bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.size)
                                  banners.listBitmapImages!!.add(bitmap)
                              }
                          } else {
                              activityReference.get()!!.faltouBitmap = true
                          }
                      } else {
                          activityReference.get()!!.faltouBitmap = true
                      }
                      // Every kept object is saved, whether or not it carries "bitmapStr".
                      jsonArraySalvar.put(obj)
                  }
               }
                // The new array is not saved when Banners isn't flagged, the no-connection warning
                // was acknowledged, and either update info was read or the device is offline.
                if (activityReference.get()!!.arrayTabelaAtualizadas == null || !activityReference.get()!!.arrayTabelaAtualizadas!!.contains("Banners")) {
                    if (activityReference.get()!!.clicouOkAvisoSemConexao &&
                            (activityReference.get()!!.leuAtualizacao!! || !ConexaoInternet().isOnline(contextref.get()!!))) {
                        return listaBanners
                    }
                }
                val jsonBanners = activityReference.get()!!.datasource!!.buscarJson("Banners")
                // Keeps the first and third entries of the stored "Banners" record and replaces
                // the second with the newly built array before manipularJson writes it back.
                val dados = arrayOf(jsonBanners[0],
                        jsonArraySalvar.toString(),
                        jsonBanners[2])
                if (dados.isNotEmpty()) {
                    activityReference.get()!!.datasource!!.manipularJson(dados)
                }
            }catch (e : Exception){
            }
            return listaBanners
        }
        override fun onPostExecute(lista: ArrayList<Banners>) {
            super.onPostExecute(lista)
            // The list is published even when the catch block cut processing short.
            MeuSingleton.instance.listaBanners = lista
            val preferences: SharedPreferences = getPreferenciasAtualizacoes(contextref.get())
            val editor: SharedPreferences.Editor = preferences.edit()
            var leuNoServidor = false
            for (atualizacao in activityReference.get()!!.listAtualizacaoApp!!) {
                if (atualizacao.NomeTabela == "Banners") {
                    // Stores the server's update number for Banners, or 0 when faltouBitmap is
                    // set.
                    editor.putInt("Banners", if (activityReference.get()!!.faltouBitmap) 0 else atualizacao.AtualizacaoNumero.toInt())
                    leuNoServidor = true
                    break
                }
            }
            if (activityReference.get()!!.leuAtualizacao!!){
                ++activityReference.get()!!.contadorAtualizadas
                activityReference.get()!!.checarArrayAtualizacoes()
            }else{
                // When no update info was read and the server list has no Banners entry, stores 1,
                // or 0 if an image was missing.
                if (!leuNoServidor) editor.putInt("Banners", if (activityReference.get()!!.faltouBitmap) 0 else 1)
                activityReference.get()!!.manipularBdCursosVisitas()
            }
            // The edits are committed once after both branches.
            editor.apply()
            activityReference.get()!!.faltouBitmap = false
        }
    }
}
