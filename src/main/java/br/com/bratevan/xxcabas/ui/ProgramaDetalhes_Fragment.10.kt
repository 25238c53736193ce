package br.com.bratevan.xxcabas.ui

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.provider.CalendarContract
import android.support.constraint.ConstraintLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Programa
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.model.ConexaoServidor
import br.com.bratevan.xxcabas.model.DBAdapter

import java.lang.ref.WeakReference
import java.util.LinkedHashMap
import java.util.TimeZone

import org.json.JSONArray

class ProgramaDetalhes_Fragment : Fragment(), View.OnClickListener{

    var programa: Programa? = null

    private var startTime: Long = 0
    private var endTime: Long = 0
    var mcontext: Context? = null

    class AdicionaisCurtir {
        var idusuario: String? = null
        var idatividade: String? = null
        var condicao: String? = null
    }

    class TarefaManipularBdCurtir(context: Context, layoutCurtida: ConstraintLayout, fragment: ProgramaDetalhes_Fragment): AsyncTask<AdicionaisCurtir, Void, String>(){
        private var adicionaisCurtir: AdicionaisCurtir? = null
        private var contextRef: WeakReference<Context>? = null
        private var layoutcurtidaRef: WeakReference<ConstraintLayout>? = null
        private var fragmentRef: WeakReference<ProgramaDetalhes_Fragment>? = null
        private lateinit var tvCurtida: TextView
        private lateinit var buttonCoracao: ImageButton

        init {
            contextRef = WeakReference(context)
            layoutcurtidaRef = WeakReference(layoutCurtida)
            this.fragmentRef = WeakReference(fragment)

            ClasseApoio(contextRef!!.get()!!).getAllChildren(layoutcurtidaRef!!.get()!!).forEach {
                if (it is TextView) {
                    tvCurtida = it
                }
                if (it is ImageButton) {
                    buttonCoracao = it
                }
            }
        }

        override fun doInBackground(vararg params: AdicionaisCurtir): String? {
            this.adicionaisCurtir = params[0]
            var parametros: MutableMap<String, String> = LinkedHashMap()
            parametros["tabelaprograma"] = "xxcabas_programa"
            parametros["tabelarelvisprog"] = "xxcabas_rel_vis_prog"
            parametros["tabelavisitantes"] = "xxcabas_visitantes"
            parametros["condicao"] = adicionaisCurtir!!.condicao!!
            parametros["idprograma"] = adicionaisCurtir!!.idatividade!!
            parametros["idvisitante"] = adicionaisCurtir!!.idusuario!!
            return ConexaoServidor.executaHttpPostParametros("http://www.app-host.example/app/config/curtirPrograma.php?", parametros, contextRef!!.get()!!)
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            if (result!!.contains("sucesso")){
                val context = contextRef!!.get()!!
                val bdAdapter = DBAdapter(context)
                buttonCoracao.isSelected = bdAdapter.clicouAtividadeCurtida(adicionaisCurtir!!.idatividade!!)

                // the server answers "sucesso" followed by the new like count
                val stringCurtidas = result.replace("sucesso", "")
                var atualizarCurtidas = stringCurtidas
                if (stringCurtidas.length > 3){
                    atualizarCurtidas = ClasseApoio(context).arredondarNumero4Digitos(stringCurtidas)
                }
                tvCurtida.text = atualizarCurtidas
                fragmentRef!!.get()!!.programa!!.curtidas = stringCurtidas
                layoutcurtidaRef!!.get()!!.isEnabled = true
            }else{
                layoutcurtidaRef!!.get()!!.isEnabled = true
            }
        }
    }


    class TarefaBdAtualizarCurtidasProg(fragment: ProgramaDetalhes_Fragment, context: Context, layoutCurtida: ConstraintLayout): AsyncTask<Void, Void, String>(){

        private var contextRef: WeakReference<Context>? = null
        private var layoutcurtidaRef: WeakReference<ConstraintLayout>? = null
        private var fragmentRef: WeakReference<ProgramaDetalhes_Fragment>? = null

        private lateinit var tvCurtida: TextView
        private lateinit var buttonCoracao: ImageButton


