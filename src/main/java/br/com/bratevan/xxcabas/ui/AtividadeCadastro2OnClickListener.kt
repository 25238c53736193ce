/*
 * On tap, sends an asynchronous Graph API GET for the current user's large picture and passes
 * itself to AtividadeCadastro2OnClickCallback so the reply can reach the activity.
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
internal class AtividadeCadastro2OnClickListener(val atividade: AtividadeCadastro2) : View.OnClickListener {

    override fun onClick(v: View?) {

        val parametros = Bundle()
        parametros.putString("fields", "picture.type(large)")

        val graphRequest = GraphRequest(AccessToken.getCurrentAccessToken(), "me", parametros, HttpMethod.GET, AtividadeCadastro2OnClickCallback(this))

        graphRequest.executeAsync()


    }
}
