/*
 * Handles the Graph API reply to the profile-picture request built by
 * AtividadeCadastro2FotoFacebookListener. It reads the large picture URL and stores it on the activity
 * and on its usuario. It then loads the URL into ivFoto through Picasso and closes
 * alertDialogDetalhes. If reading the reply fails, it shows the no-internet notice on
 * layoutCadastro2 and still closes the dialog.
 */
package br.com.bratevan.xxcabas.ui

import android.support.constraint.ConstraintLayout
import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.interfaces.VerificaDrawable
import br.com.bratevan.xxcabas.model.ConexaoInternet
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.squareup.picasso.Picasso

/**Método usado quando clica no icone do Facebook
 * Preenche a foto do perfil
 */
internal class AtividadeCadastro2FotoFacebookCallback(private val listener: AtividadeCadastro2FotoFacebookListener) : GraphRequest.Callback {

    override fun onCompleted(response: GraphResponse?) {
        // A null response ends the call with nothing done, and alertDialogDetalhes stays open.
        if (response != null) {

            try {
                val jsonObject = response.jsonObject
                // If the reply has no picture key, the activity is left untouched and the dialog
                // stays open.
                if (jsonObject.has("picture")) {

                    // Reads picture.data.url; if either level or the url is missing, getJSONObject
                    // or getString throws and control goes to the catch block.
                    listener.atividade.urlFotoPerfil = jsonObject.getJSONObject("picture").getJSONObject("data").getString("url")
                    listener.atividade.usuario!!.foto = listener.atividade.urlFotoPerfil

                    //Carrega com o Picasso para Cache
                    Picasso.get().load(listener.atividade.usuario!!.foto).error(VerificaDrawable().getDrawable(listener.atividade, R.drawable.foto_padrao)).into(listener.atividade.ivFoto)

                    listener.atividade.alertDialogDetalhes!!.cancel()

                }
            } catch (e: Exception) {
                e.printStackTrace()

                ConexaoInternet().mostrarAvisoSemInternet(listener.atividade, listener.atividade.findViewById<ConstraintLayout>(R.id.layoutCadastro2)!!)

                listener.atividade.alertDialogDetalhes!!.cancel()
            }

        }
    }

}
