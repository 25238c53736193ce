package br.com.bratevan.xxcabas.ui

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.AsyncTask
import android.os.Build
import android.provider.CalendarContract
import android.support.constraint.ConstraintLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Programa
import br.com.bratevan.xxcabas.interfaces.AlertDialogSimples
import br.com.bratevan.xxcabas.model.ConexaoInternet
import br.com.bratevan.xxcabas.model.DBAdapter
import br.com.bratevan.xxcabas.model.MeuSingleton
import java.util.Calendar
import java.util.TimeZone

class ProgramaDetalhes_Fragment : Fragment(), View.OnClickListener {
    lateinit var rootView: View
    var programa: Programa? = null
    private var viewAvaliacao: ConstraintLayout? = null
    var mcontext: Context? = null
    var listaBtStars: ArrayList<ImageButton>? = null
    private var linearLayoutVertical: LinearLayout? = null
    private var startTime: Long = 0
    private var endTime: Long = 0
    private var acaoCalendarioRequerida: String? = null


    private fun setViewAvaliacao () {
        viewAvaliacao = View.inflate(mcontext!!,R.layout.programadetalhes_avaliacao,null) as ConstraintLayout
        linearLayoutVertical!!.addView(viewAvaliacao)

        /******** Avaliação View  ***********/

        listaBtStars = ArrayList()
        listaBtStars!!.add(viewAvaliacao!!.findViewById<View>(R.id.btStar1) as ImageButton)
        listaBtStars!!.add(viewAvaliacao!!.findViewById<View>(R.id.btStar2) as ImageButton)
        listaBtStars!!.add(viewAvaliacao!!.findViewById<View>(R.id.btStar3) as ImageButton)
        listaBtStars!!.add(viewAvaliacao!!.findViewById<View>(R.id.btStar4) as ImageButton)
        listaBtStars!!.add(viewAvaliacao!!.findViewById<View>(R.id.btStar5) as ImageButton)

        //sinaliza pros botões qual sua posição
        viewAvaliacao!!.findViewById<ImageButton>(R.id.btStar1).tag = 1
        viewAvaliacao!!.findViewById<ImageButton>(R.id.btStar2).tag = 2
        viewAvaliacao!!.findViewById<ImageButton>(R.id.btStar3).tag = 3
        viewAvaliacao!!.findViewById<ImageButton>(R.id.btStar4).tag = 4
        viewAvaliacao!!.findViewById<ImageButton>(R.id.btStar5).tag = 5

        //checa se já foi avaliado anteriormente
        val db = DBAdapter(mcontext!!)
        val atividadeAvaliada = db.buscarAtividadeAvaliada(programa!!.id!!)

        if (atividadeAvaliada != null) {
            if (!ConexaoInternet().isOnline(mcontext!!)) {
                ConexaoInternet().mostrarAvisoSemInternet(mcontext!!,rootView.findViewById(R.id.layoutmaster) as RelativeLayout)
            } else {
                TarefaBdAvaliacao(this,programa!!,0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
        } else { // ainda não foi avaliado
            for (bt in listaBtStars!!) {
                bt.setOnClickListener { onClick(bt) }
            }
        }
    }

    private fun checkPermissions(callbackId: Int, vararg permissionsId: String): Boolean {
        var permissions = true
        for (p in permissionsId) {
            permissions = permissions && ContextCompat.checkSelfPermission(activity!!, p) == PackageManager.PERMISSION_GRANTED
        }
        if (!permissions) {
            requestPermissions(permissionsId, callbackId)
        }
        return permissions
    }

    override fun onRequestPermissionsResult(callbackId: Int, permissions: Array<String>, grantResults: IntArray) {
        when (callbackId) {
            CODIGO_SOLICITACAO_CALENDARIO -> if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                criarOuRemoverEventoCalendario(acaoCalendarioRequerida!!)
            } else {
                AlertDialogSimples(activity,resources.getString(R.string.Alerta),resources.getString(R.string.O_aplicativo_não_tem_permissão_de_acesso_ao_calendario_))
            }
        }
    }

    private fun criarOuRemoverEventoCalendario(acao: String) {
        acaoCalendarioRequerida = acao
        MeuSingleton.instance.chamouActionSend = true
        val permissionsId = arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkPermissions(CODIGO_SOLICITACAO_CALENDARIO, *permissionsId)) {

            /**** Carrega as informações da atividade *****/
            val dia = Integer.parseInt(programa!!.dia!!)
            val horaComeco = Integer.parseInt(programa!!.horario!!.substring(0,2))
            val minutoComeco = Integer.parseInt(programa!!.horario!!.substring(3,5))
            val horaFim = Integer.parseInt(programa!!.horario!!.substring(6,8))
            val minutoFim = Integer.parseInt(programa!!.horario!!.substring(9,11))
            val mes = Integer.parseInt(programa!!.mesAno!!.substring(0,2))
            val calendarioComeco: Calendar = Calendar.getInstance(TimeZone.getDefault())
            calendarioComeco[Calendar.HOUR_OF_DAY] = horaComeco
            calendarioComeco[Calendar.MINUTE] = minutoComeco - 1
            calendarioComeco[Calendar.YEAR] = 2018
            calendarioComeco[Calendar.MONTH] = mes -1
            calendarioComeco[Calendar.DATE] = dia
            val calendarioTermino: Calendar = Calendar.getInstance(TimeZone.getDefault())
            calendarioTermino[Calendar.HOUR_OF_DAY] = horaFim
            calendarioTermino[Calendar.MINUTE] = minutoFim
            calendarioTermino[Calendar.YEAR] = 2018
            calendarioTermino[Calendar.MONTH] = mes -1
            calendarioTermino[Calendar.DATE] = dia
            startTime = calendarioComeco.timeInMillis
            endTime = calendarioTermino.timeInMillis

            if (acao == "adicionar evento") {
                val v = criarUriEvento()
                if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    return
                }
                // Efetua o insert da atividade no CalendarContract.Events.CONTENT_URI
                val eventoID = mcontext!!.contentResolver.insert(CalendarContract.Events.CONTENT_URI, v)!!.lastPathSegment!!.toInt()
                criarAlarmeEvento(eventoID)
                val alerta = AlertDialog.Builder(activity)
                alerta.setTitle(resources.getString(R.string.Atividadesalvanoseucalendário) )
                alerta.setMessage(resources.getString(R.string.Vocêreceberáumalerta10minutosantesdoeventocomeçar_) )
                alerta.setIcon(android.R.drawable.ic_dialog_alert)
                alerta.setCancelable(false)
                var okListener:  DialogInterface.OnClickListener = DialogInterface.OnClickListener { dialog, which ->

                }
                alerta.setNeutralButton("Ok", okListener)
                alerta.create().show()
            } else if (acao == "remover evento") {
                var titulo: String?
                //procura se há algum evento com o mesmo título no calendario
                val projection = arrayOf(CalendarContract.Events._ID, CalendarContract.Events.TITLE )
                val calendar: Cursor = mcontext!!.contentResolver.query(CalendarContract.Events.CONTENT_URI, projection, null, null, null)!!
                val id = calendar.getColumnIndexOrThrow(CalendarContract.Events.TITLE)
                while (calendar.moveToNext()) {
                    if (calendar.getString(id) == programa!!.titulo || calendar.getString(id) == programa!!.titulo + " - " + programa!!.subtitulo!!) {
                        //qmd ha evento iigual
                        // remove o evento do calendario
                        //se o subtitulo enão tiver nada, setar titulo como titulo, senão titulo -  subtitulo
                        titulo = if (programa!!.subtitulo!!.isEmpty()) programa!!.titulo
                        else  programa!!.titulo + " - " + programa!!.subtitulo!!
                        mcontext!!.contentResolver.delete(
                            CalendarContract.Events.CONTENT_URI,
                            CalendarContract.Events.CALENDAR_ID + "=? and " + CalendarContract.Events.TITLE + "=? and " + CalendarContract.Events.EVENT_LOCATION + "=?", arrayOf(1.toString(), titulo, programa!!.sala!!))
                        AlertDialogSimples(activity,resources.getString(R.string.Aviso),resources.getString(R.string.Estaatividadefoiremovidatambémdoseucalendário_))
                        break
                    }
                }
                calendar.close()
            }
        }
    }

    companion object {
        private const val CODIGO_SOLICITACAO_CALENDARIO = 80
    }
}
