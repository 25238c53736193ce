/*
 * Sets the Facebook photo on the interests screen. It asks the Graph API for the large picture
 * and, when the reply has one, loads the 200 by 200 profile picture URL into the ShapedImageView
 * ivFoto of rootview and closes the details dialog.
 */
package br.com.bratevan.xxcabas.ui

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.View

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.interfaces.VerificaDrawable
import br.com.bratevan.xxcabas.model.ConexaoInternet

import cn.gavinliu.android.lib.shapedimageview.ShapedImageView

import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.HttpMethod
import com.facebook.Profile
import com.squareup.picasso.Picasso

internal class UsuarioMeuPerfilInteressesFotoFacebookClickListener(private val interesses: UsuarioMeuPerfilInteresses) : View.OnClickListener{
    override fun onClick(view: View?) {
        var bParams = Bundle()
        bParams.putString("fields", "picture.type(large)")
        val request = GraphRequest(AccessToken.getCurrentAccessToken(), "me", bParams, HttpMethod.GET, object : GraphRequest.Callback {
            override fun onCompleted(response: GraphResponse?) {
                try {
                    // A reply without a picture field leaves the photo and the dialog as they are.
                    if (response != null && response.jsonObject.has("picture")) {
                        interesses.urlFotoPerfil = Profile.getCurrentProfile().getProfilePictureUri(200, 200).toString()
                        interesses.usuario!!.foto = interesses.urlFotoPerfil
                        Picasso.get().load(interesses.usuario!!.foto).placeholder(VerificaDrawable().getDrawable(interesses.mcontext, R.drawable.foto_padrao)).into(interesses.rootview.findViewById<ShapedImageView>(R.id.ivFoto))
                        interesses.alertDialogDetalhes!!.cancel()
                    }
                } catch (e: Exception) {
                    // Any exception closes the dialog and, only when offline, shows the warning in
                    // layoutMeuPerfilInteresses; this screen uses one layout at every API level.
                    interesses.alertDialogDetalhes!!.cancel()
                    if (!ConexaoInternet().isOnline(interesses.mcontext)) {
                        ConexaoInternet().mostrarAvisoSemInternet(interesses.mcontext, interesses.rootview.findViewById<ConstraintLayout>(R.id.layoutMeuPerfilInteresses)!!)
                    }
                }
            }
        })
        request.executeAsync()
    }
}
