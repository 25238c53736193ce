/*
 * Lets the logged-in user pick their interests and profile photo, then sends both to the server.
 * onCreateView builds one switch row per catalog interest and pre-checks the user's saved ones.
 * Each toggle adds to or removes from listaInteressesSelec and enables Save only while that list
 * has entries. Photo picks and removals only change arBitmapFoto and urlFotoPerfil locally. Save
 * packs the selection and photo state into DataMeuPerfil for TarefaBdVisitantes, which posts it
 * and copies the server's reply into the local database and the activity header. onCreateView must
 * run before onClick or onActivityResult, because both read the lateinit rootview and mcontext.
 */
package br.com.bratevan.xxcabas.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.SwitchCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.DataMeuPerfil
import br.com.bratevan.xxcabas.bean.Interesses
import br.com.bratevan.xxcabas.bean.Usuario
import br.com.bratevan.xxcabas.interfaces.AlertDialogSimples
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.interfaces.FecharTeclado
import br.com.bratevan.xxcabas.interfaces.VerificaColor
import br.com.bratevan.xxcabas.interfaces.VerificaDrawable
import br.com.bratevan.xxcabas.model.ConexaoInternet
import br.com.bratevan.xxcabas.model.ConexaoServidor
import br.com.bratevan.xxcabas.model.DBAdapter
import br.com.bratevan.xxcabas.model.MeuSingleton
import br.com.bratevan.xxcabas.ui.UsuarioMeuPerfilDados.ScalingUtilities

import cn.gavinliu.android.lib.shapedimageview.ShapedImageView

import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.Picasso

import dmax.dialog.SpotsDialog

import java.io.ByteArrayOutputStream
import java.lang.ref.WeakReference

import org.json.JSONArray

/**
 * The fragment is its own click listener for the Save button and the photo, and onClick tells them
 * apart by comparing the clicked view.
 */
class UsuarioMeuPerfilInteresses : Fragment(), View.OnClickListener {

    private var datasource: DBAdapter? = null
    /**
     * Taken from usuario.listaInteresses in onCreateView; the switch listeners add and remove
     * entries here, and onClick turns it into the id string that is sent.
     */
    private var listaInteressesSelec: ArrayList<Interesses>? = null
    internal var usuario: Usuario? = null

    /**
     * Default picture, compared pixel by pixel with the current ivFoto bitmap to tell whether the
     * user still has no photo; both are cast to BitmapDrawable, so each must be bitmap-backed.
     */
    private var fotopadrao: Drawable? = null
    /**
     * JPEG bytes of a gallery pick made in onActivityResult; null when nothing was picked or after
     * "remove photo"; sent as the image with Save.
     */
    private var arBitmapFoto: ByteArray? = null
    internal var alertDialogDetalhes: AlertDialog? = null

    /**
     * Null until the user acts on the photo; "" after a gallery pick and "removeu_foto" after
     * removal. The task only sends non-empty values as "urlfoto".
     */
    internal var urlFotoPerfil: String? = null

