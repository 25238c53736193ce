/*
 * Final step of a sign-up flow. It reads a user (as JSON), an optional photo URL and optional JPEG
 * bytes from the launching Intent, and shows one switch per interest. It also lets the person
 * pick, restore or clear a profile photo, then submits everything to a server. Selected interests
 * live in listaInteressesSelecionados and are updated by each switch's listener; photo state lives
 * in arBitmapFoto and urlFotoPerfil, updated by the photo dialog and onActivityResult. The save
 * button packs these into a Data object and runs TarefaBdVisitantes on the thread pool, which
 * shows a blocking progress dialog, posts the fields and, on a JSON reply, stores the user in
 * shared preferences and the local database. ScalingUtilities decodes a picked gallery image at a
 * reduced sample size and center-crops it to 100x100 before compression.
 */
package br.com.bratevan.xxcabas.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Interesses
import br.com.bratevan.xxcabas.bean.Usuario
import br.com.bratevan.xxcabas.interfaces.AlertDialogSimples
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.interfaces.VerificaColor
import br.com.bratevan.xxcabas.interfaces.VerificaDrawable
import br.com.bratevan.xxcabas.model.ConexaoInternet
import br.com.bratevan.xxcabas.model.ConexaoServidor
import br.com.bratevan.xxcabas.model.DBAdapter
import br.com.bratevan.xxcabas.model.MeuSingleton

import cn.gavinliu.android.lib.shapedimageview.ShapedImageView

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.Picasso

import dmax.dialog.SpotsDialog

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.lang.ref.WeakReference

import org.json.JSONArray

/**
 * One onClick serves both the photo view and the save button; the two are told apart by comparing
 * the clicked view with the save button.
 */
class AtividadeCadastro3 : Activity(), View.OnClickListener {