        init {
            contextRef = WeakReference(context)
            layoutcurtidaRef = WeakReference(layoutCurtida)
            this.fragmentRef = WeakReference(fragment)

            ClasseApoio(contextRef!!.get()!!).getAllChildren(layoutcurtidaRef!!.get()!!).forEach {
                if (it is TextView) {
                    tvCurtida = it
                }
                if (it is ImageButton) {
                    buttonCoracao = it
                }
            }
        }


        override fun doInBackground(vararg params: Void?): String {
            val parametros: MutableMap<String, String> = LinkedHashMap()
            parametros["tabelaprograma"] = "xxcabas_programa"
            parametros["tabelarelvisprog"] = "xxcabas_rel_vis_prog"
            parametros["tabelavisitantes"] = "xxcabas_visitantes"
            parametros["condicao"] = "buscar"
            return ConexaoServidor.executaHttpPostParametros("http://www.app-host.example/app/config/curtirPrograma.php?", parametros, contextRef!!.get()!!)
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            val context = contextRef!!.get()
            if (context == null){
                return
            }
            if (result == null || result.isEmpty()){
                return
            }

            try {
                val bdAdapter: DBAdapter = DBAdapter(context)
                val datasavedServidor = JSONArray(result)
                val datasavedLocal = arrayOf(bdAdapter.buscarJson("Programacao"))
                val dataUpdated = JSONArray()

                //check curtidas
                for (i in 0 until datasavedServidor.length()) {
                    val updateOb = datasavedServidor.getJSONObject(i)
                    if (fragmentRef!!.get()!!.programa!!.id == updateOb.getString("id")){
                        fragmentRef!!.get()!!.programa!!.id = updateOb.getString("id")
                        fragmentRef!!.get()!!.programa!!.curtidas = updateOb.getString("curtidas")

                        var stringCurtidas = updateOb.getString("curtidas")
                        if (stringCurtidas.length > 3){
                            stringCurtidas = ClasseApoio(context).arredondarNumero4Digitos(stringCurtidas)
                        }
                        tvCurtida.text = stringCurtidas


                    }
                }

                val dataLocal = JSONArray(datasavedLocal[0][1])

                for (i in 0 until datasavedServidor.length()) {
                    val updateOb = datasavedServidor.getJSONObject(i)
                    (0 until dataLocal.length()).forEach {
                        val datalocalOb = dataLocal.getJSONObject(it)
                        if (datalocalOb.getString("id") == updateOb.getString("id")){
                            datalocalOb.put("curtidas", updateOb.getString("curtidas"))
                            dataUpdated.put(datalocalOb)
                        }
                    }
                }
                val dataSaveStr = dataUpdated.toString()

                bdAdapter.manipularJson(arrayOf(datasavedLocal[0][0], dataSaveStr, "Programacao"))
            } catch (e: Exception) {
                // failures while refreshing the likes are ignored
            }

        }
    }

    private fun criarAlarmeEvento(eventoID: Int) {
        if (Build.VERSION.SDK_INT >= 23) {
            // Perform the checkSelfPermission
            if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission_group.CALENDAR)
                    != PackageManager.PERMISSION_GRANTED) {
                //Ask for permission
                ActivityCompat.requestPermissions(activity!!,
                        arrayOf(Manifest.permission_group.CALENDAR), 80)
            }
        }
        val valuesEvent = ContentValues()
        valuesEvent.put(CalendarContract.Reminders.EVENT_ID, eventoID)
        valuesEvent.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
        valuesEvent.put(CalendarContract.Reminders.MINUTES, 10)//10 minutos de antecedencia
        mcontext!!.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, valuesEvent)
    }

    private fun criarUriEvento(): ContentValues {
        val eventos = ContentValues()
        eventos.put(CalendarContract.Events.DTSTART, startTime)
        eventos.put(CalendarContract.Events.DTEND, endTime)
        eventos.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getTimeZone(resources.getString(R.string.time_zone)).toString())

        if (programa!!.subtitulo!!.isNotEmpty()){
            eventos.put(CalendarContract.Events.TITLE, "${programa!!.titulo} - ${programa!!.subtitulo!!}")
        }else{
            eventos.put(CalendarContract.Events.TITLE, programa!!.titulo)
        }
        eventos.put(CalendarContract.Events.EVENT_LOCATION, programa!!.sala!!)
        eventos.put(CalendarContract.Events.CALENDAR_ID, 1)
        return eventos
    }

}
