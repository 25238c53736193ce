package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Pergunta
import br.com.bratevan.xxcabas.bean.Programa
import br.com.bratevan.xxcabas.model.MeuSingleton

import cn.gavinliu.android.lib.shapedimageview.ShapedImageView
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.Locale

class ProgramaDetalhes_Fragment : Fragment(), View.OnClickListener {

    internal var programa: Programa? = null

    private var viewSemPerguntas: ConstraintLayout? = null
    private var viewComPerguntas: ConstraintLayout? = null
    private var linearLayoutVertical: LinearLayout? = null

    private var listaPerguntas: ArrayList<Pergunta>? = null

    internal var mcontext: Context? = null


    fun setViewComPerguntas() {

        if (linearLayoutVertical!!.indexOfChild(viewSemPerguntas) != -1) {
            linearLayoutVertical!!.removeView(viewSemPerguntas)
        }

        if (linearLayoutVertical!!.indexOfChild(viewComPerguntas) != -1) {
            linearLayoutVertical!!.removeView(viewComPerguntas)
        }

        viewComPerguntas = View.inflate(mcontext!!, R.layout.programadetalhes_comperguntas, null) as ConstraintLayout
        linearLayoutVertical!!.addView(viewComPerguntas, 2)

        val shape = ContextCompat.getDrawable(mcontext!!, R.drawable.borda_arredondada_25) as LayerDrawable

        val shape1 = shape.findDrawableByLayerId(R.id.shape) as GradientDrawable
        shape1.setColor(Color.parseColor("#f15243"))

        val botao = viewComPerguntas!!.findViewById<Button>(R.id.btEnviarPerguntaC)
        botao.background = shape


        viewComPerguntas!!.findViewById<Button>(R.id.btEnviarPerguntaC).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                popupEnviarPergunta()
            }
        })


        viewComPerguntas!!.findViewById<Button>(R.id.btVerTodasEF).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val bundle = Bundle()
                bundle.putParcelable("programa", programa!!)

                val fragment = Perguntas_Fragment()
                fragment.setArguments(bundle)

                val ft =activity!!.supportFragmentManager.beginTransaction()
                ft.replace(R.id.frame_container, fragment)
                ft.addToBackStack(null)
                ft.commit()


            }
        })

        val listaPergunta = ArrayList<Pergunta>()
        listaPergunta.addAll(listaPerguntas!!)

        val perguntaA = listaPergunta.get(0)
        var perguntaB: Pergunta? = null
        if (listaPergunta.size > 1) {
            perguntaB = listaPergunta.get(1)
        }

        listaPergunta.clear()
        listaPergunta.add(perguntaA)
        if (perguntaB != null)
            listaPergunta.add(perguntaB)

        for (pergunta in listaPergunta) {


            var boxdapergunta = View.inflate(mcontext!!, R.layout.boxdapergunta, null) as ConstraintLayout
            val linearLayout = viewComPerguntas!!.findViewById<LinearLayout>(R.id.linearLayout)
            linearLayout.addView(boxdapergunta)


            var corLabel = ""

            for (usuario in MeuSingleton.instance.listaUsuarios) {
                if (usuario.id == pergunta.id_visitante) {
                    corLabel = usuario.corLabel!!
                    break
                }
            }

            val shaped = ContextCompat.getDrawable(mcontext!!, R.drawable.borda_arredondada_azul_50) as LayerDrawable

            val shape = shaped.findDrawableByLayerId(R.id.shape) as GradientDrawable
            shape.setColor(Color.parseColor(corLabel))

            boxdapergunta.findViewById<TextView>(R.id.tvIniciaisNome).background = shaped

            val nome = pergunta.nomeUsuario!!.trim().toString().split(" ")
            var nomeLabel = ""
            if (nome.size > 1) {
                nomeLabel = nome[0].first().toString() + nome[nome.lastIndex].first().toString()
            } else {
                nomeLabel = nome[0].first().toString()

            }

            boxdapergunta.findViewById<TextView>(R.id.tvIniciaisNome).setText(nomeLabel)

            if (pergunta.fotoUsuario!!.length > 0) {
                boxdapergunta.findViewById<ShapedImageView>(R.id.ivfoto).setVisibility(View.VISIBLE)


                Picasso.get().load(pergunta.fotoUsuario).memoryPolicy(MemoryPolicy.NO_CACHE).into(boxdapergunta.findViewById<ShapedImageView>(R.id.ivfoto));
            } else {
                boxdapergunta.findViewById<ShapedImageView>(R.id.ivfoto).setVisibility(View.INVISIBLE)

            }
            boxdapergunta.findViewById<TextView>(R.id.tvpergunta).text = pergunta.pergunta!!
            boxdapergunta.findViewById<TextView>(R.id.tvnome).text = pergunta.nomeUsuario


            val textoSource = "yyyy-MM-dd HH:mm:ss"
            val idiomasel = Locale.getDefault()
            val lingua = idiomasel.language

            val textoAlvo = if (lingua.contains("pt")) "dd/MM/yyyy HH:mm" else "MM/dd/yyyy HH:mm"

            val destinationFormat = SimpleDateFormat(textoSource, Locale.getDefault())
            val format = SimpleDateFormat(textoAlvo, Locale.getDefault())
            val date = destinationFormat.parse(pergunta.data)
            boxdapergunta.findViewById<TextView>(R.id.tvdata).text = format.format(date)

        }
    }


    private fun setViewBriefing() {
        val view = View.inflate(mcontext!!, R.layout.programadetalhes_briefing, null) as ConstraintLayout
        linearLayoutVertical!!.addView(view)

        if (programa!!.briefing!!.contains("<p>")) {
            view.findViewById<TextView>(R.id.tvBriefing).visibility = View.GONE

            view.findViewById<LinearLayout>(R.id.layoutwebbriefing).visibility = View.VISIBLE
            // Consume long presses on the briefing page
            view.findViewById<WebView>(R.id.wbBriefing).setOnLongClickListener(View.OnLongClickListener { true })
            view.findViewById<WebView>(R.id.wbBriefing).isLongClickable = false

            view.findViewById<WebView>(R.id.wbBriefing).loadDataWithBaseURL(null, "<header><meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0'></header>" +
                    "<link rel=\"stylesheet\" href=\"http://www.stylehost.example/app/estilo.css\" type=\"text/css\"/>" + programa!!.briefing!!, "text/html", "utf-8", null)

        } else {
            view.findViewById<TextView>(R.id.tvBriefing).visibility = View.VISIBLE

            view.findViewById<LinearLayout>(R.id.layoutwebbriefing).visibility = View.GONE

            view.findViewById<TextView>(R.id.tvBriefing).text = programa!!.briefing
        }
    }


}
