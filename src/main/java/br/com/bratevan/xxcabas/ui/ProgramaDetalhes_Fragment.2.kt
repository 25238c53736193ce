package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageButton
import android.widget.LinearLayout

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Programa
import br.com.bratevan.xxcabas.model.DBAdapter
import br.com.bratevan.xxcabas.model.MeuSingleton

import nl.psdcompany.duonavigationdrawer.widgets.DuoDrawerToggle

class ProgramaDetalhes_Fragment: Fragment(),View.OnClickListener{

    internal lateinit var programa: Programa
    internal lateinit var rootView: View
    private lateinit var datasource: DBAdapter
    private lateinit var strImgSalaBd: String //imagem da sala para mapa
    private lateinit var linearLayoutVertical: LinearLayout
    private var listaPalesProgramaTab= ArrayList<Programa>()
    private lateinit var aP: AtividadePrincipal
    private var estaNaSubpalestra = false
    private var temSubpalestra = false
    private var listSubPalestras = ArrayList<Programa>()//Usada p/ aparecer as subpalestras e conteudo tb
    private var listSubPalestrasSimples = ArrayList<Programa>()//Usada p/ verificar se tem sub palestra
    var mcontext: Context? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.programadetalhes_fragment, container, false)

        setHasOptionsMenu(true)//Força o onCreateOptionsMenu ser chamado
        mcontext = this.activity!!
        aP = this.activity as AtividadePrincipal
        val drawerToggle: DuoDrawerToggle? = aP.getMDrawerToggle()
        drawerToggle!!.isDrawerIndicatorEnabled = false
        aP.setTitle(mcontext!!.resources.getString(R.string.Programação))
        datasource = DBAdapter(mcontext!!)
        linearLayoutVertical = rootView.findViewById(R.id.linearVertical) as LinearLayout
        if (arguments!!.getBoolean("subativ", false)){//Veio do click de uma subpalestra
            estaNaSubpalestra = true
        }
        if(arguments!!.getParcelable<Programa>("prg")!=null) {
            programa = arguments!!.getParcelable<Programa>("prg")
        }
        //Coleta os palestrantes do mesmo subtitulo (ou do mesmo id) para mostrar em uma lista
        listaPalesProgramaTab = ArrayList()
        var listTemporaria = ArrayList<String>()//Usada para verificar se a palestra jah foi para a listaPalesProgramaTab
        for (p in MeuSingleton.instance.listProgramacaoTotal) {
            if (p.nome.length > 0) {
                if (((p.subtitulo.length > 0) && (p.subtitulo == programa.subtitulo))){
                    //Na subpalestra pega os de subtitulo diferente do titulo; na palestra principal, os de subtitulo igual ao titulo
                    if ((estaNaSubpalestra && p.subtitulo!=p.titulo) && !listTemporaria.contains(p.nome)){
                        listTemporaria.add(p.nome)
                        listaPalesProgramaTab.add(p)
                    }else if (!estaNaSubpalestra && p.subtitulo==p.titulo && !listTemporaria.contains(p.nome)){
                        listTemporaria.add(p.nome)
                        listaPalesProgramaTab.add(p)
                    }
                }else if (p.id==programa.id){//Há programas que não tem subtitulo (Moderador, Presidente,..)
                    listaPalesProgramaTab.add(p)
                }
            }
        }
        if(!listaPalesProgramaTab.isEmpty()){
            //Colocar moderador e presidente no inicio da lista
            listaPalesProgramaTab.sortWith<Programa>(Comparator<Programa> { p1, p2 -> compareValues(p1.idpales, p2.idpales) })
            var listaModerador = ArrayList<Programa>()
            for (p in listaPalesProgramaTab){
                if (p.tipopales=="Moderador"){listaModerador.add(p) }}
            listaModerador.sortWith(Comparator<Programa> { p1, p2 -> compareValues(p1.idpales, p2.idpales) })
            for(pales in listaModerador.reversed()) {//reversed ---> mantem a ordem ao inserir no inicio
                listaPalesProgramaTab.remove(pales)
                listaPalesProgramaTab.add(0,pales)
            }
            var listaPresidente = ArrayList<Programa>()
            for (p in listaPalesProgramaTab){if (p.tipopales=="Presidente") {listaPresidente.add(p) }}
            listaPresidente.sortWith(Comparator<Programa> { p1, p2 -> compareValues(p1.idpales, p2.idpales) })
            for(pales in listaPresidente.reversed()) {//reversed ---> mantem a ordem ao inserir no inicio
                listaPalesProgramaTab.remove(pales)
                listaPalesProgramaTab.add(0,pales)
            }
        }
        //Coleta as Subpalestras para exibição
        if (programa.subtitulo.length > 0){
            listSubPalestras = ArrayList()
            listSubPalestrasSimples = ArrayList()
            listTemporaria = ArrayList<String>()
            for (pro in MeuSingleton.instance.listProgramacaoTotal){
                if ((pro.titulo == programa.titulo) && (pro.horario == programa.horario) && (pro.dia == programa.dia)
                        &&(pro.sala == programa.sala) && !listTemporaria.contains(pro.id)){
                    listSubPalestras.add(pro)
                    listTemporaria.add(pro.id)
                    if (pro.subtitulo!=pro.titulo) {listSubPalestrasSimples.add(pro)}
                }
            }
            if(listSubPalestrasSimples.size>0) {temSubpalestra = true
            }else{temSubpalestra = false}
            //Colocar a palestra principal (subtitulo igual ao titulo) no final da lista
            var pp: Programa? = null
            for (pro in listSubPalestras){if (pro.titulo==pro.subtitulo){pp=pro;break}}
            listSubPalestras.remove(pp!!)
            listSubPalestras.add(pp)
        }
        setarTela()
        //Layout dos botões fica com a altura do botão lembrar
        val onGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val btn = rootView.findViewById(R.id.btlembrar) as ImageButton
                val h = btn.height
                val param = rootView.findViewById(R.id.layoutbotoes) as LinearLayout
                var layoutParams = param.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.height = h
                var params = rootView.findViewById(R.id.layoutbotoes) as LinearLayout
                params.layoutParams = layoutParams
                var v1 = rootView.findViewById(R.id.layoutbotoes) as LinearLayout
                v1.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }
        var vg1 = rootView.findViewById(R.id.layoutbotoes) as LinearLayout
        vg1.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener)
        //Se a palestra tiver subpalestras, exibir os botões somente ao entrar nas mesmas
        if (temSubpalestra && !estaNaSubpalestra){
            var v = rootView.findViewById(R.id.layoutbotoes) as LinearLayout
            v.visibility = View.GONE
        }
        val btn: ImageButton = rootView.findViewById(R.id.btlembrar) as ImageButton
        btn.isSelected = datasource.atividadeEhFavorita(programa.id)
        (rootView.findViewById(R.id.btlembrar) as ImageButton).setOnClickListener(this)
        (rootView.findViewById(R.id.btmapa) as ImageButton).setOnClickListener(this)
        (rootView.findViewById(R.id.btperguntar) as ImageButton).setOnClickListener(this)
        (rootView.findViewById(R.id.btnotas) as ImageButton).setOnClickListener(this)
        //Imagem da sala para o mapa
        strImgSalaBd = ""
        for (cont in MeuSingleton.instance.listConteudo) {
            if (programa.sala == cont.titulo) {
                strImgSalaBd = cont.imagemAd;break
            }
        }
        val imbtn = rootView.findViewById(R.id.btmapa) as ImageButton
        imbtn.visibility = if (strImgSalaBd.length != 0) View.VISIBLE else View.GONE
        return rootView
    }
}
