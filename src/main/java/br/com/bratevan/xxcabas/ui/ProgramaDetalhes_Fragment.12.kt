package br.com.bratevan.xxcabas.ui

import android.app.AlertDialog
import android.content.Context
import android.os.AsyncTask
import android.support.v4.app.Fragment
import android.view.View
import android.widget.PopupWindow
import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Pergunta
import br.com.bratevan.xxcabas.bean.Programa
import br.com.bratevan.xxcabas.interfaces.AlertDialogSimples
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.model.ConexaoServidor
import br.com.bratevan.xxcabas.model.DBAdapter
import dmax.dialog.SpotsDialog
import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONObject

/*FRAGMENTO DA TELA DE DETALHES QUE APRESENTA CARD COM DESCRIÇÃO E PERGUNTAS COM ESPAÇO PARA ENVIO DE NOVAS PERGUNTAS*/
class ProgramaDetalhes_Fragment : Fragment(), View.OnClickListener {

    private var listaPerguntas: ArrayList<Pergunta>? = null
    var programa: Programa? = null
    private var mPopupWindowPerg: PopupWindow? = null // layout de envio de pergunta
    private var datasource: DBAdapter? = null
    var mcontext: Context?=null



    /*Tarefa que envia uma nova pergunta ou carrega as perguntas postadas no app para uma determinada atividade*/
    class TarefaBdPerguntas(fragment: ProgramaDetalhes_Fragment, programa: Programa, pergunta: String): AsyncTask<Void, Void, String>(){

        private var mDialog: AlertDialog?=null
        private val fragmentRef = WeakReference(fragment)
        private val programaRef = WeakReference(programa)
        private val perguntaRef = WeakReference(pergunta)

        override fun onPreExecute() {
            super.onPreExecute()
            if(fragmentRef.get()!!.mcontext!=null){
                val msg= if(perguntaRef.get()!!.length>0){
                    fragmentRef.get()!!.mcontext!!.resources.getString(R.string.Enviando___)
                }else{
                    fragmentRef.get()!!.mcontext!!.resources.getString(R.string.Carregando___)
                }

                mDialog = SpotsDialog(fragmentRef.get()!!.activity, msg, R.style.CustomSpotsDialog)
                mDialog!!.setCanceledOnTouchOutside(false)
                mDialog!!.setCancelable(false)
                mDialog!!.show()
            }
        }

        override fun doInBackground(vararg params: Void?): String {
            val map: MutableMap<String, String> = LinkedHashMap()
            map["atividade_id"] = programaRef.get()!!.id!!
            map["tabelaperguntas"] = "xxcabas_perguntas"
            map["tabelavisitantes"] = "xxcabas_visitantes"
            if(perguntaRef.get()!!.isNotEmpty()){
                val usuario = fragmentRef.get()!!.datasource!!.buscarUsuario(ClasseApoio(fragmentRef.get()!!.mcontext).idDeLogin())
                map["condicao"] = "inserir"
                map["usuario_id"] = usuario!!.id!! //id do usuário de login
                map["pergunta"] = perguntaRef.get()!!
            }else{
                map["condicao"] = "buscar"
            }
            return ConexaoServidor.executaHttpPostParametros("http://www.eventos.example/app/config/perguntas2018.php",map, fragmentRef.get()!!.mcontext!!)
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)

            if(fragmentRef.get()!!.mcontext!=null){
                when(result){
                    "erro" -> /*FALHA NA CONEXÃO COM O SERVIDOR (TENTE NOVAMENTE)*/{
                        if(mDialog!=null){
                            mDialog!!.dismiss()
                            mDialog = null
                        }
                       AlertDialogSimples(fragmentRef.get()!!.activity , fragmentRef.get()!!.mcontext!!.resources.getString(R.string.Aviso), fragmentRef.get()!!.mcontext!!.resources.getString(R.string.Falhanaconexãocomoservidor_Tentenovamente_))
                    }
                    "Você não está conectado à internet" -> /*FALHA NO ACESSO À INTERNET (VERIQUE SUA CONEXÃO)*/{
                        if(mDialog!=null){
                            mDialog!!.dismiss()
                            mDialog = null
                        }
                       AlertDialogSimples(fragmentRef.get()!!.activity, fragmentRef.get()!!.mcontext!!.resources.getString(R.string.Semacessoàinternet), fragmentRef.get()!!.mcontext!!.resources.getString(R.string.Verifiquesuaconexãocomainternet_))
                    }
                    "pergunta enviada" -> {
                        fragmentRef.get()!!.mPopupWindowPerg!!.dismiss()
                        if (mDialog!=null){
                            mDialog!!.dismiss()
                            mDialog = null
                        }
                        TarefaBdPerguntas(fragmentRef.get()!!, fragmentRef.get()!!.programa!!,"").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)//busca as perguntas novamente
                    }
                    else -> {
                        fragmentRef.get()!!.listaPerguntas = arrayListOf()
                        try {
                            val json_data = JSONArray(result)
                            var i = 0
                            while (i < json_data.length()) {
                                val jsonObject: JSONObject = json_data.getJSONObject(i)
                                val pergunta = Pergunta()
                                pergunta.setPergunta(jsonObject.getString("pergunta"))
                                pergunta.setNomeUsuario(jsonObject.getString("nome"))
                                pergunta.setFotoUsuario(jsonObject.getString("foto"))
                                pergunta.setId_atividade(jsonObject.getString("atividade_id"))
                                pergunta.setData(jsonObject.getString("horario"))
                                pergunta.status = jsonObject.getString("status")
                                pergunta.setId_visitante(jsonObject.getString("usuario_id"))

                                fragmentRef.get()!!.listaPerguntas!!.add(pergunta)
                                i++
                            }

                        } catch (e: Exception) {
                        }

                        if (mDialog!=null){
                            mDialog!!.dismiss()
                            mDialog = null
                        }
                        // ordena as perguntas pelo horário
                        fragmentRef.get()!!.listaPerguntas!!.sortWith(Comparator { p1, p2 -> p1.data.compareTo(p2.data) })
                        if(fragmentRef.get()!!.listaPerguntas!!.isEmpty()){
                            fragmentRef.get()!!.setViewSemPerguntas()

                        }else{
                            fragmentRef.get()!!.setViewComPerguntas()
                        }
                    }
                }
            }
        }
    }
}
