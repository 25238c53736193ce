/*
 * On tap, sends an asynchronous Graph API GET for the current user's large picture and passes
 * itself to AtividadeCadastro2FotoFacebookCallback so the reply can reach the activity.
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
internal class AtividadeCadastro2FotoFacebookListener(val atividade: AtividadeCadastro2) : View.OnClickListener {

    override fun onClick(v: View?) {

        val parametros = Bundle()
        parametros.putString("fields", "picture.type(large)")

        val graphRequest = GraphRequest(AccessToken.getCurrentAccessToken(), "me", parametros, HttpMethod.GET, AtividadeCadastro2FotoFacebookCallback(this))

        graphRequest.executeAsync()


    }
}
