package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.PopupWindow
import android.widget.RelativeLayout
import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Programa
import br.com.bratevan.xxcabas.model.DBAdapter
import br.com.bratevan.xxcabas.model.MeuSingleton
import com.github.chrisbanes.photoview.PhotoView
import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.Picasso
import java.util.ArrayList

class ProgramaDetalhes_Fragment : Fragment(), View.OnClickListener {

    lateinit var rootView: View
    private var datasource: DBAdapter? = null

    private var strImgSalaBd: String? = null

    private var listSubPalestras: ArrayList<Programa>? = null
    private var listSubPalestrasSimples: ArrayList<Programa>? = null

    // Popups
    private var mPopupWindowPales: PopupWindow? = null
    private var mPopupWindowPerg: PopupWindow? = null
    private var mPopupWindowMapaSala: PopupWindow? = null

    var mcontext: Context? = null

    var programa: Programa? = null
    private var temSubpalestra: Boolean = false
    private var estaNaSubpalestra: Boolean = false

    override fun onClick(v: View?) {

        if (v == rootView.findViewById(R.id.btlembrar) as ImageButton) {
            val xmarcada = v!!.isSelected
            datasource!!.clicouAtividadeFavoritar(programa!!.id!!)
            v.isSelected = datasource!!.atividadeEhFavorita(programa!!.id!!)

            var encontrouMarcacaoSub = false
            if (listSubPalestrasSimples != null) {
                for (palestra in listSubPalestrasSimples!!) {
                    if (datasource!!.atividadeEhFavorita(palestra.id!!)) {
                        encontrouMarcacaoSub = true
                    }
                }

                if (encontrouMarcacaoSub && temSubpalestra) {
                    if (!datasource!!.atividadeEhFavorita(listSubPalestras!![listSubPalestras!!.size - 1].id!!)) {
                        datasource!!.clicouAtividadeFavoritar(listSubPalestras!![listSubPalestras!!.size - 1].id!!)
                    }
                } else if (temSubpalestra && !encontrouMarcacaoSub && xmarcada) {
                    datasource!!.clicouAtividadeFavoritar(listSubPalestras!![listSubPalestras!!.size - 1].id!!)
                }
            }

            if (!v.isSelected) {
                //Remover evento
                criarOuRemoverEventoCalendario("remover evento")
            } else {
                //Adicionar evento
                criarOuRemoverEventoCalendario("adicionar evento")
            }
        }
        if (v == view!!.findViewById(R.id.btperguntar) as ImageButton) {
            val bundle = Bundle()
            bundle.putParcelable("programa", programa!!)
            val fragment2 = Perguntas_Fragment()
            fragment2.arguments = bundle
            val transaction = activity!!.supportFragmentManager.beginTransaction()
            transaction.replace(R.id.frame_container, fragment2)
            transaction.addToBackStack(null)
            transaction.commit()
        }
        if (v == view!!.findViewById(R.id.btnotas) as ImageButton) {
            val bundle = Bundle()
            bundle.putParcelable("prg", programa)
            val fragment = Notas_fragment()
            fragment.arguments = bundle
            val transaction = activity!!.supportFragmentManager.beginTransaction()
            transaction.replace(R.id.frame_container, fragment)
            transaction.addToBackStack(null)
            transaction.commit()
        }
        if (v == view!!.findViewById(R.id.btmapa) as ImageButton) {
            popupMapaSala()
        }

    }

    private fun popupMapaSala() {

        val view: View? = View.inflate(mcontext!!, R.layout.programadetalhes_popupmapa, null)

        mPopupWindowMapaSala = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        mPopupWindowMapaSala!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#B32e3951")))
        mPopupWindowMapaSala!!.showAtLocation(rootView.findViewById(R.id.layoutmaster) as RelativeLayout, Gravity.CENTER, 0, 0)

        if (Build.VERSION.SDK_INT >= 21) {
            mPopupWindowMapaSala!!.setElevation(5.0f)
        }

        /* escurece o fundo atrás do popup */

        val container: View?
        if (Build.VERSION.SDK_INT > 22) {
            container = mPopupWindowMapaSala!!.getContentView().getParent().getParent() as View
        } else {
            container = mPopupWindowMapaSala!!.getContentView().getParent() as View
        }
        val wm = mcontext!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // add flag
        val p = container.getLayoutParams() as WindowManager.LayoutParams
        p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        p.dimAmount = 0.3f
        wm.updateViewLayout(container, p)

        val buttonClose = view!!.findViewById(R.id.btnXmapa) as Button
        buttonClose.setOnClickListener(View.OnClickListener { mPopupWindowMapaSala!!.dismiss(); mPopupWindowMapaSala = null })

        val photoView = view.findViewById(R.id.photo_view) as PhotoView
        Picasso.get().load(strImgSalaBd).into(photoView)
    }

    override fun onResume() {
        super.onResume()

        val NOMETELA: String
        if (estaNaSubpalestra) {
            NOMETELA = mcontext!!.resources
                .getString(R.string.Programação) + ": " + programa!!.titulo + " - " + programa!!.subtitulo!!
        } else {
            NOMETELA = mcontext!!.resources.getString(R.string.Programação) + ": " + programa!!.titulo
        }
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(mcontext!!)
        /* Indica ao Firebase o nome da tela */
        mFirebaseAnalytics.setCurrentScreen(
            activity as AtividadePrincipal, NOMETELA,
            "atividadeprincipal"
        )
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        menu!!.clear()
    }

    fun clicouBotaoVoltar(): Boolean {
        MeuSingleton.instance.chamouActionSend = false
        if (mPopupWindowPales != null && mPopupWindowPales!!.isShowing) {
            mPopupWindowPales!!.dismiss()
            mPopupWindowPales = null
            return false
        }

        if (mPopupWindowPerg != null && mPopupWindowPerg!!.isShowing) {
            mPopupWindowPerg!!.dismiss()
            mPopupWindowPerg = null
            return false
        } else {
            return true
        }
    }
}
