/*
 * Runs the password-recovery screen, where the user types an email and asks the server to send a
 * new password to it. The activity is its own focus and click listener: closing the keyboard
 * clears the email field's focus, and each focus change re-checks whether the send button is
 * enabled. A click on the button starts TarefaBdVisitanteEnviarEmail, which shows a spinner, posts
 * the email and several string resources to the server, and maps the reply string to an alert
 * dialog. The task holds the activity and context through weak references and calls back into
 * mostrarAlertDialog, where only the tag 4 dialog closes the screen.
 */
package br.com.bratevan.xxcabas.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewTreeObserver
import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.model.ConexaoServidor
import com.google.firebase.analytics.FirebaseAnalytics
import dmax.dialog.SpotsDialog
import kotlinx.android.synthetic.main.atividade_login_recupera_senha.*
import java.lang.ref.WeakReference
import java.util.LinkedHashMap

/**
 * Implementing both listener interfaces lets the activity register itself as the listener for the
 * email field and the send button.
 */
class AtividadeLoginRecuperaSenha : Activity(), View.OnFocusChangeListener, View.OnClickListener {

    /**
     * Set in onCreate and handed to the background task as its context.
     */
    private lateinit var mcontext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.atividade_login_recupera_senha)

        //declara variáveis globais
        mcontext = this

        //FIREBASE ANALITYCS
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "Recuperar Senha", null)

        // onFocusChange fires on both gaining and losing focus, so the button state is recomputed
        // whenever the user enters or leaves the email field.
        etEmailS.onFocusChangeListener = this

        //CAMPOS ***********************************************************************************
        //etEmailS
        val drawableBox = ContextCompat.getDrawable(this, R.drawable.borda_arredondada_azul_50)!!.mutate() as LayerDrawable
        // The layer with id shape is filled with this field's color before the whole layer
        // drawable is used as the background.
        val gradientDrawable = drawableBox.findDrawableByLayerId(R.id.shape) as GradientDrawable
        gradientDrawable.setColor(Color.parseColor("#376e48"))
        etEmailS.background = drawableBox
        //btEnviar
        btEnviar.setOnClickListener(this)
        // The same rounded-border resource is loaded a second time so the button can get its own
        // fill color.
        val drawableBox2 = ContextCompat.getDrawable(this, R.drawable.borda_arredondada_azul_50)!!.mutate() as LayerDrawable
        val gradientDrawable2 = drawableBox2.findDrawableByLayerId(R.id.shape) as GradientDrawable
        gradientDrawable2.setColor(Color.parseColor("#f15243"))
        btEnviar.background = drawableBox2

        // DETECTAR O TECLADO FECHANDO *************************************************************
        val activityRootView = getWindow().getDecorView().findViewById<View>(android.R.id.content)
        // Runs on every layout pass of the content view, which includes the window resizing when
        // the soft keyboard opens or closes.
        activityRootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val r = Rect()
                activityRootView.getWindowVisibleDisplayFrame(r)
                // Height hidden below the visible frame, for example root 2000 with frame bottom
                // 1200 gives 800, over 15% (300), so the keyboard counts as open; a bottom of 1950
                // gives 50, so it counts as closed.
                val heightDiff = activityRootView.getRootView().getHeight() - (r.bottom)
                if (heightDiff > activityRootView.getRootView().getHeight() * 0.15) {         // SE TECLADO ABERTO
                } else {
                    // Clearing focus here fires onFocusChange with hasFocus false, so the button
                    // state is refreshed after the keyboard is dismissed.
                    etEmailS.clearFocus()
                }
            }
        })
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {           //OnFocusChangeListener

        if (v == etEmailS) {
            // Spaces are removed before measuring, so a field holding only spaces counts as empty.
            if (etEmailS.text.toString().replace(" ", "").length > 0) {
                btEnviar.isEnabled = ClasseApoio(null).isValidEmail(etEmailS.text.toString().replace(" ", ""))
            } else {
                val classeMetodos: ClasseApoio = ClasseApoio(null)
                btEnviar.isEnabled = classeMetodos.isValidEmail(etEmailS.text.toString())
            }
            // Text color mirrors the enabled state: gray when disabled, white when enabled.
            if (!btEnviar.isEnabled) {
                btEnviar.setTextColor(Color.parseColor("#707070"))
            } else {
                btEnviar.setTextColor(Color.WHITE)
            }
        }
    }

    override fun onClick(v: View) {
        if (v == btEnviar) {
            // Only an empty field is rejected here; the tag 5 alert just closes and leaves the
            // screen open.
            if (etEmailS.text.toString().length == 0) {
                val strTitulo: String = resources.getString(R.string.Atencao)
                val strMensagem: String = resources.getString(R.string.Digiteoseuemail_)
                mostrarAlertDialog(5, strTitulo, strMensagem)
            } else {
                // Processa a senha no banco de dados
                manipularSQLiteEmailAutomatico()
            }
        }
    }

    private fun manipularSQLiteEmailAutomatico() {
        val strEmail = etEmailS.text.toString()
        // executeOnExecutor with THREAD_POOL_EXECUTOR runs the task in parallel, not queued behind
        // other AsyncTasks on the default serial executor.
        TarefaBdVisitanteEnviarEmail(this, mcontext, strEmail).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }


    /**
     * numeroTag picks the behavior after Ok: tag 4 finishes the activity, and every other tag only
     * dismisses the dialog. Because the dialog cannot be cancelled, the user must press Ok.
     */
    private fun mostrarAlertDialog(numeroTag: Int, strTitulo: String, strMensagem: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(strTitulo)
        builder.setMessage(strMensagem)
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        builder.setCancelable(false)
        builder.setNeutralButton("Ok", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.cancel()
                if (numeroTag == 4) {
                    finish()
                }
            }
        })
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * A nested, not inner, class, so it keeps no implicit reference to the activity; activity
     * and context are reached only through weak references, and the email is held for the run.
     */
    class TarefaBdVisitanteEnviarEmail(
        activity: AtividadeLoginRecuperaSenha, context: Context, private val strEmail: String
    ) : AsyncTask<Array<String>, Unit, String>() {

        private var mDialog: AlertDialog? = null
        private val activityRef = WeakReference(activity)
        private val contextRef = WeakReference(context)
        private val strEmailRef = WeakReference(strEmail)

        /**
         * Runs on the UI thread before doInBackground. The spinner is created only if the context
         * is still alive, and it cannot be dismissed by touch or back.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            val context = contextRef.get()
            if (context != null) {
                mDialog = SpotsDialog(
                    context, context.resources.getString(R.string.Enviando___), R.style.CustomSpotsDialog
                )
                mDialog!!.setCanceledOnTouchOutside(false)
                mDialog!!.setCancelable(false)
                mDialog!!.show() // inicia a msg para visualização da espera da conexão
            }
        }

        /**
         * Runs on a background thread and returns whatever string executaHttpPostParametros
         * produces; onPostExecute interprets that string.
         */
        override fun doInBackground(vararg params: Array<String>?): String {
            val urlServer = "https://www.servidor.example/app/config/emailAutomatico_pt.php"
            // LinkedHashMap keeps the fields in insertion order when they are posted.
            val postDataParams = LinkedHashMap<String, Any>()   // inicia mapa de parametros para array de mensagens PHP

            postDataParams["tabela"] = "xxcabas_visitantes"
            postDataParams["emaillogin"] = strEmailRef.get()!!
            postDataParams["assunto"] = contextRef.get()!!.resources.getString(R.string.assuntoEmail)
            postDataParams["logo"] = contextRef.get()!!.resources.getString(R.string.logoEmail)
            postDataParams["nomeApp"] = contextRef.get()!!.resources.getString(R.string.app_name)

            return ConexaoServidor.executaHttpPostParametros(urlServer, postDataParams, contextRef.get()!!)
        }

        /**
         * Runs on the UI thread with the reply. A null result does nothing, and each matched reply
         * closes the spinner and shows an alert with its own tag.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            if (result != null) {
                when (result) {          //Verifique se ocorreu alguma exceção acima
                    "Você não está conectado à internet" -> { // verifica se não tem conexão
                        mDialog!!.dismiss() // termina a msg para visualização da espera da conexão
                        val strTitulo: String = contextRef.get()!!.resources.getString(R.string.Semacessoàinternet)
                        val strMensagem: String = contextRef.get()!!.resources.getString(R.string.Verifiquesuaconexãocomainternet_)
                        activityRef.get()!!.mostrarAlertDialog(2, strTitulo, strMensagem)
                        return
                    }
                    "Nao encontrado" -> { // e-mail não encontrado
                        mDialog!!.dismiss() // termina a msg para visualização da espera da conexão
                        val strTitulo: String = contextRef.get()!!.resources.getString(R.string.Emailnãoencontrado)
                        val strMensagem: String = contextRef.get()!!.resources.getString(R.string.Verifiqueseomesmoestácorreto_)
                        activityRef.get()!!.mostrarAlertDialog(3, strTitulo, strMensagem)
                        return
                    }
                    "Enviado" -> { // nova senha enviada
                        mDialog!!.dismiss() // termina a msg para visualização da espera da conexão
                        val strTitulo: String = contextRef.get()!!.resources.getString(R.string.Senhaenviada)
                        val strMensagem: String = contextRef.get()!!.resources.getString(R.string.Umanovasenhafoienviadaparasuacaixapostal_)
                        activityRef.get()!!.mostrarAlertDialog(4, strTitulo, strMensagem)
                        return
                    }
                    else -> { // "Nao enviado", "erro" ou resposta inesperada: houve algum erro
                        mDialog!!.dismiss() // termina a msg para visualização da espera da conexão
                        val strTitulo: String = contextRef.get()!!.resources.getString(R.string.Aviso)
                        val strMensagem: String = contextRef.get()!!.resources.getString(R.string.Falhanaconexãocomoservidor_Tentenovamente_)
                        activityRef.get()!!.mostrarAlertDialog(1, strTitulo, strMensagem)
                        return
                    }
                }
            }
        }
    }

}
