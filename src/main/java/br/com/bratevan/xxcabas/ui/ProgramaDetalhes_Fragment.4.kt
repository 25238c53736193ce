package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.view.View
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Programa
import br.com.bratevan.xxcabas.interfaces.FormatarConstantesIdioma
import br.com.bratevan.xxcabas.interfaces.ListViewCustom
import br.com.bratevan.xxcabas.model.ConexaoInternet
import br.com.bratevan.xxcabas.model.ProgramaAdapter
import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone

class ProgramaDetalhes_Fragment : Fragment(), View.OnClickListener {
    internal var mcontext: Context? = null
    internal lateinit var rootView: View
    internal var programa: Programa? = null
    private var linearLayoutVertical: LinearLayout? = null
    private var listSubPalestrasSimples: ArrayList<Programa>? = null
    private var temSubpalestra: Boolean = false
    private var estaNaSubpalestra: Boolean = false
    private var listaPalesProgramaTab: ArrayList<Programa>? = null

    private fun setarTela() {

        linearLayoutVertical!!.removeAllViews()  //retira itens desnecessários
        if (!estaNaSubpalestra) {
            // >>> informações: principais >> subativ? (DESTINO)
            setViewInformacoes()
        } else {
            // >>> informações: subativ >> nada (DESTINO)
            setViewInformacoesSubatividades()
        }

        //verifica se a atividade já aconteceu para exibir o botão de avaliação
        val horDate = Calendar.getInstance(TimeZone.getDefault())
        val diaInt = Integer.parseInt(programa!!.dia!!)
        val minute: Int
        val hour: Int
        if (estaNaSubpalestra) {
            hour = Integer.parseInt(programa!!.subhorario!!.substring(0, 2))
            minute = Integer.parseInt(programa!!.subhorario!!.substring(3, 5))
        } else {
            hour = Integer.parseInt(programa!!.horario!!.substring(0, 2))
            minute = Integer.parseInt(programa!!.horario!!.substring(3, 5))
        }
        val month = Integer.parseInt(programa!!.mesAno!!.substring(0, 2))
        val progDate = Calendar.getInstance(TimeZone.getDefault())
        progDate.set(Calendar.HOUR_OF_DAY, hour)
        progDate.set(Calendar.MINUTE, minute - 1)
        progDate.set(Calendar.YEAR, 2018)
        progDate.set(Calendar.MONTH, month - 1)
        progDate.set(Calendar.DAY_OF_MONTH, diaInt)

        val dataAgora = horDate.time

        if (dataAgora.after(progDate.time) && programa!!.subhorario!!.isEmpty()) {  //trata avaliaçoes da atividade em si
            // avaliar e baixar certificado
            if (programa!!.pergunta!!.isNotEmpty()) { //se tem campo pergunta, exibe icone e busca no BD
                (if (!ConexaoInternet().isOnline(mcontext!!)) {
                    ConexaoInternet().mostrarAvisoSemInternet(mcontext!!, rootView.findViewById<View>(R.id.layoutmaster) as RelativeLayout)
                } else {
                    (rootView.findViewById<View>(R.id.btperguntar) as ImageButton).visibility = View.VISIBLE
                    TarefaBdPerguntas(programa!!, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                })
            } else {
                (rootView.findViewById<View>(R.id.btperguntar) as ImageButton).visibility = View.GONE
            }
            setViewAvaliacao()
        } else if (dataAgora.after(progDate.time) && programa!!.subhorario!!.isNotEmpty() && estaNaSubpalestra) { //trata avaliaçoes da sub-atividade em si
            if (programa!!.pergunta!!.isNotEmpty()) { //se tem campo pergunta, busca no BD
                (if (!ConexaoInternet().isOnline(mcontext!!)) {
                    ConexaoInternet().mostrarAvisoSemInternet(mcontext!!, rootView.findViewById<View>(R.id.layoutmaster) as RelativeLayout)
                } else {
                    TarefaBdPerguntas(programa!!, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                })
            }
            setViewAvaliacao()
        }
        if (!listaPalesProgramaTab!!.isEmpty()) {
            setViewPalestrantes()
        }
        if (temSubpalestra && !estaNaSubpalestra) {  //trata sub-atividades das palestras
            val layout_principal_atividades = View.inflate(mcontext!!, R.layout.programadetalhes_subpalestras, null)
            linearLayoutVertical!!.addView(layout_principal_atividades)
            listSubPalestrasSimples!!.sortWith(Comparator { p1, p2 -> p1.subhorario!!.compareTo(p2.subhorario!!) })
            val subAtvAdaptador = ProgramaAdapter(mcontext!!, listSubPalestrasSimples!!, true, false, false)
            (layout_principal_atividades.findViewById<View>(R.id.listviewSubAtv) as ListViewCustom).adapter = subAtvAdaptador
            (layout_principal_atividades.findViewById<View>(R.id.listviewSubAtv) as ListViewCustom).isFocusable = false
            (layout_principal_atividades.findViewById<View>(R.id.listviewSubAtv) as ListViewCustom).onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id1: Long) {

                    val args = Bundle()
                    args.putParcelable("prg", listSubPalestrasSimples!![position])
                    args.putBoolean("subativ", true)
                    val fragment = ProgramaDetalhes_Fragment()
                    fragment.arguments = args
                    val fragmentManager = activity!!.supportFragmentManager
                    val transaction = fragmentManager.beginTransaction()
                    transaction.replace(R.id.frame_container, fragment)
                    transaction.addToBackStack(null)
                    transaction.commit()
                }
            }
        }
        if (programa!!.briefing!!.isNotEmpty()) {
            setViewBriefing()
        }
    }

