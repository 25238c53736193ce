package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.FragsPrograma
import br.com.bratevan.xxcabas.bean.Programa
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.interfaces.ListViewCustom
import br.com.bratevan.xxcabas.interfaces.VerificaDrawable
import br.com.bratevan.xxcabas.model.MeuSingleton
import br.com.bratevan.xxcabas.model.PalestrantesAdapter
import br.com.bratevan.xxcabas.model.ProgramaAdapter
import cn.gavinliu.android.lib.shapedimageview.ShapedImageView
import com.squareup.picasso.Picasso
import java.util.ArrayList

class ProgramaDetalhes_Fragment: Fragment(), View.OnClickListener {
    private var listaPalesProgramaTab: ArrayList<Programa>? = null

    private var mPopupWindowPales: PopupWindow? = null
    private var linearLayoutVertical: LinearLayout? = null

    var mcontext: Context? = null
    var programa: Programa? = null

    private lateinit var rootView: View




    private fun setViewPalestrantes(){
        val layoutPales = View.inflate(mcontext!!, R.layout.programadetalhes_palestrantes, null) as RelativeLayout
        linearLayoutVertical!!.addView(layoutPales)

        val listaPalestrantes = ArrayList<Programa>()

        if(listaPalesProgramaTab!!.size>5){
            for(i in 0..4){
                listaPalestrantes.add(listaPalesProgramaTab!![i])
            }
            layoutPales.findViewById<Button>(R.id.btVerTodosPales).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    val bundle2 = Bundle()
                    bundle2.putParcelableArrayList("pales", listaPalesProgramaTab!!)
                    val verMaisFragment = TabelaVerMais_Fragment()
                    verMaisFragment.arguments = bundle2
                    activity!!.supportFragmentManager.beginTransaction().replace(R.id.frame_container, verMaisFragment).addToBackStack(null).commit()
                }
            })
        }
        else{
            layoutPales.findViewById<Button>(R.id.btVerTodosPales).visibility = View.GONE
            listaPalestrantes.addAll(listaPalesProgramaTab!!)
        }

        val adapterPales = PalestrantesAdapter(mcontext!!, listaPalestrantes, false)
        layoutPales.findViewById<ListViewCustom>(R.id.listViewTabela).adapter = adapterPales

        val fm = activity!!.supportFragmentManager

        layoutPales.findViewById<ListViewCustom>(R.id.listViewTabela).onItemClickListener = object: AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val frags: FragsPrograma = FragsPrograma()
                frags.setNumeroPosicaoFrag(fm.backStackEntryCount.toString())
                frags.setNumeroPosicaoObj(position.toString())

                val listaPilhaFrags: ArrayList<FragsPrograma> = ArrayList()
                if(MeuSingleton.instance.listaFrags != null)
                    listaPilhaFrags.addAll(MeuSingleton.instance.listaFrags)
                listaPilhaFrags.add(frags)
                MeuSingleton.instance.listaFrags = listaPilhaFrags

                popupPalestrante(listaPalestrantes[position])
            }
        }

        // Reopen the speaker popup that was open when this back stack level was left
        if(MeuSingleton.instance.listaFrags!= null){
            val fragsPrograma = MeuSingleton.instance.listaFrags.last()
            if(fragsPrograma.getNumeroPosicaoFrag() == fm.backStackEntryCount.toString()) {
                popupPalestrante(listaPalestrantes[Integer.parseInt(fragsPrograma.getNumeroPosicaoObj()!!)])
                MeuSingleton.instance.listaFrags.remove(fragsPrograma)
            }
            if(MeuSingleton.instance.listaFrags.size == 0) {
                MeuSingleton.instance.listaFrags = null
            }
        }
    }


    private fun popupPalestrante(programaPales: Programa){
        val layout = View.inflate(mcontext!!, R.layout.programadetalhes_popuppalestrante, null)
        // Creation of popup
        mPopupWindowPales = PopupWindow(
            layout,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // Translucent backdrop, popup centered over the master layout
        mPopupWindowPales!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#B32e3951")))
        mPopupWindowPales!!.showAtLocation(
            rootView.findViewById<RelativeLayout>(R.id.layoutmaster),
            Gravity.CENTER,
            0,
            0
        )
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mPopupWindowPales!!.elevation = 5.0F
        }

        // Get a reference for the custom view close button
        val closeButton = layout.findViewById<Button>(R.id.btXpales)

        closeButton.setOnClickListener {
            // Dismiss the popup window
            mPopupWindowPales!!.dismiss()
            mPopupWindowPales = null
        }

        layout.findViewById<TextView>(R.id.tvnomepalestrante).text = programaPales.getNome()!!
        layout.findViewById<TextView>(R.id.tvempresapalestrante).text = programaPales.getEmpresa()!!
        layout.findViewById<TextView>(R.id.tvempresapalestrante).visibility = if(programaPales.getEmpresa()!!.isEmpty()) View.GONE else View.VISIBLE
        layout.findViewById<TextView>(R.id.tvemailpalestrante).text = programaPales.getEmail()!!
        layout.findViewById<TextView>(R.id.tvemailpalestrante).visibility = if(programaPales.getEmail()!!.isEmpty()) View.GONE else View.VISIBLE

        layout.findViewById<TextView>(R.id.tvCv).text = programaPales.getMinicv()
        layout.findViewById<TextView>(R.id.tvCv).visibility = if(programaPales.getMinicv()!!.isEmpty()) View.GONE else View.VISIBLE

        layout.findViewById<ImageButton>(R.id.btEmail).visibility = if(programaPales.getEmail()!!.isEmpty()) View.GONE else View.VISIBLE
        layout.findViewById<ImageButton>(R.id.btEmail).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ClasseApoio(mcontext!!).mandarEmailIntent(programaPales.getEmail()!!)
            }
        })

        if(programaPales.getFoto()!!.isNotEmpty()){
            Picasso.get().load(programaPales.getFoto()).placeholder(VerificaDrawable().getDrawable(mcontext, R.drawable.foto_padrao)).into(layout.findViewById<ShapedImageView>(R.id.ivfotopales))
        }
        else{
            layout.findViewById<ShapedImageView>(R.id.ivfotopales).setImageDrawable(VerificaDrawable().getDrawable(mcontext, R.drawable.foto_padrao))
        }

        val listaPalestras = ArrayList<Programa>()
        val listaPalestrasPalestrante = ArrayList<String>()

        for(programaPalestras in MeuSingleton.instance.listProgramacaoTotal) {
            if (programaPalestras.getSubtitulo()!!.isNotEmpty() && programaPalestras.getSubtitulo() == programaPalestras.getTitulo()) {
                if (programaPales.getNome()!! == programaPalestras.getNome()!!) {
                    if (!listaPalestrasPalestrante.contains(programaPalestras.getId()!!)) {
                        listaPalestras.add(programaPalestras)
                        listaPalestrasPalestrante.add(programaPalestras.getId()!!)
                    }
                }
            } else if (programaPalestras.getSubtitulo()!!.isEmpty()) {
                if (programaPales.getNome()!! == programaPalestras.getNome()!!) {
                    if (!listaPalestrasPalestrante.contains(programaPalestras.getId()!!)) {
                        listaPalestras.add(programaPalestras)
                        listaPalestrasPalestrante.add(programaPalestras.getId()!!)
                    }
                }
            }
        }

        listaPalestras.sortWith(Comparator<Programa> { palestra1, palestra2 -> compareValues(palestra1.getId(), palestra2.getId()) })

        val adapterAtividadesPales = ProgramaAdapter(mcontext!!, listaPalestras, false, deuLike = false, popup = true)

        layout.findViewById<ListViewCustom>(R.id.listviewPales).adapter = adapterAtividadesPales
        layout.findViewById<ListViewCustom>(R.id.listviewPales).isFocusable = false
        layout.findViewById<ListViewCustom>(R.id.listviewPales).onItemClickListener = object: AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                mPopupWindowPales!!.dismiss()
                mPopupWindowPales = null

                val bundleAtividades = Bundle()
                bundleAtividades.putParcelable("prg", listaPalestras[position])

                val atividadeDetalheFragment = ProgramaDetalhes_Fragment()
                atividadeDetalheFragment.arguments = bundleAtividades
                activity!!.supportFragmentManager.beginTransaction().replace(R.id.frame_container, atividadeDetalheFragment).addToBackStack(null).commit()

            }
        }
    }


}