    /**
     * Both lateinit fields are set in onCreateView; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var rootview: View
    internal lateinit var mcontext: Context

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        rootview = inflater.inflate(R.layout.usuario_meu_perfil_interesses_fragment, container, false)

        // Throws if the fragment is not attached to an activity.
        mcontext = activity!!

        fotopadrao = VerificaDrawable().getDrawable(mcontext, R.drawable.foto_padrao)


        datasource = DBAdapter(mcontext)
        // Loads the logged-in user from the local database; later code uses usuario!! and assumes
        // a row was found.
        val idLogado: String = ClasseApoio(mcontext).idDeLogin()
        usuario = datasource!!.buscarUsuario(idLogado)


        listaInteressesSelec = usuario!!.listaInteresses

        // The full catalog; every entry becomes one item_interesse row in layoutContent.
        val lista = ClasseApoio(null).listarInteresses()//banco de dados para ter todos os interesses
        for (interesse in lista) {
            val item = View.inflate(context,R.layout.item_interesse,null) as ConstraintLayout?
            rootview.findViewById<LinearLayout>(R.id.layoutContent).addView(item)
            val titulo = item!!.findViewById<TextView>(R.id.titulo)!!
            titulo.text =interesse.tituloInteresse

            // Pre-checks the row when any saved interest has the same title; matching is by title,
            // not id.
            for (interessesMarcado in listaInteressesSelec!!) {
                if (interessesMarcado.tituloInteresse.equals(interesse.tituloInteresse)) {
                    item.findViewById<SwitchCompat>(R.id.switchinteresse).isChecked = true
                    break
                }
            }
            // Coloring and setting isChecked happen before the listener is attached, so the
            // pre-check above does not fire it and does not add a duplicate to the list.
            switchColor(item.findViewById<SwitchCompat>(R.id.switchinteresse).isChecked,item.findViewById<SwitchCompat>(R.id.switchinteresse))
            item.findViewById<SwitchCompat>(R.id.switchinteresse).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(botao: CompoundButton,
                                              marcado: Boolean) {
                    switchColor(marcado,item.findViewById<SwitchCompat>(R.id.switchinteresse))
                    // Checking adds the catalog object. Unchecking removes the first saved entry
                    // whose title equals the row's text, and break ends the loop right after the
                    // removal.
                    if (marcado) {
                        listaInteressesSelec!!.add(interesse)
                    } else if (!marcado) {
                        for (interessesMarcado in listaInteressesSelec!!) {
                            if (interessesMarcado.tituloInteresse!! == item.findViewById<TextView>(R.id.titulo).text) {
                                listaInteressesSelec!!.remove(interessesMarcado)
                                break
                            }
                        }
                    }
                    // For example, unchecking the last remaining interest leaves size 0 and
                    // disables Save.
                    rootview.findViewById<Button>(R.id.btnSalvar)!!.isEnabled = listaInteressesSelec!!.size > 0
                }
            })
        }
        if (rootview.findViewById<Button>(R.id.btnSalvar) != null) {
            rootview.findViewById<Button>(R.id.btnSalvar).isEnabled = listaInteressesSelec!!.size > 0
        }
        // Save and the photo share this fragment's onClick.
        rootview.findViewById<Button>(R.id.btnSalvar).setOnClickListener(this)
        rootview.findViewById<ShapedImageView>(R.id.ivFoto).setOnClickListener(this)

        rootview.findViewById<Button>(R.id.btnSalvar).isEnabled = (listaInteressesSelec!!.size > 0)

        // Reloads the user and shows their photo or the default one.
        atualizaFoto()

        // Casting to AtividadePrincipal throws ClassCastException if the host is any other
        // activity.
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(mcontext!!)
        mFirebaseAnalytics.setCurrentScreen(activity as AtividadePrincipal,
                "Perfil Interesses", "atividadeprincipal")

        return rootview
    }

    /**
     * Tints the thumb and the track with MULTIPLY, one color pair for checked and one for
     * unchecked; it runs once per row at build time and again on every toggle.
     */
    private fun switchColor(checked: Boolean, thisSwitch: SwitchCompat) {
        val thumb = thisSwitch.thumbDrawable
        if (checked) {
            thumb.setColorFilter(VerificaColor().getColor(context,R.color.corAzulPadrao), PorterDuff.Mode.MULTIPLY)
            thisSwitch.trackDrawable.setColorFilter(Color.parseColor("#4D0d87de"), PorterDuff.Mode.MULTIPLY)

        } else {
            thumb.setColorFilter(VerificaColor().getColor(context,R.color.cinzaMedioMais), PorterDuff.Mode.MULTIPLY)
            thisSwitch.trackDrawable.setColorFilter(Color.parseColor("#4D979797"), PorterDuff.Mode.MULTIPLY)
        }
    }

