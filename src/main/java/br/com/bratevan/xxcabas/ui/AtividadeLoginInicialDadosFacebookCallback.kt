/*
 * After the Graph API me request returns, builds a Usuario from the current Profile (or, before it
 * is loaded, the reply's id and name) and the returned email. It re-enables the login button and
 * runs TarefaBdLoginFB on the thread pool with the user's fields. Any exception is handed to the listener's onError (button back, an alert), so
 * no login task starts.
 */
package br.com.bratevan.xxcabas.ui

import android.os.AsyncTask
import android.widget.ImageButton
import br.com.bratevan.xxcabas.bean.Usuario
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.Profile
import org.json.JSONObject

/**onSuccess método usado durante a solicitação do RequestCallback
 * Vai pegar o email e id e fará o login sem senha
 */
internal class AtividadeLoginInicialDadosFacebookCallback(private val listener: AtividadeLoginInicialLoginFacebookCallback) : GraphRequest.GraphJSONObjectCallback {

    override fun onCompleted(jsonObject: JSONObject?, response: GraphResponse?) {

        try {

            // right after the login the profile may not be loaded yet: id and name come from the reply
            val currentProfile = Profile.getCurrentProfile()
            val imageProfileUri = currentProfile?.getProfilePictureUri(200, 200)

            val usuario = Usuario()
            usuario.idFB = currentProfile?.id ?: jsonObject?.optString("id", null)
            usuario.nome = currentProfile?.name ?: jsonObject?.optString("name", null)
            usuario.foto = imageProfileUri?.toString() ?: ""
            usuario.senha = ""
            usuario.tipologin = "FB"
            // If the reply has no email, or jsonObject is null, this throws: the catch below
            // re-enables the button and shows the alert, and the login is skipped.
            usuario.emaillogin = jsonObject!!.getString("email")

            (listener.botaoFacebook as ImageButton).isEnabled = true

            // The order is nome, emaillogin, tipologin, foto, idFB; a null field becomes the text
            // "null" through toString.
            val paramsLocal = arrayOf(usuario.nome.toString(), usuario.emaillogin.toString(), usuario.tipologin.toString(), usuario.foto.toString(), usuario.idFB.toString())

            AtividadeLoginInicial.TarefaBdLoginFB(listener.atividade.mcontext)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paramsLocal)


        } catch (e: Exception) {
            println(e.message)
            listener.onError(FacebookException(e.message))
        }

    }

}
