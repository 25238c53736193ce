/*
 * Follows the same flow as the Cadastro2 callback, but for AtividadeCadastro3. It reads the large
 * picture URL from the Graph API reply and stores it on the activity and its usuario. It then
 * loads the picture into the ivFoto ShapedImageView inside layoutinteresses. The dialog closes
 * whether or not this succeeds, and on failure the no-internet notice appears on layoutCadastro3
 * after the dialog is closed.
 */
package br.com.bratevan.xxcabas.ui

import android.support.constraint.ConstraintLayout
import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.interfaces.VerificaDrawable
import br.com.bratevan.xxcabas.model.ConexaoInternet
import cn.gavinliu.android.lib.shapedimageview.ShapedImageView
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.squareup.picasso.Picasso

/**Método usado quando clica no icone do Facebook
 * Preenche a foto do perfil
 */
internal class AtividadeCadastro3FotoFacebookCallback(private val listener: AtividadeCadastro3FotoFacebookListener) : GraphRequest.Callback {

    override fun onCompleted(response: GraphResponse?) {
        // A null response returns at once and leaves alertDialogDetalhes open.
        if (response != null) {

            try {
                val jsonObject = response.jsonObject
                // A reply without a picture key changes nothing and keeps the dialog open.
                if (jsonObject.has("picture")) {

                    // If picture or data is missing, the call throws and control goes to the catch
                    // block.
                    listener.atividade.urlFotoPerfil = jsonObject.getJSONObject("picture").getJSONObject("data").getString("url")
                    listener.atividade.usuario!!.foto = listener.atividade.urlFotoPerfil

                    //Carrega com o Picasso para Cache
                    Picasso.get().load(listener.atividade.usuario!!.foto).error(VerificaDrawable().getDrawable(listener.atividade, R.drawable.foto_padrao)).into(listener.atividade.layoutinteresses!!.findViewById<ShapedImageView>(R.id.ivFoto)!!)

                    listener.atividade.alertDialogDetalhes!!.cancel()

                }
            } catch (e: Exception) {
                e.printStackTrace()


                listener.atividade.alertDialogDetalhes!!.cancel()
                ConexaoInternet().mostrarAvisoSemInternet(listener.atividade, listener.atividade.findViewById<ConstraintLayout>(R.id.layoutCadastro3))
            }

        }
    }
}