    private fun setViewInformacoesSubatividades() {
        val atividades_informacoes_01: ConstraintLayout
        atividades_informacoes_01 = View.inflate(mcontext!!, R.layout.programadetalhes_informacoes_subativ, null) as ConstraintLayout

        linearLayoutVertical!!.addView(atividades_informacoes_01)  //cabeçalho da program atividade, dados fixos

        val atividades_informacoes_02 = atividades_informacoes_01

        (atividades_informacoes_02.findViewById<View>(R.id.tvtituloprincipal) as TextView).text = programa!!.titulo      //titulo
        (atividades_informacoes_02.findViewById<View>(R.id.tvTituloSub) as TextView).text = programa!!.subtitulo!!  //tema/tipo
        (atividades_informacoes_02.findViewById<View>(R.id.tvHorarioSub) as TextView).text = programa!!.subhorario!!.replace(" ", " - ")  //horario
        (atividades_informacoes_02.findViewById<View>(R.id.tvSalaSub) as TextView).text = programa!!.sala!!  //sala
        val procvar = if (FormatarConstantesIdioma(mcontext!!).mesPorExtenso(-1) == "") 11 else if (Integer.parseInt(programa!!.dia!!) <= 10) 0 else 11

        (atividades_informacoes_02.findViewById<View>(R.id.tvDataSub) as TextView).text = FormatarConstantesIdioma(mcontext!!).dataPorExtenso(programa!!.dia!!, procvar)    //data por extenso
        (atividades_informacoes_02.findViewById<View>(R.id.ivSalaSub) as ImageView).visibility = if (programa!!.sala!!.isNotEmpty()) View.VISIBLE else View.GONE //icone sala
        (atividades_informacoes_02.findViewById<View>(R.id.tvSalaSub) as TextView).visibility = if (programa!!.sala!!.isNotEmpty()) View.VISIBLE else View.GONE //sala
        val atvCor = if (programa!!.cor!!.isNotEmpty()) programa!!.cor!! else "#c5c5c5"
        val atvCor2 = if (atvCor.contains("#")) atvCor else "#$atvCor"
        atividades_informacoes_02.findViewById<View>(R.id.viewCorSub).setBackgroundColor(Color.parseColor(atvCor2))  //background cor
    }

}
