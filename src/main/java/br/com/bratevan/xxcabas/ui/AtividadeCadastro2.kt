/*
 * Second step of a sign-up flow: it takes a user serialized as JSON, plus an optional photo given
 * as a URL or as JPEG bytes, all from the launching intent. The user can type up to 400 characters
 * of extra information, with a live count of the characters left, and can pick, restore or remove
 * a profile photo. A photo picked from the gallery goes through `ScalingUtilities`, which
 * downsamples it on decode and then crops it to 100x100; it is then rotated, compressed to JPEG
 * and kept in `arBitmapFoto`. The "next" button writes the text into the user and passes the user,
 * the bytes and the URL on to `AtividadeCadastro3`. `MeuSingleton.instance.chamouActionSend` is
 * set to true before the gallery opens and set back to false 5 seconds after the result comes
 * back.
 */
package br.com.bratevan.xxcabas.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Usuario
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.interfaces.FecharTeclado
import br.com.bratevan.xxcabas.interfaces.VerificaDrawable
import br.com.bratevan.xxcabas.model.MeuSingleton

import cn.gavinliu.android.lib.shapedimageview.ShapedImageView

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.firebase.analytics.FirebaseAnalytics
import com.hanks.lineheightedittext.LineHeightEditText
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.atividade_cadastro2.*

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

@Suppress("DEPRECATION")
class AtividadeCadastro2 : Activity(), View.OnClickListener {
    private var context: Context? = null

    var alertDialogDetalhes:AlertDialog?=null

    private var btnProximaEtapa: Button?=null
    var usuario: Usuario? = null

    /**
     * Request code for the gallery pick; `onActivityResult` only handles results that carry this
     * same value.
     */
    private var resultgallery = 0
    /**
     * JPEG bytes of the current photo, either received from the intent or produced by
     * `onActivityResult`; they are forwarded only when non-null.
     */
    private var arBitmapFoto: ByteArray? = null
    var ivFoto:ImageView?=null
    /**
     * Besides a real URL, this holds "" after a gallery pick and "removeu_foto" after the user
     * removes the photo; both marker values are forwarded as they are.
     */
    var urlFotoPerfil:String?=null

    /**
     * Reference image compared pixel by pixel through `sameAs` to tell whether `ivFoto` still
     * shows the default photo.
     */
    private var fotopadrao:Drawable?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context=this
        fotopadrao=VerificaDrawable().getDrawable(context, R.drawable.foto_padrao)
        setContentView(R.layout.atividade_cadastro2)
        val mFirebaseAnalytics=FirebaseAnalytics.getInstance(context!!)
        mFirebaseAnalytics.setCurrentScreen(this,"Cadastro etapa 2",null)

