/*
 * After the Graph API me request returns, builds a Usuario from the current Profile and the
 * returned email. It re-enables the login button and runs TarefaBdLoginFB on the thread pool with
 * the user's fields. Any exception only prints its message, so no login task starts.
 */
package br.com.bratevan.xxcabas.ui

import android.os.AsyncTask
import android.widget.ImageButton
import br.com.bratevan.xxcabas.bean.Usuario
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.Profile
import org.json.JSONObject

/**onSuccess método usado durante a solicitação do RequestCallback
 * Vai pegar o email e id e fará o login sem senha
 */
internal class AtividadeLoginInicialOnClickOnSuccessRequestCallback(private val listener: AtividadeLoginInicialOnClickListener) : GraphRequest.GraphJSONObjectCallback {

    override fun onCompleted(jsonObject: JSONObject?, response: GraphResponse?) {

        try {

            val imageProfileUri = Profile.getCurrentProfile().getProfilePictureUri(200, 200)
            val currentProfile = Profile.getCurrentProfile()

            val usuario = Usuario()
            usuario.idFB = currentProfile.id
            usuario.nome = currentProfile.name
            usuario.foto = imageProfileUri.toString()
            usuario.senha = ""
            usuario.tipologin = "FB"
            // If the reply has no email, or jsonObject is null, this throws before the button is
            // re-enabled and the login is skipped.
            usuario.emaillogin = jsonObject!!.getString("email")

            (listener.v as ImageButton).isEnabled = true

            // The order is nome, emaillogin, tipologin, foto, idFB; a null field becomes the text
            // "null" through toString.
            val paramsLocal = arrayOf(usuario.nome.toString(), usuario.emaillogin.toString(), usuario.tipologin.toString(), usuario.foto.toString(), usuario.idFB.toString())

            AtividadeLoginInicial.TarefaBdLoginFB(listener.atividade.mcontext)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paramsLocal)


        } catch (e: Exception) {
            println(e.message)
        }

    }

}
