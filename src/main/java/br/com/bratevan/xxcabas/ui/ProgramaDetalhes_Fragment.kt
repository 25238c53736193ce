package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import br.com.bratevan.xxcabas.bean.Pergunta
import br.com.bratevan.xxcabas.bean.Programa
import br.com.bratevan.xxcabas.model.DBAdapter
import java.util.ArrayList

class ProgramaDetalhes_Fragment : Fragment(), View.OnClickListener {
    lateinit private var rootView: View
    lateinit var aP: AtividadePrincipal
    private var datasource: DBAdapter? = null
    private var viewSemPerguntas: ConstraintLayout? = null
    private var viewComPerguntas: ConstraintLayout? = null
    private var linearLayoutVertical: LinearLayout? = null
    var listaPerguntas: ArrayList<Pergunta>? = null
    private var listaBtStars: ArrayList<ImageButton>? = null
    private var customViewPerguntar: View? = null
    private var programa: Programa? = null
    var listSubPalestras: ArrayList<Programa>? = null
    private var listaPalesProgramaTab: ArrayList<Programa>? = null
    private var listSubPalestrasSimples: ArrayList<Programa>? = null
    private var strImgSalaBd: String? = null
    var temSubpalestra = false
    var estaNaSubpalestra = false
    private var mcontext: Context? = null
    private var viewAvaliacao: ConstraintLayout? = null
    private var mPopupWindowPerg: PopupWindow? = null
    private var mPopupWindowPales: PopupWindow? = null
    private var mPopupWindowMapaSala: PopupWindow? = null
    private var acaoCalendarioRequerida: String? = null
    private var startTime: Long = 0
    private var endTime: Long = 0
}
