package br.com.bratevan.xxcabas.ui

import android.app.AlertDialog
import android.content.Context
import android.os.AsyncTask
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Programa
import br.com.bratevan.xxcabas.interfaces.AlertDialogSimples
import br.com.bratevan.xxcabas.model.ConexaoServidor
import br.com.bratevan.xxcabas.model.DBAdapter

import dmax.dialog.SpotsDialog

import java.lang.ref.WeakReference

class ProgramaDetalhes_Fragment : Fragment(), View.OnClickListener {
    var mcontext: Context? = null
    var programa: Programa? = null
    private var viewAvaliacao: ConstraintLayout? = null
    var listaBtStars: ArrayList<ImageButton>? = null
    private var customViewPerguntar: View? = null

    // classe que implementa o textwatcher
    private inner class GenericTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        // habilita o botão de enviar a pergunta quando há texto
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val v: Button = customViewPerguntar!!.findViewById<Button>(R.id.btEnviarPergunta2)
            v.isEnabled = s.isNotEmpty()
        }

        override fun afterTextChanged(s: Editable) {

        }
    }

    // tarefa assíncrona que envia (ou busca, quando a avaliação é 0) a avaliação no servidor
    class TarefaBdAvaliacao(
        fragment: ProgramaDetalhes_Fragment,
        programa: Programa,
        avaliacao: Int
    ) : AsyncTask<Void, Void, String>() {
        private var mDialog: AlertDialog? = null
        private val programaRef: WeakReference<Programa>
        private val avaliacaoRef: WeakReference<Int>
        private val fragmentRef: WeakReference<ProgramaDetalhes_Fragment>
        override fun onPreExecute() {
            super.onPreExecute()
            val mcontext = fragmentRef.get()!!.mcontext
            if (mcontext != null) {
                val msg: String = mcontext.resources.getString(R.string.Enviando___)
                mDialog = SpotsDialog(fragmentRef.get()!!.activity, msg, R.style.CustomSpotsDialog)
                mDialog!!.setCanceledOnTouchOutside(false)
                mDialog!!.setCancelable(false)
                mDialog!!.show()
            }
        }

        override fun doInBackground(vararg voids: Void): String {
            val parametros: MutableMap<String, Any?> = LinkedHashMap()
            parametros["avaliacao"] = avaliacaoRef.get()!!
            parametros["tabela"] = "xxcabas_avaliacao_atividades"
            parametros["atividade_id"] = programaRef.get()!!.id!!
            parametros["condicao"] = if (avaliacaoRef.get()!! == 0) "buscar" else "inserir"
            val resul: String = ConexaoServidor.executaHttpPostParametros(
                "http://www.app-servidor.example/app/config/avaliacao_atividades2018.php",
                parametros, fragmentRef.get()!!.mcontext!!
            )
            return resul
        }

        override fun onPostExecute(s: String?) {
            super.onPostExecute(s)
            val mcontext = fragmentRef.get()!!.mcontext
            if (mcontext != null) {
                if (s != null) {
                    when (s) {
                        "Você não está conectado à internet" -> {
                            if (mDialog != null) {
                                mDialog!!.dismiss()
                                mDialog = null
                            }
                            AlertDialogSimples(
                                fragmentRef.get()!!.activity,
                                mcontext.resources.getString(R.string.Semacessoàinternet),
                                mcontext.resources.getString(R.string.Verifiquesuaconexãocomainternet_)
                            )
                            return
                        }
                        "erro" -> {
                            if (mDialog != null) {
                                mDialog!!.dismiss()
                                mDialog = null
                            }
                            AlertDialogSimples(
                                fragmentRef.get()!!.activity,
                                mcontext.resources.getString(R.string.Aviso),
                                mcontext.resources.getString(R.string.Falhanaconexãocomoservidor_Tentenovamente_)
                            )
                            return
                        }
                    }
                }
                if (mDialog != null) {
                    mDialog!!.dismiss()
                    mDialog = null
                }
                fragmentRef.get()!!.viewAvaliacao!!.findViewById<TextView>(R.id.tvnumeroavaliacao).text =
                    s!!
                fragmentRef.get()!!.viewAvaliacao!!.findViewById<TextView>(R.id.tvnumeroavaliacao).visibility =
                    View.VISIBLE
                fragmentRef.get()!!.viewAvaliacao!!.findViewById<TextView>(R.id.tvmedia).visibility =
                    View.VISIBLE
                val dbHelper = DBAdapter(mcontext)
                if (avaliacaoRef.get() != null && avaliacaoRef.get() == 0) {
                    val avaliacao = dbHelper.buscarAtividadeAvaliada(programaRef.get()!!.id!!)
                    for (i in fragmentRef.get()!!.listaBtStars!!) {
                        i.isSelected = true
                        if (i.tag == avaliacao!!.toInt()) {
                            break
                        }
                    }
                } else {
                    dbHelper.inserirAtividadeAvaliada(
                        programaRef.get()!!.id!!,
                        avaliacaoRef.get().toString()
                    )
                    Toast.makeText(
                        mcontext, mcontext.resources
                            .getString(R.string.Avaliaçãoenviada), Toast.LENGTH_LONG
                    ).show()
                }
            }
        }

        init {
            fragmentRef = WeakReference(fragment)
            programaRef = WeakReference(programa)
            avaliacaoRef = WeakReference(avaliacao)
        }
    }
}