        title=context!!.getString(R.string.Criarconta)
        ivFoto=findViewById<ShapedImageView>(R.id.ivFoto2)
        ivFoto!!.setOnClickListener(this)
        if(intent.hasExtra("usuario")){
            val objectMapper= ObjectMapper()
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false)
            // Unknown JSON properties are ignored, so extra fields in the payload do not make
            // deserialization fail.
            usuario=objectMapper.readValue(intent.getStringExtra("usuario"),Usuario::class.java)
        }
        if(intent.hasExtra("urlFotoPerfil")){
            urlFotoPerfil=intent.getStringExtra("urlFotoPerfil")
            // An empty URL skips loading, so the view keeps whatever image the layout gives it.
            if(urlFotoPerfil!!.isNotEmpty()){
                Picasso.get().load(urlFotoPerfil)
                    .placeholder(VerificaDrawable().getDrawable(context,R.drawable.foto_padrao))
                    .into(ivFoto)
            }
        }
        // When bytes are present they are decoded synchronously and set directly on the view.
        if(intent.hasExtra("arBitmapFoto")){
            arBitmapFoto=intent.getByteArrayExtra("arBitmapFoto")
            var bm=BitmapFactory.decodeByteArray(arBitmapFoto, 0, arBitmapFoto!!.size)
            ivFoto!!.setImageBitmap(bm)
        }
        btnProximaEtapa=findViewById(R.id.btnProximo)
        btnProximaEtapa!!.setOnClickListener(this)
        etInfos!!.addTextChangedListener(GenericTextWatcher(etInfos!!))
        // The 400 limit here must match the constant in `calcularTamanhoInformacoesAdicionais`, or
        // the counter will disagree with the real limit.
        etInfos!!.filters= arrayOf(InputFilter.LengthFilter(400))
        val activityRootView = window
            .decorView.findViewById<View>(
                android.R.id.content
            )
        // Esconde o botão quando o teclado ocupa mais de 15% da altura da tela
        activityRootView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            // Runs on every layout pass; the part of the root height hidden below the visible
            // frame counts as keyboard. Example: root 2000 px, visible bottom 1200 → diff 800 >
            // 300 (15%), so the button is hidden.
            override fun onGlobalLayout() {
                val r = Rect()
                activityRootView.getWindowVisibleDisplayFrame(r)
                val heightDiff: Double = (activityRootView.rootView
                    .height - r.bottom).toDouble()
                if (heightDiff > activityRootView.rootView
                        .height * 0.15
                ) {
                    btnProximaEtapa!!.visibility = View.GONE
                } else {
                    btnProximaEtapa!!.visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * Branches are tested in order: the next button first, then a direct gallery pick, then the
     * options dialog, which handles every other click, in practice the photo.
     */
    override fun onClick(v: View) {
        when {
            v==btnProximaEtapa -> {
                FecharTeclado(this)
                // The typed text must be stored before serialization so that it reaches the next
                // step.
                usuario!!.infosadicionais=etInfos!!.text.toString()
                val intent=Intent(this, AtividadeCadastro3::class.java)
                val objectMapper= ObjectMapper()
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false)
                intent.putExtra("usuario", objectMapper.writeValueAsString(usuario))
                // Only non-null extras are added, so the next step can tell an absent photo from
                // an empty one.
                if(arBitmapFoto!=null){
                    intent.putExtra("arBitmapFoto", arBitmapFoto!!)
                }
                if(urlFotoPerfil!=null){
                    intent.putExtra("urlFotoPerfil", urlFotoPerfil)
                }
                startActivity(intent)
            }
            // With an empty login type and the default photo still shown, there is nothing to
            // restore or remove, so the gallery opens with no dialog.
            usuario!!.tipologin!!.isEmpty()&&(ivFoto!!.drawable as BitmapDrawable).bitmap.sameAs((fotopadrao as BitmapDrawable).bitmap)->{
                MeuSingleton.instance.chamouActionSend=true
                startActivityForResult(Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI),resultgallery)
            }
            else->{
                val builder = AlertDialog.Builder(this)
                val layoutAlerta=View.inflate(context,R.layout.alertacustomizado_abriralbum,null)
                builder.setView(layoutAlerta)
                // "Remove photo" appears only when the current image differs from the default one.
                layoutAlerta.findViewById<LinearLayout>(R.id.layoutRemoverFoto).visibility=if(
                    (ivFoto!!.drawable as BitmapDrawable).bitmap
                        .sameAs((fotopadrao as BitmapDrawable).bitmap))
                    View.GONE else View.VISIBLE
                // The Facebook option appears only for "FB" logins and only when "remove" is
                // hidden, that is, when the default photo is shown.
                layoutAlerta.findViewById<LinearLayout>(R.id.layoutFB).visibility=if(usuario!!.tipologin=="FB"&&layoutAlerta.findViewById<LinearLayout>(R.id.layoutRemoverFoto).visibility==View.GONE)
                    View.VISIBLE else View.GONE
                layoutAlerta.findViewById<LinearLayout>(R.id.layoutFB).setOnClickListener(object:View.OnClickListener{
                    override fun onClick(v: View?) {
                        // Reads the URL again from the intent this activity was started with,
                        // which brings back the original profile picture.
                        urlFotoPerfil=intent.getStringExtra("urlFotoPerfil")
                        Picasso.get().load(urlFotoPerfil)
                            .placeholder(VerificaDrawable().getDrawable(context,R.drawable.foto_padrao))
                            .into(ivFoto)
                        alertDialogDetalhes!!.cancel()
                    }
                })
                layoutAlerta.findViewById<LinearLayout>(R.id.layoutAlbum).setOnClickListener(object:View.OnClickListener{
                    override fun onClick(v: View?) {
                        MeuSingleton.instance.chamouActionSend=true
                        val i = Intent(
                            "android.intent.action.PICK",
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        )

                        startActivityForResult(i, resultgallery)

                        alertDialogDetalhes!!.cancel()
                    }
                })
                layoutAlerta.findViewById<LinearLayout>(R.id.layoutRemoverFoto).setOnClickListener(object:View.OnClickListener{
                    override fun onClick(v: View?) {
                        // The marker value travels to the next step as the URL; the default image
                        // is loaded only for display.
                        urlFotoPerfil="removeu_foto"
                        Picasso.get().load(R.drawable.foto_padrao).into(ivFoto)
                        alertDialogDetalhes!!.cancel()
                    }

                })
                // The listeners above read `alertDialogDetalhes` only when clicked, so assigning
                // it after they are attached still lets them cancel this dialog.
                alertDialogDetalhes= builder.create()
                alertDialogDetalhes!!.show()
            }
        }
    }

    /**
     * Returns the characters left as text, for example 150 typed → "250".
     */
    private fun calcularTamanhoInformacoesAdicionais(n_caracteres:Int):String{
        return (400-n_caracteres).toString()
    }

    public override fun onActivityResult(
        requestCode: Int, resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a null result skips processing, but the flag reset below still runs
        // for this request code.
        if (requestCode == resultgallery) {
            if (resultCode == RESULT_OK && data != null) {
                // Let's read picked image data - its URI
                val pickedImage = data.data
                try {
                    // Decodes at a reduced sample size first, so a large photo is never loaded at
                    // full resolution before it is cropped.
                    val bitmap = ScalingUtilities.decodeStream(
                        this,
                        pickedImage,
                        100,
                        100,
                        ScalingUtilities.ScalingLogic.CROP
                    )
                    var bitmapScaled = ScalingUtilities.createScaledBitmap(
                        bitmap,
                        100,
                        100,
                        ScalingUtilities.ScalingLogic.CROP
                    )

                    // The sampled bitmap is no longer needed once it has been drawn into the
                    // 100x100 copy.
                    bitmap?.recycle()

                    val clAS=ClasseApoio(this)
                    // `rotateBitmap` receives the picked URI together with the scaled bitmap, and
                    // its result replaces that bitmap.
                    bitmapScaled= clAS.rotateBitmap(bitmapScaled,pickedImage!!)

                    val stream = ByteArrayOutputStream()
                    bitmapScaled.compress(Bitmap.CompressFormat.JPEG, 90, stream)
                    // The compressed bytes now hold the image, so the bitmap is recycled and the
                    // view gets a new bitmap decoded from those bytes.
                    bitmapScaled.recycle()
                    arBitmapFoto=stream.toByteArray()

                    val bm=BitmapFactory.decodeByteArray(arBitmapFoto,0,arBitmapFoto!!.size)
                    // Clearing the URL marks the photo as a local pick, so the bytes and not a
                    // remote URL describe it for the next step.
                    urlFotoPerfil=""
                    ivFoto!!.setImageBitmap(bm)
                } catch (e: Exception) {

                    // Any failure in the pipeline is only logged; the view and the stored bytes
                    // keep their earlier values.
                    e.printStackTrace()
                }
            }
            // Libera o sinalizador da galeria após 5 segundos
            val handler = Handler()
            // Runs whether or not an image was picked, 5000 ms after the result arrives.
            handler.postDelayed({
                MeuSingleton.instance.chamouActionSend=false
            }, 5000)
        }

    }

    /**
     * Updates the counter only when the watched view is `etInfos`; the count is the full text
     * length after each change.
     */
    private inner class GenericTextWatcher (private val view: View): TextWatcher {
        override fun afterTextChanged(editable: Editable) {}
        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }
        override fun onTextChanged(
            charSequence: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {
            when (view) {
                etInfos -> tvContagemCaracteres!!.text = calcularTamanhoInformacoesAdicionais(charSequence.toString().length)

            }
        }
    }

    /**
     * Shrinks images in two stages: sampling during decode, then drawing a chosen source area into
     * a target-sized bitmap.
     */
    object  ScalingUtilities  {
        enum class ScalingLogic {
            CROP, FIT
        }

        /**
         * Returns null on an `IOException`, but a null `uri` throws rather than returning null.
         */
        internal fun decodeStream(
            context:Context,
            uri:Uri?,
            dstWidth: Int,
            dstHeight: Int,
            scalingLogic: ScalingLogic
        ):Bitmap?{
            try{
                var stream:InputStream?=context.contentResolver.openInputStream(uri!!)
                val options = BitmapFactory.Options()
                // The first pass only reads the image size, which `calculateSampleSize` needs
                // before the real decode.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeStream(stream,null, options)
                options.inJustDecodeBounds = false
                options.inSampleSize =
                    calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight, scalingLogic)
                stream?.close()
                // The first decode used up the stream, so the content is opened again for the
                // second pass.
                stream=context.contentResolver.openInputStream(uri)
                return BitmapFactory.decodeStream(stream,null,options)
            }catch (e:IOException){
                e.printStackTrace()
                return null
            }

        }

        /**
         * Draws the area chosen by `calculateSrcRect` into a bitmap sized by `calculateDstRect`,
         * with bitmap filtering on; a null input throws.
         */
        internal fun createScaledBitmap(
            unscaledBitmap: Bitmap?,
            dstWidth: Int,
            dstHeight: Int,
            scalingLogic: ScalingLogic
        ): Bitmap {
            val srcRect =
                calculateSrcRect(unscaledBitmap!!.width, unscaledBitmap.height, dstWidth, dstHeight, scalingLogic)
            val dstRect =
                calculateDstRect(unscaledBitmap.width, unscaledBitmap.height, dstWidth, dstHeight, scalingLogic)
            val scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(scaledBitmap)
            canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, Paint(Paint.FILTER_BITMAP_FLAG))
            return scaledBitmap
        }

        /**
         * Integer division, so a source smaller than the target gives 0, which the decoder treats
         * as 1. Example: CROP of 4000x3000 to 100x100 → aspect 1.33 > 1 → 3000/100 = 30, which the
         * decoder rounds down to 16.
         */
        private fun calculateSampleSize(
            srcWidth: Int,
            srcHeight: Int,
            dstWidth: Int,
            dstHeight: Int,
            scalingLogic: ScalingLogic
        ): Int {
            return if (scalingLogic == ScalingLogic.FIT) {
                val srcAspect = srcWidth.toFloat() / srcHeight.toFloat()
                val dstAspect = dstWidth.toFloat() / dstHeight.toFloat()
                if (srcAspect > dstAspect) {
                    srcWidth / dstWidth
                } else {
                    srcHeight / dstHeight
                }
            } else {
                val srcAspect = srcWidth.toFloat() / srcHeight.toFloat()
                val dstAspect = dstWidth.toFloat() / dstHeight.toFloat()
                if (srcAspect > dstAspect) {
                    srcHeight / dstHeight
                } else {
                    srcWidth / dstWidth
                }
            }
        }

        /**
         * For CROP, takes the largest centered area with the target aspect ratio. Example: 250x187
         * to 100x100 → width 187, left (250-187)/2 = 31 → Rect(31, 0, 218, 187). FIT uses the
         * whole source.
         */
        private fun calculateSrcRect(
            srcWidth: Int,
            srcHeight: Int,
            dstWidth: Int,
            dstHeight: Int,
            scalingLogic: ScalingLogic
        ): Rect {
            return if (scalingLogic == ScalingLogic.CROP) {
                val srcAspect = srcWidth.toFloat() / srcHeight.toFloat()
                val dstAspect = dstWidth.toFloat() / dstHeight.toFloat()
                if (srcAspect > dstAspect) {
                    val srcRectWidth = (srcHeight * dstAspect).toInt()
                    val srcRectLeft = (srcWidth - srcRectWidth) / 2
                    Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, srcHeight)
                } else {
                    val srcRectHeight = (srcWidth / dstAspect).toInt()
                    val scrRectTop = (srcHeight - srcRectHeight) / 2
                    Rect(0, scrRectTop, srcWidth, scrRectTop + srcRectHeight)
                }
            } else {
                Rect(0, 0, srcWidth, srcHeight)
            }
        }

        /**
         * FIT keeps the source aspect ratio inside the target box, for example 200x100 to 100x100
         * → Rect(0, 0, 100, 50); CROP always fills the whole target.
         */
        private fun calculateDstRect(
            srcWidth: Int,
            srcHeight: Int,
            dstWidth: Int,
            dstHeight: Int,
            scalingLogic: ScalingLogic
        ): Rect {
            return if (scalingLogic == ScalingLogic.FIT) {
                val srcAspect = srcWidth.toFloat() / srcHeight.toFloat()
                val dstAspect = dstWidth.toFloat() / dstHeight.toFloat()
                if (srcAspect > dstAspect) {
                    Rect(0, 0, dstWidth, (dstWidth / srcAspect).toInt())
                } else {
                    Rect(0, 0, (dstHeight * srcAspect).toInt(), dstHeight)
                }
            } else {
                Rect(0, 0, dstWidth, dstHeight)
            }
        }
    }

}
