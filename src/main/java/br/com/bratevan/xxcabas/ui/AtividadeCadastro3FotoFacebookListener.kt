/*
 * On tap, starts an asynchronous Graph API GET on the me node for the large profile picture of the
 * current access token. It hands itself to AtividadeCadastro3FotoFacebookCallback so the reply can
 * update the activity it holds.
 */
package br.com.bratevan.xxcabas.ui

import android.os.Bundle
import android.view.View
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.HttpMethod

/**Método usado quando clica no icone do Facebook
 * Preenche a foto do perfil
 */
internal class AtividadeCadastro3FotoFacebookListener(val atividade: AtividadeCadastro3) : View.OnClickListener {

    override fun onClick(v: View?) {


        val parametros = Bundle()
        parametros.putString("fields", "picture.type(large)")

        val graphRequest = GraphRequest(AccessToken.getCurrentAccessToken(), "me", parametros, HttpMethod.GET, AtividadeCadastro3FotoFacebookCallback(this))

        graphRequest.executeAsync()

    }
}
