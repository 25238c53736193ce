/*
 * Replaces the profile photo with the Facebook one. A Graph API request asks for the large picture
 * of the current token's user. On a reply with a picture, the photo is loaded into ivFoto and the
 * details dialog is closed.
 */
package br.com.bratevan.xxcabas.ui

import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.View

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.interfaces.VerificaDrawable
import br.com.bratevan.xxcabas.model.ConexaoInternet

import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.HttpMethod
import com.facebook.Profile
import com.squareup.picasso.Picasso

internal class UsuarioMeuPerfilDadosFotoFacebookClickListener(private val dados: UsuarioMeuPerfilDados) : View.OnClickListener{
    override fun onClick(view: View?) {
        var bParams = Bundle()
        bParams.putString("fields", "picture.type(large)")
        val request = GraphRequest(AccessToken.getCurrentAccessToken(), "me", bParams, HttpMethod.GET, object : GraphRequest.Callback {
            override fun onCompleted(response: GraphResponse?) {
                try {
                    // The reply is only checked for a picture field; the stored URL comes from the
                    // current Profile at 200 by 200. A reply without a picture leaves the photo
                    // and the dialog as they are.
                    if (response != null && response.jsonObject.has("picture")) {
                        dados.urlFotoPerfil = Profile.getCurrentProfile().getProfilePictureUri(200, 200).toString()
                        dados.usuario!!.foto = dados.urlFotoPerfil
                        Picasso.get().load(dados.usuario!!.foto).placeholder(VerificaDrawable().getDrawable(dados.mcontext, R.drawable.foto_padrao)).into(dados.ivFoto)
                        dados.alertDialogDetalhes!!.cancel()
                    }
                } catch (e: Exception) {
                    // Any exception, such as a null jsonObject or a null profile, closes the
                    // dialog; the no-internet warning is shown only when the device is offline.
                    dados.alertDialogDetalhes!!.cancel()
                    if (!ConexaoInternet().isOnline(dados.mcontext)) {
                        // The layout holding the warning differs by API level
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                            ConexaoInternet().mostrarAvisoSemInternet(dados.mcontext, dados.rootview.findViewById<ConstraintLayout>(R.id.layoutMeuPerfilDados_21))
                        else
                            ConexaoInternet().mostrarAvisoSemInternet(dados.mcontext, dados.rootview.findViewById<ConstraintLayout>(R.id.layoutMeuPerfilDados_16))
                    }
                }
            }
        })
        request.executeAsync()
    }
}