    /**
     * JPEG bytes of the current photo, from the Intent or from a gallery pick; passed to the
     * upload as the image payload.
     */
    private var arBitmapFoto: ByteArray? = null
    var usuario: Usuario? = null
    /**
     * Sent as "urlfoto" only when non-empty; set to "" after a gallery pick and to the marker
     * "removeu_foto" when the photo is removed.
     */
    internal var urlFotoPerfil: String? = null
    private var datasource: DBAdapter? = null
    private var context: Context? = null
    /**
     * Root of the included layout; every lookup of the photo, save button and list container goes
     * through it.
     */
    internal var layoutinteresses: View? = null
    /**
     * Interests whose switch is on, in the order they were turned on; its size decides whether the
     * save button is enabled.
     */
    private var listaInteressesSelecionados: ArrayList<Interesses>? = null
    /**
     * Request code for the gallery pick; it stays 0 and is matched again in onActivityResult.
     */
    private var resultgallery = 0
    /**
     * Default photo; its bitmap is compared with the shown one via sameAs to tell whether a real
     * photo is present.
     */
    private var fotopadrao: Drawable? = null
    /**
     * Photo options dialog; each option's listener cancels it after acting.
     */
    internal var alertDialogDetalhes: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.atividade_cadastro3)
        context = this@AtividadeCadastro3

        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
        mFirebaseAnalytics.setCurrentScreen(this, "Cadastro etapa 3", null /* nome da classe */)

        datasource = DBAdapter(context!!)

        fotopadrao = VerificaDrawable().getDrawable(context!!, R.drawable.foto_padrao)

        layoutinteresses = findViewById(R.id.includedLayout)
        layoutinteresses!!.setBackgroundColor(android.graphics.Color.TRANSPARENT)

        // Unknown JSON properties are ignored so extra keys do not fail the read; without this
        // extra, usuario stays null and the later !! uses in onClick and the upload throw.
        if (intent.hasExtra("usuario")) {
            val mapper = ObjectMapper()
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            usuario = mapper.readValue(intent.getStringExtra("usuario"), Usuario::class.java)
        }

        if (intent.hasExtra("urlFotoPerfil")) {
            urlFotoPerfil = intent.getStringExtra("urlFotoPerfil")

            // An empty URL skips the load; otherwise the default photo shows as placeholder until
            // the download finishes.
            if (urlFotoPerfil!!.length > 0) {
                Picasso.get().load(urlFotoPerfil)
                        .placeholder(VerificaDrawable().getDrawable(context!!, R.drawable.foto_padrao))
                        .into(layoutinteresses!!.findViewById(R.id.ivFoto) as ShapedImageView)
            }
        }

        // If both photo extras exist, this decoded bitmap is set after the Picasso load has
        // already been started.
        if (intent.hasExtra("arBitmapFoto")) {
            arBitmapFoto = intent.getByteArrayExtra("arBitmapFoto")
            val arbitmaptemp = BitmapFactory.decodeByteArray(arBitmapFoto!!, 0, arBitmapFoto!!.size)
            val imageViewFoto = layoutinteresses!!.findViewById(R.id.ivFoto) as ShapedImageView
            imageViewFoto.setImageBitmap(arbitmaptemp)
        }

        (layoutinteresses!!.findViewById(R.id.ivFoto) as ShapedImageView).setOnClickListener(this)
        (layoutinteresses!!.findViewById(R.id.btnSalvar) as Button).setOnClickListener(this)
        (layoutinteresses!!.findViewById(R.id.btnSalvar) as Button).text = context!!.getString(R.string.Finalizar)

        // One row per known interest is inflated into layoutContent; switchColor is applied once
        // per row so the tint matches the initial state before any toggle.
        listaInteressesSelecionados = ArrayList<Interesses>()
        val todosInteresses = ClasseApoio(null).listarInteresses()
        for (interesse in todosInteresses) {

            val item = View.inflate(this@AtividadeCadastro3.context, R.layout.item_interesse, null)
            (layoutinteresses!!.findViewById(R.id.layoutContent) as LinearLayout).addView(item)
            (item.findViewById(R.id.titulo) as TextView).text = interesse.tituloInteresse

            switchColor((item.findViewById(R.id.switchinteresse) as SwitchCompat).isChecked, item.findViewById(R.id.switchinteresse) as SwitchCompat)

            (item.findViewById(R.id.switchinteresse) as SwitchCompat).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                // Each listener captures its own interesse. Turning on appends it; turning off
                // removes the first selected entry whose title equals this row's title text.
                // Example: A on, B on, A off leaves [B], so the save button stays enabled.
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {

                    switchColor(isChecked, item.findViewById(R.id.switchinteresse) as SwitchCompat)

                    if (isChecked) {
                        listaInteressesSelecionados!!.add(interesse)
                    } else if (!isChecked) {
                        for (i in listaInteressesSelecionados!!.indices) {
                            if (listaInteressesSelecionados!![i].tituloInteresse!! == (item.findViewById(R.id.titulo) as TextView).text) {
                                listaInteressesSelecionados!!.remove(listaInteressesSelecionados!![i])
                                // Stop at the first match so the index loop does not continue over
                                // a shifted list.
                                break
                            }
                        }

                    }

                    (layoutinteresses!!.findViewById(R.id.btnSalvar) as Button).isEnabled = listaInteressesSelecionados!!.size > 0
                }
            })
        }

    }

    /**
     * Tints both parts of the switch in MULTIPLY mode: the thumb gets a resource color per state
     * and the track a fixed ARGB string per state.
     */
    private fun switchColor(isCheck: Boolean, mySwitch: SwitchCompat) {
        mySwitch.thumbDrawable.setColorFilter(
                if (isCheck)
                    VerificaColor().getColor(context!!, R.color.corAzulPadrao)
                else
                    VerificaColor().getColor(context!!, R.color.cinzaMedioMais), PorterDuff.Mode.MULTIPLY)

        mySwitch.trackDrawable.setColorFilter(
                if (isCheck)
                    Color.parseColor("#4D0d87de")
                else
                    Color.parseColor("#4D979797"), PorterDuff.Mode.MULTIPLY)
    }

    /**
     * Only the save button and the photo view are registered with this listener in onCreate, so
     * the else branch handles photo taps.
     */
    override fun onClick(view: View?) {

        if (view == layoutinteresses!!.findViewById(R.id.btnSalvar) as Button) {
            // With no connection a notice is shown on layoutCadastro3 and nothing is sent.
            if (!ConexaoInternet().isOnline(context!!)) {
                ConexaoInternet().mostrarAvisoSemInternet(context!!, findViewById(R.id.layoutCadastro3) as ConstraintLayout)

            } else {
                // Interest ids are joined with "|", so selected ids 3 and 7 become "3|7" in
                // strIdsInterPHP.
                val ids = ArrayList<String>()
                for (interesse in listaInteressesSelecionados!!) {
                    ids.add(interesse.id.toString())
                }

                val data = Data()
                data.user = usuario
                data.strIdsInterPHP = ids.joinToString("|")
                data.urlFotoPerfil = urlFotoPerfil
                data.arBitmapFoto = arBitmapFoto

                // The activity is passed as context; the task keeps it weakly and later casts it
                // back to AtividadeCadastro3 to show dialogs.
                TarefaBdVisitantes(context!!).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data)

            }

        } else {
            // When tipologin is empty and the shown photo is still the default one, the gallery
            // opens directly with no dialog; every other case falls through to the options dialog.
            if (usuario!!.tipologin!!.length == 0) {
                val fotousuario = (layoutinteresses!!.findViewById(R.id.ivFoto) as ShapedImageView).drawable
                if ((fotousuario as BitmapDrawable).bitmap.sameAs((fotopadrao as BitmapDrawable).bitmap)) {
                    // The flag is set before leaving for the picker and cleared in
                    // onActivityResult after a delay.
                    MeuSingleton.instance.chamouActionSend = true
                    val photoPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    startActivityForResult(photoPickerIntent, resultgallery)
                    return
                }
            }


            val alertDialogBuilderChat = AlertDialog.Builder(this@AtividadeCadastro3)
            val alertlayout = View.inflate(this@AtividadeCadastro3, R.layout.alertacustomizado_abriralbum, null)
            alertDialogBuilderChat.setView(alertlayout)

            // The remove option shows only when the current photo differs from the default bitmap.
            val fotousuario = (layoutinteresses!!.findViewById(R.id.ivFoto) as ShapedImageView).drawable
            (alertlayout.findViewById(R.id.layoutRemoverFoto) as LinearLayout).visibility =
                    if ((fotousuario as BitmapDrawable).bitmap.sameAs((fotopadrao as BitmapDrawable).bitmap)) View.GONE else View.VISIBLE

            // Facebook option only when logged in via FB and there is no photo to remove
            (alertlayout.findViewById(R.id.layoutFB) as LinearLayout).visibility =
                    if (usuario!!.tipologin.equals("FB", ignoreCase = false) && (alertlayout.findViewById(R.id.layoutRemoverFoto) as LinearLayout).visibility == View.GONE)
                        View.VISIBLE
                    else
                        View.GONE

            (alertlayout.findViewById(R.id.layoutFB) as LinearLayout).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Restores the URL that came in the Intent, replacing a removal marker or the
                    // "" set by a gallery pick; the picked bytes in arBitmapFoto are kept.
                    urlFotoPerfil = intent.getStringExtra("urlFotoPerfil")

                    if (!urlFotoPerfil.isNullOrEmpty()) {
                        Picasso.get().load(urlFotoPerfil)
                                .placeholder(VerificaDrawable().getDrawable(context!!, R.drawable.foto_padrao))
                                .into(layoutinteresses!!.findViewById(R.id.ivFoto) as ShapedImageView)
                    }

                    alertDialogDetalhes!!.cancel()
                }
            })

            (alertlayout.findViewById(R.id.layoutAlbum) as LinearLayout).setOnClickListener(object : View.OnClickListener {
                // Uses the same request code as the direct path, so the result is handled by the
                // same branch of onActivityResult.
                override fun onClick(v: View) {
                    MeuSingleton.instance.chamouActionSend = true
                    val photoPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    startActivityForResult(photoPickerIntent, resultgallery)
                    alertDialogDetalhes!!.cancel()
                }
            })

            (alertlayout.findViewById(R.id.layoutRemoverFoto) as LinearLayout).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // This marker is non-empty, so doInBackground sends it as "urlfoto"; the view
                    // is reset to the default drawable.
                    urlFotoPerfil = "removeu_foto"

                    Picasso.get().load(R.drawable.foto_padrao)
                            .into(layoutinteresses!!.findViewById(R.id.ivFoto) as ShapedImageView)

                    alertDialogDetalhes!!.cancel()
                }
            })

            alertDialogDetalhes = alertDialogBuilderChat.create()
            alertDialogDetalhes!!.show()

        }
    }

    /**
     * For the gallery request, a successful pick is decoded at reduced size and center-cropped to
     * 100x100. It is then rotated by ClasseApoio.rotateBitmap using the image Uri and compressed
     * to JPEG at quality 90. The bytes replace arBitmapFoto and are decoded again for display.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == resultgallery) {
            try {
                if (data != null) {
                    if (resultCode == Activity.RESULT_OK) {

                        val selectedImage = data.data
                        // decodeStream returns null if opening the stream throws IOException;
                        // createScaledBitmap then throws, and the catch below leaves the photo
                        // unchanged.
                        val bitmapTemp: Bitmap? = ScalingUtilities.decodeStream(this@AtividadeCadastro3, selectedImage, 100, 100, ScalingUtilities.ScalingLogic.CROP)
                        val newBitmap: Bitmap = ScalingUtilities.createScaledBitmap(bitmapTemp, 100, 100, ScalingUtilities.ScalingLogic.CROP)
                        // Intermediate bitmaps are recycled once copied, so only the displayed one
                        // stays alive.
                        bitmapTemp?.recycle()

                        val rotatedBitmap = ClasseApoio(this).rotateBitmap(newBitmap, selectedImage!!)

                        val baos = ByteArrayOutputStream()
                        rotatedBitmap!!.compress(Bitmap.CompressFormat.JPEG, 90, baos)
                        rotatedBitmap.recycle()

                        arBitmapFoto = baos.toByteArray()
                        val arbitmaptemp = BitmapFactory.decodeByteArray(arBitmapFoto!!, 0, arBitmapFoto!!.size)
                        // Clearing the URL means the upload sends the bytes without "urlfoto".
                        urlFotoPerfil = ""
                        val imageViewFoto = layoutinteresses!!.findViewById(R.id.ivFoto) as ShapedImageView
                        imageViewFoto.setImageBitmap(arbitmaptemp)
                    }
                }

            } catch (e: Exception) {
                // Failures are only printed; the previous photo and fields stay as they were.
                e.printStackTrace()
            }

            // Runs for every result of this request, successful or not, resetting the flag 5000 ms
            // later on the main thread.
            Handler().postDelayed({ MeuSingleton.instance.chamouActionSend = false }, 5000)
        }
    }

    /**
     * CROP fills the target and cuts off the excess of the longer side; FIT keeps the whole image
     * inside the target.
     */
    internal object ScalingUtilities {

        /**
         * The first pass with inJustDecodeBounds reads only the size. That stream is then closed
         * and a fresh one opened for the real decode, since the first has been consumed.
         */
        internal fun decodeStream(context: Context, selectedImage: Uri?, dstWidth: Int, dstHeight: Int, scalingLogic: ScalingLogic): Bitmap? {
            var bitmap: Bitmap? = null

            try {
                val imageStream = context.contentResolver.openInputStream(selectedImage!!)
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeStream(imageStream, null, options)
                options.inJustDecodeBounds = false
                options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight, scalingLogic)
                imageStream?.close()

                bitmap = BitmapFactory.decodeStream(context.contentResolver.openInputStream(selectedImage),
                        null, options)
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return bitmap
        }

        /**
         * Draws the chosen source region into a new ARGB_8888 bitmap sized by dstRect, with bitmap
         * filtering. Example: a 250x187 source with CROP at 100x100 takes source
         * Rect(31,0,218,187) and scales it into 100x100.
         */
        internal fun createScaledBitmap(unscaledBitmap: Bitmap?, dstWidth: Int, dstHeight: Int, scalingLogic: ScalingLogic): Bitmap {
            val srcRect = calculateSrcRect(unscaledBitmap!!.width, unscaledBitmap.height, dstWidth, dstHeight, scalingLogic)
            val dstRect = calculateDstRect(unscaledBitmap.width, unscaledBitmap.height, dstWidth, dstHeight, scalingLogic)
            val scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(scaledBitmap)
            canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, Paint(Paint.FILTER_BITMAP_FLAG))

            return scaledBitmap
        }

        /**
         * CROP divides along the shorter relative side so the decoded image still covers the
         * target; FIT divides along the longer one. Example: 4000x3000 to 100x100 with CROP has
         * aspect 1.33 > 1, so 3000/100 = 30, which the decoder rounds down to 16, giving about
         * 250x187. A source smaller than the target yields 0, treated as 1.
         */
        private fun calculateSampleSize(srcWidth: Int, srcHeight: Int, dstWidth: Int, dstHeight: Int, scalingLogic: ScalingLogic): Int {
            return if (scalingLogic == ScalingLogic.FIT) {
                val srcAspect = srcWidth.toFloat() / srcHeight.toFloat()
                val dstAspect = dstWidth.toFloat() / dstHeight.toFloat()

                if (srcAspect > dstAspect) srcWidth / dstWidth else srcHeight / dstHeight
            } else {
                val srcAspect = srcWidth.toFloat() / srcHeight.toFloat()
                val dstAspect = dstWidth.toFloat() / dstHeight.toFloat()

                if (srcAspect > dstAspect) srcHeight / dstHeight else srcWidth / dstWidth
            }
        }

        /**
         * For CROP, keeps the destination aspect and centers the cut: a wider source loses equal
         * strips left and right, a taller one top and bottom; FIT uses the whole source.
         */
        private fun calculateSrcRect(srcWidth: Int, srcHeight: Int, dstWidth: Int, dstHeight: Int, scalingLogic: ScalingLogic): Rect {
            if (scalingLogic == ScalingLogic.CROP) {
                val srcAspect = srcWidth.toFloat() / srcHeight.toFloat()
                val dstAspect = dstWidth.toFloat() / dstHeight.toFloat()

                return if (srcAspect > dstAspect) {
                    val srcRectWidth = (srcHeight.toFloat() * dstAspect).toInt()
                    val srcRectLeft = (srcWidth - srcRectWidth) / 2
                    Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, srcHeight)
                } else {
                    // Example: 150x300 to 100x100 gives height 150 and top 75, so
                    // Rect(0,75,150,225).
                    val srcRectHeight = (srcWidth.toFloat() / dstAspect).toInt()
                    val scrRectTop = (srcHeight - srcRectHeight) / 2
                    Rect(0, scrRectTop, srcWidth, scrRectTop + srcRectHeight)
                }
            } else {
                return Rect(0, 0, srcWidth, srcHeight)
            }
        }

        /**
         * FIT shrinks one side to keep the source aspect, e.g. 200x100 into 100x100 gives
         * Rect(0,0,100,50); CROP fills the full destination.
         */
        private fun calculateDstRect(srcWidth: Int, srcHeight: Int, dstWidth: Int, dstHeight: Int, scalingLogic: ScalingLogic): Rect {
            return if (scalingLogic == ScalingLogic.FIT) {
                val srcAspect = srcWidth.toFloat() / srcHeight.toFloat()
                val dstAspect = dstWidth.toFloat() / dstHeight.toFloat()

                if (srcAspect > dstAspect) {
                    Rect(0, 0, dstWidth, (dstWidth.toFloat() / srcAspect).toInt())
                } else {
                    Rect(0, 0, (dstHeight.toFloat() * srcAspect).toInt(), dstHeight)
                }
            } else {
                Rect(0, 0, dstWidth, dstHeight)
            }
        }

        internal enum class ScalingLogic {
            CROP, FIT
        }
    }

    /**
     * Carrier for the save-button values passed through the task's vararg; being inner, each
     * instance also references the activity.
     */
    inner class Data internal constructor() {
        var user: Usuario? = null
        var strIdsInterPHP: String? = null
        var urlFotoPerfil: String? = null
        var arBitmapFoto: ByteArray? = null

    }

    /**
     * Shows a progress dialog in onPreExecute, posts the form in doInBackground and handles the
     * reply in onPostExecute; the Context is held through a WeakReference.
     */
    internal class TarefaBdVisitantes constructor(context: Context) : AsyncTask<Data, Void, String>() {
        private var usuario: Usuario? = null
        private var strIdsInterPHP: String? = null
        private var urlFotoPerfil: String? = null
        private var arBitmapFoto: ByteArray? = null
        private val contextRef: WeakReference<Context>? = WeakReference(context)
        private var mDialog: AlertDialog? = null

        override fun onPreExecute() {
            super.onPreExecute()
            val context = contextRef!!.get()
            // mDialog is null on a fresh task, so the dialog is created, made non-cancelable and
            // shown; each result branch in onPostExecute dismisses and nulls it.
            if (mDialog == null) {
                val dialog_message = context!!.resources.getString(R.string.Enviando___)
                mDialog = SpotsDialog(context, dialog_message, R.style.CustomSpotsDialog)
                mDialog!!.setCanceledOnTouchOutside(false)
                mDialog!!.setCancelable(false)
                mDialog!!.show()
            }
        }

        /**
         * Only paramsreq[0] is read. Each user field is forced with !!, so a null field throws on
         * the background thread before the request is sent.
         */
        override fun doInBackground(vararg paramsreq: Data): String {
            usuario = paramsreq[0].user
            strIdsInterPHP = paramsreq[0].strIdsInterPHP
            urlFotoPerfil = paramsreq[0].urlFotoPerfil
            arBitmapFoto = paramsreq[0].arBitmapFoto

            val params = LinkedHashMap<String, String>()
            params["tabela"] = "xxcabas_visitantes"
            params["tabela_relacao"] = "xxcabas_rel_vis_inter"
            params["tabela_interesses"] = "xxcabas_interesses"
            params["pastaapp"] = "xxcabas"
            params["condicao"] = "insereCadastro"
            params["tipologin"] = usuario!!.tipologin!!
            params["emaillogin"] = usuario!!.emaillogin!!
            params["senha"] = usuario!!.senha!!
            params["empresaAndroid"] = usuario!!.empresa!!
            params["cargoAndroid"] = usuario!!.cargo!!
            params["nomeAndroid"] = usuario!!.nome!!
            params["telefoneAndroid"] = usuario!!.telefone!!
            params["site"] = usuario!!.site!!
            params["cidadeAndroid"] = usuario!!.cidade!!
            params["paisAndroid"] = usuario!!.pais!!
            params["infosadicionaisAndroid"] = usuario!!.infosadicionais!!
            params["idFB"] = usuario!!.idFB!!
            params["strInteressesAndroid"] = strIdsInterPHP!!
            // "urlfoto" is added only for a non-null, non-empty URL, so after a gallery pick only
            // the bytes go out.
            if (urlFotoPerfil != null) {
                if (urlFotoPerfil!!.length != 0)
                    params["urlfoto"] = urlFotoPerfil!!
            }
            return ConexaoServidor.executaHttpPostParametrosImagem("https://www.servidor-app.example/app/config/visitantes2018.php", params, arBitmapFoto, contextRef!!.get()!!)
        }

        /**
         * Three fixed reply strings show an alert and stop; any other text is parsed as a JSON
         * array whose first object is the created user.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)

            // If the activity has been collected, nothing further happens.
            val context = contextRef!!.get() ?: return

            when (result) {
                "Você não está conectado à internet" -> {
                    if (mDialog != null) {
                        mDialog!!.dismiss()
                        mDialog = null
                    }
                    AlertDialogSimples(context as AtividadeCadastro3, context.resources.getString(R.string.Semacessoàinternet), context.resources.getString(R.string.Verifiquesuaconexãocomainternet_))
                    return
                }

                "erro" -> {
                    if (mDialog != null) {
                        mDialog!!.dismiss()
                        mDialog = null
                    }
                    AlertDialogSimples(context as AtividadeCadastro3, context.resources.getString(R.string.Aviso), context.resources.getString(R.string.Falhanaconexãocomoservidor_Tentenovamente_))
                    return
                }

                "usuario ja existe" -> {
                    if (mDialog != null) {
                        mDialog!!.dismiss()
                        mDialog = null
                    }
                    AlertDialogSimples(context as AtividadeCadastro3, context.resources.getString(R.string.Atencao), context.resources.getString(R.string.Emailjácadastrado_))
                    return
                }
            }


            // idLogin and tipoLogin are blanked before parsing, so a reply that fails to parse
            // leaves them empty.
            val arquivoInfo = context.getSharedPreferences("UsuarioInfo", Context.MODE_PRIVATE)
            val editor = arquivoInfo.edit()
            editor.putString("idLogin", "")
            editor.putString("tipoLogin", "")
            editor.apply()
            try {
                val jsonUsuario = JSONArray(result).getJSONObject(0)

                if (jsonUsuario != null) {

                    val usuario = Usuario()
                    usuario.nome = jsonUsuario.getString("nome")
                    usuario.emaillogin = jsonUsuario.getString("emaillogin")
                    // Stores the length of the submitted password as a string.
                    usuario.senha = this.usuario!!.senha!!.length.toString()
                    usuario.empresa = jsonUsuario.getString("empresa")
                    usuario.cargo = jsonUsuario.getString("cargo")
                    usuario.id = jsonUsuario.getString("id")
                    usuario.tipologin = jsonUsuario.getString("tipologin")
                    usuario.foto = jsonUsuario.getString("foto")
                    usuario.site = jsonUsuario.getString("site")
                    usuario.telefone = jsonUsuario.getString("telefone")
                    usuario.cidade = jsonUsuario.getString("cidade")
                    usuario.pais = jsonUsuario.getString("pais")
                    usuario.infosadicionais = jsonUsuario.getString("infosadicionais")

                    // Interest ids from the reply are mapped to the local list by id; ids with no
                    // match are skipped, and a repeated id adds its interest again.
                    val tempInteresses = ArrayList<Interesses>()
                    val arrInte = JSONArray(jsonUsuario.getString("interesses"))
                    val count = arrInte.length()

                    for (i in 0 until count) {
                        val idInteresse = arrInte.getString(i)
                        for (interesse in ClasseApoio(null).listarInteresses()) {
                            if (interesse.id == idInteresse) {
                                tempInteresses.add(interesse)
                                break
                            }
                        }
                    }
                    usuario.listaInteresses = tempInteresses

                    // The same editor is reused; this second apply sets logado and writes the real
                    // id and login type.
                    editor.putBoolean("logado", true)
                    editor.putString("idLogin", usuario.id)
                    editor.putString("tipoLogin", usuario.tipologin)
                    editor.apply()

                    val dtbase = DBAdapter(context)
                    // The user is inserted only if no local row with that id exists; an existing
                    // row is left as is.
                    if (dtbase.buscarUsuario(usuario.id!!) == null)
                        dtbase.inserirUsuario(usuario)

                    if (mDialog != null) {
                        mDialog!!.dismiss()
                        mDialog = null
                    }

                    // Non-cancelable dialog whose only button hands off to
                    // AtividadeCadastro3AbrePrincipalListener with the activity.
                    val alertBuilder = AlertDialog.Builder(context as AtividadeCadastro3)
                    alertBuilder.setTitle(context.resources.getString(R.string.Alerta))
                    alertBuilder.setMessage(context.resources.getString(R.string.Cadastrorealizado))
                    alertBuilder.setIcon(android.R.drawable.ic_dialog_alert)
                    alertBuilder.setCancelable(false)
                    alertBuilder.setNeutralButton("Ok", AtividadeCadastro3AbrePrincipalListener(context))
                    alertBuilder.create()
                    alertBuilder.show()

                }
            } catch (e: Exception) {
                // Any JSON or lookup failure only closes the progress dialog; no message is shown.
                if (mDialog != null) {
                    mDialog!!.dismiss()
                    mDialog = null
                }
            }

        }
    }

}