    /**
     * Does nothing while usuario is null. Otherwise it replaces usuario with what buscarUsuario
     * returns; listaInteressesSelec still holds the list read in onCreateView.
     */
    fun atualizaFoto() {
        if (usuario != null) {
            usuario =
                    datasource!!.buscarUsuario(ClasseApoio(mcontext!!).idDeLogin())

            //caso tenha foto
            if (usuario!!.foto!!.isNotEmpty()) {
                // A non-empty foto is loaded asynchronously by Picasso with the default picture as
                // placeholder; an empty one sets fotopadrao directly. A null foto throws.
                Picasso.get()
                        .load(usuario!!.foto)
                        .placeholder(
                                VerificaDrawable().getDrawable(mcontext!!,
                                        R.drawable.foto_padrao))
                        .into(rootview.findViewById<ShapedImageView>(R.id.ivFoto))
            } else {
                rootview.findViewById<ShapedImageView>(R.id.ivFoto).setImageDrawable(fotopadrao)
            }
        }
    }

    /**
     * Logs the current selection on every click, whichever view was clicked.
     */
    override fun onClick(v: View?) {
        Log.i("tag8", listaInteressesSelec!!.toString())
        if (v == rootview.findViewById<Button>(R.id.btnSalvar)) {

            //se n estiver conectado a internet
            if (!ConexaoInternet().isOnline(mcontext!!)) {
                // When offline, it shows the warning in the fragment's layout and starts no task.
                ConexaoInternet().mostrarAvisoSemInternet(mcontext!!,
                        rootview.findViewById<ConstraintLayout>(R.id.layoutMeuPerfilInteresses))
            } else {
                FecharTeclado(activity as FragmentActivity)
                //atualiza interesses em xxcabas_visitantes e xxcabas_rel_vis_inter


                val interessesSelec = ArrayList<String>()
                // Ids become strings joined by "|", e.g. interests with ids 3 and 7 give "3|7".
                for (interesses in listaInteressesSelec!!) {
                    interessesSelec.add(interesses.id.toString())
                }

                val parametros =
                        DataMeuPerfil()
                parametros.user = usuario
                parametros.strIdsInterPHP = interessesSelec.joinToString("|")
                parametros.urlFotoPerfil = urlFotoPerfil
                parametros.arBitmapFoto = arBitmapFoto
                // The password goes empty here; the task takes the password it stores locally from
                // usuario instead.
                parametros.strSenha = ""
                parametros.datasorce = datasource!!
                // THREAD_POOL_EXECUTOR lets the upload run in parallel rather than waiting in the
                // default serial AsyncTask queue.
                TarefaBdVisitantes(
                        mcontext, this
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        parametros)
            }
        } else if (v == rootview.findViewById<ShapedImageView>(R.id.ivFoto)) {
            //tipologin vazio = usuario logou com email (Cria conta)
            // não logou com o fb

            // conta de email ainda com a foto padrao: abre direto o selecionar foto
            if (usuario!!.tipologin!!.isEmpty()) {
                // An email account (empty tipologin) that still shows the default picture goes
                // straight to the gallery. The shared flag is set before leaving and reset in
                // onActivityResult.
                if ((rootview.findViewById<ShapedImageView>(R.id.ivFoto)!!.drawable as BitmapDrawable).getBitmap().sameAs((fotopadrao as BitmapDrawable).getBitmap())) {
                    MeuSingleton.instance.chamouActionSend = true
                    startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1234)
                    return
                }
            }

            // nos demais casos abre a dialog com as opções da foto
            val builder = AlertDialog.Builder(mcontext!!)

            // Every other case gets a dialog with options.
            val viewInflated = View.inflate(context, R.layout.alertacustomizado_abriralbum, null)

            builder.setView(viewInflated)
            // The Facebook option row is shown only when tipologin equals "FB".
            if (usuario!!.tipologin.equals("FB")) {
                viewInflated.findViewById<LinearLayout>(R.id.layoutFB).visibility = View.VISIBLE

            }
            //opção do facebook só para conta do fb
            else {
                viewInflated.findViewById<LinearLayout>(R.id.layoutFB).visibility = View.GONE
            }
            //se a foto for a padrão -- esconde o remover
            if ((rootview.findViewById<ShapedImageView>(R.id.ivFoto).drawable as BitmapDrawable).getBitmap().sameAs((fotopadrao as BitmapDrawable).getBitmap())) {
                viewInflated.findViewById<LinearLayout>(R.id.layoutRemoverFoto).visibility = View.GONE
            } else {
                viewInflated.findViewById<LinearLayout>(R.id.layoutRemoverFoto).visibility = View.VISIBLE
            }

            // The Facebook row is handled by UsuarioMeuPerfilInteressesFotoFacebookClickListener,
            // which receives this fragment.
            viewInflated.findViewById<LinearLayout>(R.id.layoutFB).setOnClickListener(UsuarioMeuPerfilInteressesFotoFacebookClickListener(this))
            viewInflated.findViewById<LinearLayout>(R.id.layoutAlbum).setOnClickListener(
                    object : View.OnClickListener {

                        override fun onClick(view: View) {
                            MeuSingleton.instance.chamouActionSend = true
                            val I = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                            // Request code 1234 is the one onActivityResult checks for.
                            startActivityForResult(I, 1234)
                            alertDialogDetalhes!!.cancel()
                        }
                    })
            viewInflated.findViewById<LinearLayout>(R.id.layoutRemoverFoto).setOnClickListener(
                    object : View.OnClickListener {

                        override fun onClick(view: View) {
                            // Removal is only local until Save: the marker is sent as "urlfoto"
                            // and no image bytes go with it.
                            urlFotoPerfil = "removeu_foto"
                            arBitmapFoto = null

                            Picasso.get()
                                    .load(R.drawable.foto_padrao)
                                    .into(rootview.findViewById<ShapedImageView>(R.id.ivFoto))

                            alertDialogDetalhes!!.cancel()
                        }
                    })

            // Kept in a field so the option handlers above can cancel it.
            alertDialogDetalhes = builder.create()
            alertDialogDetalhes!!.show()

        }
    }

    /**
     * Runs the save. onPreExecute shows a non-cancelable progress dialog, doInBackground posts the
     * form and photo, and onPostExecute handles the two error strings or parses the JSON reply.
     * Context and fragment are held weakly so a pending task does not keep them alive.
     */
    internal class TarefaBdVisitantes(context: Context,
                                      fragment: Fragment) : AsyncTask<DataMeuPerfil, Void, String>() {

        private var usuario: Usuario? = null
        private var arBitmapFoto: ByteArray? = null
        private var strIdsInterPHP: String? = null
        private var urlFotoPerfil: String? = null
        private var strSenha: String? = null
        private var datasorce: DBAdapter? = null

        private var contextRef: WeakReference<Context>? = null
        private var fragmentN: WeakReference<Fragment>? = null
        private var mDialog: AlertDialog? = null

        init {
            contextRef = WeakReference(context)
            fragmentN = WeakReference(fragment)
        }

        override fun onPreExecute() {
            super.onPreExecute()
            //cria alertdialog

            if (contextRef!!.get() != null) {
                // Built only while the context is still alive; the dialog itself uses the
                // fragment's activity.
                mDialog = SpotsDialog(fragmentN!!.get()!!.activity, contextRef!!.get()!!.resources.getString(R.string.Enviando___),
                        R.style.CustomSpotsDialog)

                mDialog!!.setCanceledOnTouchOutside(false)
                mDialog!!.setCancelable(false)
                mDialog!!.show()
            }
        }

        /**
         * Parameters are copied into fields because onPostExecute also needs usuario and
         * datasorce.
         */
        override fun doInBackground(vararg paramsreq: DataMeuPerfil): String {

            usuario = paramsreq[0].user
            strIdsInterPHP = paramsreq[0].strIdsInterPHP
            urlFotoPerfil = paramsreq[0].urlFotoPerfil
            arBitmapFoto = paramsreq[0].arBitmapFoto
            strSenha = paramsreq[0].strSenha
            datasorce = paramsreq[0].datasorce


            // A LinkedHashMap sends the form fields in insertion order.
            val paramsEnvio = LinkedHashMap<String, String>()
            paramsEnvio["tabela"] = "xxcabas_visitantes"
            paramsEnvio["tabela_relacao"] = "xxcabas_rel_vis_inter"
            paramsEnvio["tabela_interesses"] = "xxcabas_interesses"
            paramsEnvio["pastaapp"] = "xxcabas"
            paramsEnvio["condicao"] = "atualizaUsuarioInteresses"
            paramsEnvio["user_id"] = usuario!!.id!!
            paramsEnvio["strInteressesAndroid"] = strIdsInterPHP!!


            // Null (photo untouched) and "" (new photo picked, bytes sent instead) both leave out
            // "urlfoto"; "removeu_foto" is sent.
            if (urlFotoPerfil != null) {
                if (urlFotoPerfil!!.isNotEmpty()) {
                    paramsEnvio["urlfoto"] = urlFotoPerfil!!
                }
            }

            // Returns the raw response text; if the context has been collected, contextRef.get()!!
            // throws on this background thread.
            return ConexaoServidor.executaHttpPostParametrosImagem(
                    "https://www.appserver.example/app/config/visitantes2018.php",
                    paramsEnvio, arBitmapFoto, contextRef!!.get()!!)
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)

            if (contextRef!!.get() != null) {
                // "erro" and the no-internet text are the two error results; each closes the
                // dialog and shows a warning. Anything else is parsed as JSON.
                if (result == "erro") {
                    if (mDialog != null) {
                        mDialog!!.dismiss()
                        mDialog = null
                    }

                    AlertDialogSimples(fragmentN!!.get()!!.activity, contextRef!!.get()!!.resources.getString(R.string.Aviso), contextRef!!.get()!!.resources.getString(R.string.Falhanaconexãocomoservidor_Tentenovamente_))
                } else if (result == "Você não está conectado à internet") {
                    if (mDialog != null) {
                        mDialog!!.dismiss()
                        mDialog = null
                    }

                    AlertDialogSimples(fragmentN!!.get()!!.activity, contextRef!!.get()!!.resources.getString(R.string.Semacessoàinternet), contextRef!!.get()!!.resources.getString(R.string.Verifiquesuaconexãocomainternet_))
                } else {
                    try {

                        // Expects an array whose first object is the user; its "interesses" field
                        // is itself a string that holds a JSON array of ids.
                        val jsonArray = JSONArray(result)

                        val jsonUsuario = jsonArray.getJSONObject(0)
                        if (jsonUsuario != null) {
                            //monta variaveis para enviar para o sqlite
                            val senhaDefinida = usuario!!.senha!!.toString()

                            val strInteresses = jsonUsuario.getString("interesses")

                            val arrayInteresses = JSONArray(strInteresses)
                            val listaInteresses = ArrayList<Interesses>()
                            // Maps returned ids back to catalog objects and drops unknown ones,
                            // e.g. ["3","99"] with only 3 in the catalog yields one entry.
                            for (i in 0 until arrayInteresses.length()) {
                                val strId = arrayInteresses.getString(i)
                                for (interesses in ClasseApoio(null).listarInteresses()) {
                                    if (interesses.id.equals(strId)) {
                                        listaInteresses.add(interesses)
                                        break
                                    }
                                }
                            }

                            // Rebuilds the same "|"-joined format as strIdsInterPHP, e.g. "3" or
                            // "3|7".
                            var strIdsInteresses = ""
                            for (interesses in listaInteresses) {
                                if (strIdsInteresses.isEmpty()) {
                                    strIdsInteresses += interesses.id
                                } else {
                                    strIdsInteresses += "|" + interesses.id
                                }
                            }

                            // A positional array; its order must match what atualizarUsuario
                            // reads. The password comes from the local usuario, not the reply.
                            val usuariodefinido = arrayOf(
                                    jsonUsuario.getString("nome"),
                                    jsonUsuario.getString("emaillogin"),
                                    senhaDefinida,
                                    jsonUsuario.getString("foto"),
                                    jsonUsuario.getString("tipologin"),
                                    jsonUsuario.getString("id"),
                                    jsonUsuario.getString("empresa"),
                                    jsonUsuario.getString("cargo"),
                                    jsonUsuario.getString("site"),
                                    jsonUsuario.getString("telefone"),
                                    jsonUsuario.getString("cidade"),
                                    jsonUsuario.getString("pais"),
                                    jsonUsuario.getString("infosadicionais"),
                                    strIdsInteresses
                            )

                            // The local database is updated before the header, so the stored user
                            // reflects the reply even if the cast below throws.
                            datasorce!!.atualizarUsuario(usuariodefinido)

                            // Only name and photo go to the activity header; the cast assumes the
                            // context is AtividadePrincipal.
                            val user = Usuario()
                            user.nome = jsonUsuario.getString("nome")
                            user.foto = jsonUsuario.getString("foto")
                            (contextRef!!.get() as AtividadePrincipal).setarInfosDeUsuario(user)

                            if (mDialog != null) {
                                mDialog!!.dismiss()
                            }
                            Toast.makeText(contextRef!!.get(), contextRef!!.get()!!.resources.getString(R.string.Perfil_atualizado),
                                    Toast.LENGTH_LONG).show()

                        }
                    } catch (e: Exception) {
                        if (mDialog != null) {
                            mDialog!!.dismiss()
                        }
                    }

                }
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 1234 with data and RESULT_OK is processed, but the flag reset below runs
        // for any result of that request, including a cancel.
        if (requestCode == 1234) {
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {

                    val resultUri = data.data

                    try {
                        // Decodes at roughly 100x100 with CROP, scales to exactly 100x100, then
                        // frees the unscaled bitmap before rotateBitmap gets the scaled one and
                        // the uri.
                        val unscaledBitmap = ScalingUtilities.decodeStream(mcontext, resultUri, 100, 100,
                                ScalingUtilities.ScalingLogic.CROP)

                        val bmpEscalado = ScalingUtilities.createScaledBitmap(unscaledBitmap, 100, 100,
                                ScalingUtilities.ScalingLogic.CROP)
                        unscaledBitmap?.recycle()
                        val bitmapRotacionado = ClasseApoio(mcontext!!).rotateBitmap(bmpEscalado, resultUri)
                        val stream = ByteArrayOutputStream()

                        // JPEG at quality 90; decoding those same bytes back makes the preview
                        // show exactly what will be uploaded.
                        bitmapRotacionado.compress(Bitmap.CompressFormat.JPEG, 90, stream)
                        bitmapRotacionado.recycle()
                        arBitmapFoto = stream.toByteArray()

                        val bmp = BitmapFactory.decodeByteArray(arBitmapFoto, 0,
                                arBitmapFoto!!.size)

                        // "" marks a new local photo, so the task sends the bytes without a
                        // "urlfoto" field.
                        urlFotoPerfil = ""

                        // view!! throws if the fragment's view has already been destroyed.
                        view!!.findViewById<ShapedImageView>(R.id.ivFoto).setImageBitmap(
                                bmp)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
            // The flag set before the gallery launch is cleared 5000 ms after the result arrives.
            Handler().postDelayed({ MeuSingleton.instance.chamouActionSend = false }, 5000)

        }
    }


}
