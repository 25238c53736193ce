package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.AsyncTask
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Programa
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.interfaces.FormatarConstantesIdioma
import br.com.bratevan.xxcabas.model.ConexaoInternet
import br.com.bratevan.xxcabas.model.DBAdapter

class ProgramaDetalhes_Fragment : Fragment(), View.OnClickListener {

    internal var programa: Programa? = null
    private var datasource: DBAdapter? = null

    internal var mcontext: Context? = null

    private var linearLayoutVertical: LinearLayout? = null

    class AdicionaisCurtir {
        var condicao: String? = null
        var idatividade: String? = null
        var idusuario: String? = null
    }

    private fun setViewInformacoes() {

        val viewInfos = (View.inflate(mcontext!!,
                R.layout.programadetalhes_informacoes, null) as ConstraintLayout)
        linearLayoutVertical!!.addView(viewInfos)

        val tvAtividade = viewInfos.findViewById<TextView>(R.id.tvAtividade)
        tvAtividade.text = programa!!.tipoatividade!!.toUpperCase()

        val tvTitulo = viewInfos.findViewById<TextView>(R.id.tvTitulo)
        tvTitulo.text = programa!!.titulo!!

        val tvHorario = viewInfos.findViewById<TextView>(R.id.tvHorario)
        tvHorario.text = programa!!.horario!!.replace(" ", " - ")

        val tvSala = viewInfos.findViewById<TextView>(R.id.tvSala)
        tvSala.text = programa!!.sala!!

        val seCurtaData = FormatarConstantesIdioma(mcontext!!).mesPorExtenso(-1) == ""

        // o formato da data depende do idioma e, fora dele, do dia (ate 10 ou depois)
        val comZeroEsquerda = if (!seCurtaData) (if (Integer.parseInt(programa!!.dia!!) <= 10) 0 else 11) else 11

        val tvData = viewInfos.findViewById<TextView>(R.id.tvData)
        tvData.text = FormatarConstantesIdioma(mcontext!!).dataPorExtenso(
                programa!!.dia!!, comZeroEsquerda)

        /*So ficam visiveis caso a sala esteja definida*/
        val ivSala = viewInfos.findViewById<ImageView>(R.id.ivSala)
        ivSala.visibility = if (programa!!.sala!!.length > 0) View.VISIBLE else View.GONE

        tvSala.visibility = if (programa!!.sala!!.length > 0) View.VISIBLE else View.GONE

        tvAtividade.visibility = if (programa!!.tipoatividade!!.length > 0) View.VISIBLE else View.GONE

        val viewTreeObserver = viewInfos.viewTreeObserver
        viewTreeObserver.addOnGlobalLayoutListener(ViewInformacoesListener(viewInfos))

        val corPrograma = if (programa!!.cor!!.length > 0) programa!!.cor else "#c5c5c5"
        val cor = if (!corPrograma!!.contains("#")) "#" + corPrograma else corPrograma
        viewInfos.findViewById<View>(R.id.viewCor).setBackgroundColor(Color.parseColor(cor))

        var curtidas = programa!!.curtidas!!
        if (curtidas.length > 3)
            curtidas = ClasseApoio(mcontext).arredondarNumero4Digitos(curtidas)

        val tvcoracao = viewInfos.findViewById<TextView>(R.id.tvcoracao)
        tvcoracao.text = curtidas

        val btcoracao = viewInfos.findViewById<ImageButton>(R.id.btcoracao)

        btcoracao.isSelected = datasource!!.atividadeEstaCurtida(programa!!.id!!)

        viewInfos.findViewById<ConstraintLayout>(R.id.layoutBtCoracao).tag = programa!!.id!!
        viewInfos.findViewById<ImageButton>(R.id.btcoracao).tag = programa!!.id!!

        (viewInfos.findViewById<ConstraintLayout>(R.id.layoutBtCoracao)).setOnClickListener(View.OnClickListener {
            if (ConexaoInternet().isOnline(mcontext!!)) {

                if ((viewInfos.findViewById<ConstraintLayout>(R.id.layoutBtCoracao)).isEnabled) {

                    (viewInfos.findViewById<ConstraintLayout>(R.id.layoutBtCoracao)).isEnabled = false

                    val sharedPrefsLogin = mcontext!!.getSharedPreferences("UsuarioInfo",
                            Context.MODE_PRIVATE)

                    val condicao = if (btcoracao.isSelected) "descurtir" else "curtir"
                    val adicionaisCurtir = AdicionaisCurtir()
                    adicionaisCurtir.condicao = condicao
                    adicionaisCurtir.idatividade = programa!!.id!!
                    adicionaisCurtir.idusuario = sharedPrefsLogin.getString("idLogin", "")

                    TarefaManipularBdCurtir(mcontext!!, viewInfos.findViewById<ConstraintLayout>(R.id.layoutBtCoracao),
                            this@ProgramaDetalhes_Fragment)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, adicionaisCurtir)
                }
            } else {
                ConexaoInternet().mostrarAvisoSemInternet(mcontext!!,
                        rootView.findViewById<RelativeLayout>(R.id.layoutmaster))
            }
        })

        TarefaBdAtualizarCurtidasProg(this, mcontext!!,
                viewInfos.findViewById<ConstraintLayout>(R.id.layoutBtCoracao))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

        val drawable = ContextCompat.getDrawable(mcontext!!, R.drawable.borda_arredondada_25) as LayerDrawable
        val shape = drawable.findDrawableByLayerId(R.id.shape) as GradientDrawable
        shape.setColor(Color.parseColor(cor))

        viewInfos.findViewById<TextView>(R.id.tvAtividade).background = drawable

        val horizontalMargin = ClasseApoio(mcontext!!).dipToPixels(8f).toInt() //8 dp PARA PADDING LATERAL
        val verticalMargin = ClasseApoio(mcontext!!).dipToPixels(4f).toInt()//4 dp PARA PADDING VERTICAL
        (viewInfos.findViewById<TextView>(R.id.tvAtividade)).setPadding(horizontalMargin, verticalMargin,
                horizontalMargin, verticalMargin)
    }

}
