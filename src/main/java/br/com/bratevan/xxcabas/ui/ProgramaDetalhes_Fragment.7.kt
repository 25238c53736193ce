package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.model.LineEditText

class ProgramaDetalhes_Fragment : Fragment(), View.OnClickListener {

    internal var mcontext: Context? = null

    private var linearLayoutVertical: LinearLayout? = null
    private var viewSemPerguntas: ConstraintLayout? = null

    private var customViewPerguntar: View? = null
    private var mPopupWindowPerg: PopupWindow? = null

    private lateinit var rootView: View


    fun setViewSemPerguntas() {
        viewSemPerguntas = View.inflate(mcontext!!, R.layout.programadetalhes_semperguntas, null) as ConstraintLayout
        linearLayoutVertical!!.addView(viewSemPerguntas, 2)



        /*************** BOTÃO REDONDO COLORIDO ***************/

        val drawable: LayerDrawable = ContextCompat.getDrawable(mcontext!!, R.drawable.borda_arredondada_25) as LayerDrawable
        val shape: GradientDrawable = drawable.findDrawableByLayerId(R.id.shape) as GradientDrawable
        shape.setColor(Color.parseColor("#f15243"))

        val btEnviarPergunta = viewSemPerguntas!!.findViewById<Button>(R.id.btEnviarPergunta)
        btEnviarPergunta.background = drawable


        viewSemPerguntas!!.findViewById<Button>(R.id.btEnviarPergunta).setOnClickListener(object:View.OnClickListener{
            override fun onClick(view:View){
                popupEnviarPergunta()
            }
        })


    } //END setViewSemPerguntas




    private fun popupEnviarPergunta() {




        customViewPerguntar = View.inflate(mcontext!!, R.layout.programadetalhes_popupfazerpergunta, null)

        mPopupWindowPerg = android.widget.PopupWindow(customViewPerguntar, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        mPopupWindowPerg!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#B3000000"))) //preto 70%
        mPopupWindowPerg!!.showAtLocation(rootView.findViewById<RelativeLayout>(R.id.layoutmaster), Gravity.CENTER, 0, 0)



        //ESMAECENDO A TELA DE FUNDO
        val container: View
        if (Build.VERSION.SDK_INT > 22) {
            container = mPopupWindowPerg!!.contentView.parent.parent as View
        } else {
            container = mPopupWindowPerg!!.contentView.parent as View
        }
        val wm = mcontext!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val p = container.layoutParams as WindowManager.LayoutParams
        p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        p.dimAmount = 0.3f
        wm.updateViewLayout(container, p)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPopupWindowPerg!!.elevation = 5.0f
        }

        ///POR CIMA DA SOMBRA PRETA

        val etPergunta = customViewPerguntar!!.findViewById<LineEditText>(R.id.etPergunta)
        etPergunta.addTextChangedListener(GenericTextWatcher())

        customViewPerguntar!!.findViewById<Button>(R.id.btX).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mPopupWindowPerg!!.dismiss()
                mPopupWindowPerg = null

            }
        })

        customViewPerguntar!!.findViewById<Button>(R.id.btEnviarPergunta2).setOnClickListener(PopupEnviarPergunta2(etPergunta))


        /********************* AJUSTANDO AS MARGENS *********************/

        val relParams = customViewPerguntar!!.findViewById<RelativeLayout>(R.id.rel1).getLayoutParams() as ConstraintLayout.LayoutParams

        relParams.setMargins(relParams.leftMargin
                , ClasseApoio(mcontext!!).dipToPixels(60f).toInt()
                , relParams.rightMargin
                , ClasseApoio(mcontext!!).dipToPixels(80f).toInt())


        customViewPerguntar!!.findViewById<RelativeLayout>(R.id.rel1).setLayoutParams(relParams)



        //Definir o listener do layout
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {


            override fun onGlobalLayout() {
                val r = Rect()
                //r will be populated with the coordinates of your view that area still visible.
                rootView.getWindowVisibleDisplayFrame(r)

                val screenHeight = rootView.getRootView().getHeight()

                //r.bottom is the position above soft keypad or device button
                //if keypad is shown, the r.bottom is smaller than that before.
                val keypadHeight = screenHeight - r.bottom

                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    // keyboard is opened

                    relParams.setMargins(relParams.leftMargin
                            , 0
                            , relParams.rightMargin
                            , 0)

                    customViewPerguntar!!.findViewById<RelativeLayout>(R.id.rel2).setVisibility(View.GONE)

                } else {

                    // keyboard is closed
                    relParams.setMargins(relParams.leftMargin
                            , ClasseApoio(mcontext!!).dipToPixels(60f).toInt()
                            , relParams.rightMargin
                            , ClasseApoio(mcontext!!).dipToPixels(80f).toInt())

                    customViewPerguntar!!.findViewById<RelativeLayout>(R.id.rel2).setVisibility(View.VISIBLE)

                }


                customViewPerguntar!!.findViewById<RelativeLayout>(R.id.rel1).setLayoutParams(relParams)


            } //end onGlobalLayout
        }) //end ViewTreeObserver
    } //end popupEnviarPergunta


}
