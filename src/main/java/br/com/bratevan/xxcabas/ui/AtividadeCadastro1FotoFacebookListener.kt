/*
 * On tap, asks the Graph API asynchronously for the large profile picture of the current access
 * token's user. The inline callback stores the URL on the AtividadeCadastro1 activity and its
 * usuario, loads it into ivFoto with Picasso, and closes alertDialogDetalhes. A null response does
 * nothing, and a reply without a picture key leaves the dialog open.
 */
package br.com.bratevan.xxcabas.ui

import android.os.Bundle
import android.view.View
import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.interfaces.VerificaDrawable
import br.com.bratevan.xxcabas.model.ConexaoInternet
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.squareup.picasso.Picasso

internal class AtividadeCadastro1FotoFacebookListener : View.OnClickListener {
    val cadastro: AtividadeCadastro1


    internal constructor(cadastro : AtividadeCadastro1) {
        this.cadastro = cadastro
    }

    override fun onClick(v: View?) {
        val parameters = Bundle()
        // Only the picture field at large size is requested, so the reply is read as
        // picture.data.url.
        parameters.putString("fields", "picture.type(large)")

        GraphRequest(
            AccessToken.getCurrentAccessToken(),
            "me",
            parameters,
            HttpMethod.GET,
            GraphRequest.Callback { response ->
                if(response != null) {
                    // Any exception here, including a null jsonObject or a missing data or url, is
                    // caught below, which closes the dialog and shows the no-internet notice on
                    // layoutmaster.
                    try {
                        val jsonObject = response.jsonObject

                        //ao conseguir obter a foto perfil da conta
                        //do facebook do usuário logado
                        if (jsonObject.has("picture")) {
                            cadastro.urlFotoPerfil =
                                jsonObject.getJSONObject("picture").getJSONObject("data")
                                    .getString("url")

                            cadastro.usuario!!.foto = cadastro.urlFotoPerfil
                            Picasso.get()
                                .load(cadastro.usuario!!.foto)
                                .error(
                                    VerificaDrawable().getDrawable(cadastro, R.drawable.foto_padrao))
                                .into(cadastro.ivFoto)

                            // The dialog closes on this path only after the picture load has been
                            // started.
                            cadastro.alertDialogDetalhes!!.cancel()
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        cadastro.alertDialogDetalhes!!.cancel()
                        ConexaoInternet().mostrarAvisoSemInternet(cadastro, cadastro.layoutmaster!!)
                    }

                }
            }
        )
            .executeAsync()
    }

}
