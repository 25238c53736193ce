/*
 * Receives the LoginManager result for the login screen. On success it asks the Graph API for id,
 * name and email and hands the reply to AtividadeLoginInicialDadosFacebookCallback,
 * which re-enables the button botaoFacebook. Cancel and error re-enable the button directly. Error also logs
 * out any current token and shows a simple alert.
 */
package br.com.bratevan.xxcabas.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.interfaces.AlertDialogSimples
import com.facebook.AccessToken
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

/**Método ativado quando clica o icone do Facebook
 * Faz a solicitação ao Facebook de dados
 */
class AtividadeLoginInicialLoginFacebookCallback(val atividade: AtividadeLoginInicial, val botaoFacebook: View?) : FacebookCallback<LoginResult> {

    override fun onSuccess(loginResult: LoginResult) {
        val request = GraphRequest.newMeRequest(
                loginResult.accessToken,
                AtividadeLoginInicialDadosFacebookCallback(this))

        val parameters = Bundle()
        parameters.putString("fields", "id, name, email")

        // The fields bundle is set before executeAsync so that the request asks for email, which
        // the callback reads with getString.
        request.parameters = parameters
        request.executeAsync()
    }

    /**
     * botaoFacebook is cast to ImageButton, so the cast throws if it is null or any other view.
     */
    override fun onCancel() {
        (botaoFacebook as ImageButton).isEnabled = true
    }

    override fun onError(exception: FacebookException) {
        (botaoFacebook as ImageButton).isEnabled = true
        // Logging out clears the current token, so the next tap starts a fresh login.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut()
        }

        AlertDialogSimples(atividade.mcontext, atividade.resources.getString(R.string.Alerta), atividade.resources.getString(R.string.Houve_um_problema_com_o_login__Por_favor_tente_mais_tarde_))
    }
}
