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
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Usuario
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.interfaces.FecharTeclado
import br.com.bratevan.xxcabas.interfaces.VerificaColor
import br.com.bratevan.xxcabas.interfaces.VerificaDrawable
import br.com.bratevan.xxcabas.model.MeuSingleton
import cn.gavinliu.android.lib.shapedimageview.ShapedImageView
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.Picasso
import java.io.ByteArrayOutputStream
import java.io.IOException

/**
 * Cadastro dados pessoais
 */
class AtividadeCadastro1 : Activity(), View.OnClickListener, View.OnFocusChangeListener {

    private var arBitmapFoto: ByteArray? = null //armazena o arquivo da foto recuperada

    internal var ivFoto: ImageView? = null //imagem de perfil

    internal var btnProximaEtapa: Button? = null //botao de salvar / editar / ir para proxima etapa

    internal var etNome: EditText? = null
    internal var etEmail: EditText? = null
    internal var etSenha: EditText? = null
    private var etEmpresa: EditText? = null
    private var etCargo: EditText? = null
    private var etCidade: EditText? = null
    private var etPais: EditText? = null
    private var etTelefone: EditText? = null
    private var etSite: EditText? = null
    private var foto_padrao: Drawable? = null //imagem padrao de perfil
    internal var listEditTexts: ArrayList<EditText>? = null //list para controle de foco dos edittexts
    internal var layoutBotaoSalvar: ConstraintLayout? = null //layout do botao que some quando o teclado aparece
    internal var contagemBotao: ArrayList<String>? = null //para avaliar se o botao deve ser disponibilizado ou nao
    private var azulpadrao: Int? = null //guarda a cor azul padrao do APP
    private var cinzamedio: Int? = null //guarda a respectiva cor para controlar a animacao dos bottomlines
    internal var urlFotoPerfil: String? = null //utilizada para receber como parametro o endereco do foto de perfil

    internal var usuario: Usuario? = null //usuario
    internal var layoutmaster: ConstraintLayout? = null //layout master da atividade para monitorar a visibilidade do teclado
    internal lateinit var layoutdados: View //layout que se encontra layoutmaster
    private var context: Context? = null //para acessar elementos visuais interno
    internal var alertDialogDetalhes: AlertDialog? = null
    private var resultgallery: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cinzamedio = VerificaColor().getColor(this, R.color.cinzaMedio)
        azulpadrao = VerificaColor().getColor(this, R.color.corAzulPadrao)
        foto_padrao = VerificaDrawable().getDrawable(this, R.drawable.foto_padrao)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){//layout para api >= 19
            setContentView(R.layout.atividade_cadastro1_21)
            layoutmaster = findViewById(R.id.layoutCadastro1_21) //layout master para referenciar no monitoramento de visibilidade do teclado
            layoutdados = findViewById(R.id.includedLayout21) //recebe o include layout contendo os dados
            ivFoto = layoutdados.findViewById<ShapedImageView>(R.id.ivFoto21)!!
            layoutdados.setBackgroundColor(Color.TRANSPARENT) //cor transparente para dados layout
            etNome = layoutdados.findViewById<EditText>(R.id.etNome21)!!
            etEmail = layoutdados.findViewById<EditText>(R.id.etEmail21)!!
            etSenha = layoutdados.findViewById<EditText>(R.id.etSenha21)!!
            etEmpresa = layoutdados.findViewById<EditText>(R.id.etEmpresa21)!!
            etCargo = layoutdados.findViewById<EditText>(R.id.etCargo21)!!
            etTelefone = layoutdados.findViewById(R.id.etTelefone21)
            etSite = layoutdados.findViewById<EditText>(R.id.etSite21)!!
            etCidade = layoutdados.findViewById<EditText>(R.id.etCidade21)!!
            etPais = layoutdados.findViewById<EditText>(R.id.etPais21)!!
            val etInfos = layoutdados.findViewById<EditText>(R.id.etInfos21)!!
            val tvContagemCaracteres = layoutdados.findViewById<TextView>(R.id.tvContagemCaracteres21)!!
            etInfos.visibility = View.GONE //oculto
            tvContagemCaracteres.visibility = View.GONE
            btnProximaEtapa = layoutdados.findViewById<Button>(R.id.btnSalvar21)!!
            //referenciando o layoutbotao
            layoutBotaoSalvar = layoutdados.findViewById(R.id.layoutbotaosalvar21)

            //adiciona a lista para controle de foco
            listEditTexts = ArrayList<EditText>()
            listEditTexts!!.add(etEmpresa!!)
            listEditTexts!!.add(etCargo!!)
            listEditTexts!!.add(etCidade!!)
            listEditTexts!!.add(etPais!!)
            listEditTexts!!.add(etTelefone!!)
            listEditTexts!!.add(etSite!!)

            //oculta layout de senha caso seja via FB
            if (intent.hasExtra("usuario")) {
                val inputLayoutSenha = layoutdados.findViewById<TextInputLayout>(R.id.input_layout_senha)
                inputLayoutSenha.visibility = View.GONE
            }
        } else {//layout para api < 19
            setContentView(R.layout.atividade_cadastro1)

            layoutdados = findViewById(R.id.includedLayout16) //recebe o include layout contendo os dados
            layoutdados.setBackgroundColor(Color.TRANSPARENT) //cor transparente para dados layout
            layoutmaster = findViewById(R.id.layoutCadastro1_16) //layout master para referenciar no monitoramento de visibilidade do teclado
            ivFoto = layoutdados.findViewById<ShapedImageView>(R.id.ivFoto16)!!
            etNome = layoutdados.findViewById<AppCompatEditText>(R.id.etNome16)!!
            etEmail = layoutdados.findViewById<AppCompatEditText>(R.id.etEmail16)!!
            etSenha = layoutdados.findViewById<AppCompatEditText>(R.id.etSenha16)!!
            etEmpresa = layoutdados.findViewById<AppCompatEditText>(R.id.etEmpresa16)!!
            etCargo = layoutdados.findViewById<AppCompatEditText>(R.id.etCargo16)!!
            etTelefone = layoutdados.findViewById<AppCompatEditText>(R.id.etTelefone16)
            etSite = layoutdados.findViewById<AppCompatEditText>(R.id.etSite16)!!
            etCidade = layoutdados.findViewById<AppCompatEditText>(R.id.etCidade16)!!
            etPais = layoutdados.findViewById<AppCompatEditText>(R.id.etPais16)!!
            val etInfos = layoutdados.findViewById<AppCompatEditText>(R.id.etInfos16)!!
            val tvContagemCaracteres = layoutdados.findViewById<TextView>(R.id.tvContagemCaracteres16)!!
            etInfos.visibility = View.GONE //oculto
            tvContagemCaracteres.visibility = View.GONE
            btnProximaEtapa = layoutdados.findViewById<Button>(R.id.btnSalvar16)!!
            //referenciando o layoutbotao
            layoutBotaoSalvar = layoutdados.findViewById(R.id.layoutbotaosalvar)

            //adiciona a lista para controle de foco
            listEditTexts = ArrayList()
            listEditTexts!!.add(etEmpresa!!)
            listEditTexts!!.add(etCargo!!)
            listEditTexts!!.add(etCidade!!)
            listEditTexts!!.add(etPais!!)
            listEditTexts!!.add(etTelefone!!)
            listEditTexts!!.add(etSite!!)

            //colorindo linhas padrao para api < 19
            var background: Drawable = etNome!!.background
            background.setColorFilter(cinzamedio!!, PorterDuff.Mode.SRC_ATOP)
            etNome!!.setBackground(background)

            background = etEmail!!.background
            background.setColorFilter(cinzamedio!!, PorterDuff.Mode.SRC_ATOP)
            etEmail!!.background = background

            background = etSenha!!.background
            background.setColorFilter(cinzamedio!!, PorterDuff.Mode.SRC_ATOP)
            etSenha!!.background = background

            for (editText in listEditTexts!!) {
                background = editText.background
                background.setColorFilter(cinzamedio!!, PorterDuff.Mode.SRC_ATOP)
                editText.background = background
            }

            //oculta layout de senha caso seja via FB
            if (intent.hasExtra("usuario")) {
                etSenha!!.visibility = View.GONE
            }
        }

        //adiciona os listeners
        etNome!!.addTextChangedListener(GenericTextWatcher(etNome!!))
        etEmail!!.addTextChangedListener(GenericTextWatcher(etEmail!!))
        etSenha!!.addTextChangedListener(GenericTextWatcher(etSenha!!))

        etNome!!.onFocusChangeListener = this
        etEmail!!.onFocusChangeListener = this
        etSenha!!.onFocusChangeListener = this
        etEmpresa!!.onFocusChangeListener = this
        etCargo!!.onFocusChangeListener = this
        for (editText in listEditTexts!!) {
            editText.onFocusChangeListener = this
        }

        this.context = this
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "Cadastro etapa 1", null)

        //adiciona o ContagemBotao
        contagemBotao = ArrayList()

        //controle do click simples
        ivFoto!!.setOnClickListener(this)
        ivFoto!!.setImageDrawable(foto_padrao)

        //cria o usuario caso ainda nao exista
        if (usuario == null) {
            usuario = Usuario()
            usuario!!.tipologin = "" //cadastro padrao
            usuario!!.idFB = ""
        }
        if (intent.getStringExtra("usuario") != null) {
            //se veio via Facebook
            //realiza a conversao de usuario a partir do recuperado no extra
            val mapper = ObjectMapper()//converte de string para usuario
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

            val usuarioFB = mapper.readValue(intent.getStringExtra("usuario"), Usuario::class.java)
            //insere nos dados de entrada
            etNome!!.setText(usuarioFB.nome)
            etEmail!!.setText(usuarioFB.emaillogin)
            Picasso.get()
                    .load(usuarioFB.foto)
                    .error(VerificaDrawable().getDrawable(this, R.drawable.foto_padrao))
                    .into(ivFoto)

            urlFotoPerfil = usuarioFB.foto
            usuario = usuarioFB
            //atribui FB ao tipologin do usuario
            usuario!!.tipologin = "FB"
            contagemBotao!!.add("tag3")
        }

        btnProximaEtapa!!.setOnClickListener(this)

        //texto do botao
        btnProximaEtapa!!.text = this.getString(R.string.Próximo)

        //habilita o botao se estiver tudo preenchido
        btnProximaEtapa!!.isEnabled = contagemBotao!!.size == 3

        // esta linha faz o teclado esconder caso clique em done
        etPais!!.imeOptions = EditorInfo.IME_ACTION_DONE

        //monitoramento de visibilidade do teclado para layout
        layoutmaster!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                val r = Rect() //Rect describes a rectangular area
                layoutmaster!!.getWindowVisibleDisplayFrame(r) //Retrieve the display frame of the given view
                val screenHeight = layoutmaster!!.rootView.height
                val keypadHeight = screenHeight - r.bottom //altura ocupada pelo teclado

                if (keypadHeight > screenHeight * 0.15) { // keyboard is opened
                    layoutBotaoSalvar!!.visibility = View.GONE //oculta o botao de salvar / proximo
                } else {
                    layoutBotaoSalvar!!.visibility = View.VISIBLE //visibiliza o botao de salvar / proximo
                    //limpa todos os foco dos edittext
                    for (editText in listEditTexts!!) {
                        editText.clearFocus()
                    }
                    etNome!!.clearFocus()
                    etEmail!!.clearFocus()
                    etSenha!!.clearFocus()
                }
            }
        })
    }

    override fun onClick(v: View) { //clique em qualquer elemento da tela
        if (v === btnProximaEtapa) { //caso o botao de proxima etapa, avanca
            FecharTeclado(this)

            //armazena no usuario todas as informacoes do usuario
            usuario!!.nome = etNome!!.text.toString()
            usuario!!.emaillogin = etEmail!!.text.toString()
            usuario!!.senha = etSenha!!.text.toString()
            usuario!!.empresa = etEmpresa!!.text.toString()
            usuario!!.cargo = etCargo!!.text.toString()
            usuario!!.cidade = etCidade!!.text.toString()
            usuario!!.pais = etPais!!.text.toString()
            usuario!!.telefone = etTelefone!!.text.toString()
            usuario!!.site = etSite!!.text.toString()

            //caso o usuario nao possua tipologin (cadastro padrao), usa string vazia
            val tipologin = usuario!!.tipologin
            val tipologin_ = if (tipologin!!.length != 0) usuario!!.tipologin else ""
            usuario!!.tipologin = tipologin_

            val intentCadastro2 = Intent(this, AtividadeCadastro2::class.java) //iniciando a proxima etapa do cadastro

            //transformando objeto em string
            val usuariostring: String
            val mapper = ObjectMapper()
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            usuariostring = mapper.writeValueAsString(usuario)

            intentCadastro2.putExtra("usuario", usuariostring)
            if (arBitmapFoto != null) {
                intentCadastro2.putExtra("arBitmapFoto", arBitmapFoto) //transferindo imagem de perfil via extra
            }
            if (urlFotoPerfil != null) {
                intentCadastro2.putExtra("urlFotoPerfil", urlFotoPerfil) //enviando a url de perfil
            }
            startActivity(intentCadastro2)
        } else {//se clicou no icone de Imagem
            if (usuario!!.tipologin!!.isEmpty() && (ivFoto!!.drawable as BitmapDrawable).bitmap.sameAs((foto_padrao as BitmapDrawable).bitmap)) {//se usuario nao criou via FB e a foto eh a padrao
                MeuSingleton.instance.chamouActionSend = true
                startActivityForResult(
                        Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        ),
                        resultgallery
                )
            } else { //se eh via FB ou jah existe foto em perfil, mostra o menu de troca ou remover foto
                val builder = AlertDialog.Builder(this)
                val layoutAlerta = View.inflate(this@AtividadeCadastro1.context, R.layout.alertacustomizado_abriralbum, null)
                builder.setView(layoutAlerta)

                //caso seja padrao, oculta opcao de remocao de foto
                val layoutRemoverFoto = layoutAlerta.findViewById<LinearLayout>(R.id.layoutRemoverFoto)
                layoutRemoverFoto.visibility = if ((ivFoto!!.drawable as BitmapDrawable).bitmap.sameAs((foto_padrao as BitmapDrawable).bitmap))
                    View.GONE
                else
                    View.VISIBLE

                //exibe a opcao de foto do FB somente para usuario via FB com foto padrao
                val layoutFacebook = layoutAlerta.findViewById<LinearLayout>(R.id.layoutFB)
                layoutFacebook.visibility = if (usuario!!.tipologin.equals("FB", ignoreCase = false)) {
                    if (layoutRemoverFoto.visibility != View.GONE) View.GONE else View.VISIBLE
                } else
                    View.GONE

                layoutFacebook.setOnClickListener(AtividadeCadastro1FotoFacebookListener(this))

                val layoutgallery = layoutAlerta.findViewById<LinearLayout>(R.id.layoutAlbum)
                layoutgallery.setOnClickListener {
                    //abre o album do celular
                    MeuSingleton.instance.chamouActionSend = true
                    val i = Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    )
                    startActivityForResult(i, resultgallery)
                    alertDialogDetalhes!!.cancel()
                }

                layoutRemoverFoto.setOnClickListener {
                    urlFotoPerfil = "removeu_foto" //marca que o usuario removeu a foto
                    Picasso.get().load(R.drawable.foto_padrao).into(ivFoto)//coloca imagem padrao
                    alertDialogDetalhes!!.cancel()
                }

                alertDialogDetalhes = builder.create()
                alertDialogDetalhes!!.show()
            }
        }
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) { //alterar bottom lines edittexts
        if (v == etNome!!) {
            val background: Drawable = etNome!!.background
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                background.setColorFilter(cinzamedio!!, PorterDuff.Mode.SRC_ATOP)
                //oculta o erro do nome
                val tverroNome = layoutdados.findViewById<TextView>(R.id.tverronome)
                tverroNome.visibility = View.GONE
            }
            if (hasFocus && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                background.setColorFilter(azulpadrao!!, PorterDuff.Mode.SRC_ATOP)
            } else if (!hasFocus) {
                val auxNome = etNome!!.text.toString().replace(" ", "")
                //remove espacos para verificar se o nome esta vazio
                if (auxNome.length == 0) {
                    val msg = resources.getString(R.string.Campoobrigatório)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//se api >= 19
                        val nomeLayout: TextInputLayout = layoutdados.findViewById(R.id.input_layout_nome)
                        nomeLayout.isErrorEnabled = true
                        nomeLayout.error = msg
                    } else {
                        background.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP)
                        val tverroNome = layoutdados.findViewById<TextView>(R.id.tverronome)
                        tverroNome.visibility = View.VISIBLE
                        tverroNome.text = msg
                    }
                }
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                etNome!!.background = background
            }
        } else if (v == etEmail!!) {
            val background: Drawable = etEmail!!.background
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                background.setColorFilter(cinzamedio!!, PorterDuff.Mode.SRC_ATOP)
                //oculta a exibicao do erro de email
                val tverroEmail = layoutdados.findViewById<TextView>(R.id.tverroemail)
                tverroEmail.visibility = View.GONE
            }
            if (hasFocus && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                background.setColorFilter(azulpadrao!!, PorterDuff.Mode.SRC_ATOP)
            } else if (!hasFocus) { //perdeu o foco
                val auxEmail = etEmail!!.text.toString().replace(" ", "")
                if (auxEmail.length == 0 || !ClasseApoio(null).isValidEmail(etEmail!!.text.toString())) {
                    //se nao eh valido o email
                    val msg = resources.getString(R.string.Emailinválido)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        val emailLayout: TextInputLayout = layoutdados.findViewById(R.id.input_layout_email)
                        emailLayout.isErrorEnabled = true
                        emailLayout.error = msg
                    } else {
                        background.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP)
                        val tverroEmail = layoutdados.findViewById<TextView>(R.id.tverroemail)
                        tverroEmail.text = msg
                        tverroEmail.visibility = View.VISIBLE
                    }
                }
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                etEmail!!.background = background
            }
        } else if (v == etSenha!!) {
            val background: Drawable = etSenha!!.getBackground() //recupera o background
            if (hasFocus && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                background.setColorFilter(azulpadrao!!, PorterDuff.Mode.SRC_ATOP)
            } else if (!hasFocus) { //se perdeu o foco (!hasfocus)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    background.setColorFilter(cinzamedio!!, PorterDuff.Mode.SRC_ATOP)
                    val tverroSenha = layoutdados.findViewById<TextView>(R.id.tverrosenha)
                    tverroSenha.visibility = View.GONE
                }
                val auxSenha = etSenha!!.text.toString().replace(" ", "")
                //remocao de espacos para verificacao (auxSenha)
                if (auxSenha.length == 0 || auxSenha.length < 6 || auxSenha.length > 15) {
                    val msg = resources.getString(R.string.Asenhadeveconterde6a15caracteres_)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        val senhaLayout = layoutdados.findViewById<TextInputLayout>(R.id.input_layout_senha)
                        senhaLayout.isErrorEnabled = true
                        senhaLayout.error = msg
                    } else {
                        background.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP)
                        val tverroSenha = layoutdados.findViewById<TextView>(R.id.tverrosenha)
                        tverroSenha.text = msg
                        tverroSenha.visibility = View.VISIBLE
                    }
                }
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                etSenha!!.setBackground(background)//seta a linha do edittext
            }
        } else if (v == etEmpresa!! || v == etCargo!! || v == etTelefone!! || v == etSite!! || v == etCidade!! || v == etPais!!) {
            for (editText in listEditTexts!!) {
                if (editText == v) {
                    val background: Drawable = editText.background
                    if (hasFocus && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        background.setColorFilter(azulpadrao!!, PorterDuff.Mode.SRC_ATOP)
                        editText.setBackground(background)
                    } else if (!hasFocus && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        background.setColorFilter(cinzamedio!!, PorterDuff.Mode.SRC_ATOP)
                        editText.background = background
                    }
                    break
                }
            }
        }

        btnProximaEtapa!!.isClickable = contagemBotao!!.size == 3
        if (!btnProximaEtapa!!.isClickable) {
            btnProximaEtapa!!.setTextColor(Color.parseColor("#707070"))
        } else {
            btnProximaEtapa!!.setTextColor(Color.WHITE)
        }
    }

    private fun calcularTamanhoInformacoesAdicionais(nCaracteres: Int): String {
        return (400 - nCaracteres).toString()
    }

    object ScalingUtilities {

        /**
         * Utility function for decoding an image file. The decoded bitmap will
         * be optimized for further scaling to the requested destination dimensions
         * and scaling logic.
         *
         * @param context      context of app
         * @param uri          Uri of the image to be decoded
         * @param dstWidth     Width of destination area
         * @param dstHeight    Height of destination area
         * @param scalingLogic Logic to use to avoid image stretching
         * @return Decoded bitmap
         */
        internal fun decodeStream(
                context: Context,
                uri: Uri?,
                dstWidth: Int,
                dstHeight: Int,
                scalingLogic: ScalingLogic
        ): Bitmap? {
            var unscaledBitmap: Bitmap? = null
            try {
                val unscaledBitmapInputStream = context.contentResolver.openInputStream(uri!!)

                // Decode image size only (Options prevents from decoding the pixels, otherwise it would decode the Bitmap)
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeStream(unscaledBitmapInputStream, null, options)
                options.inJustDecodeBounds = false
                options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight, scalingLogic)
                unscaledBitmapInputStream?.close()
                unscaledBitmap = BitmapFactory.decodeStream(context.contentResolver.openInputStream(uri!!), null, options)
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return unscaledBitmap
        }

        /**
         * Utility function for creating a scaled version of an existing bitmap
         *
         * @param unscaledBitmap Bitmap to scale
         * @param dstWidth       Wanted width of destination bitmap
         * @param dstHeight      Wanted height of destination bitmap
         * @param scalingLogic   Logic to use to avoid image stretching
         * @return New scaled bitmap object
         */
        internal fun createScaledBitmap(
                unscaledBitmap: Bitmap?,
                dstWidth: Int,
                dstHeight: Int,
                scalingLogic: ScalingLogic
        ): Bitmap {
            val srcRect = calculateSrcRect(
                    unscaledBitmap!!.width, unscaledBitmap.height, dstWidth, dstHeight, scalingLogic)
            val dstRect = calculateDstRect(
                    unscaledBitmap.width, unscaledBitmap.height, dstWidth, dstHeight, scalingLogic)
            val scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(scaledBitmap)
            canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, Paint(Paint.FILTER_BITMAP_FLAG))
            return scaledBitmap
        }

        /**
         * ScalingLogic defines how scaling should be carried out if source and
         * destination image has different aspect ratio.
         *
         *
         * [ScalingLogic.CROP]: Scales the image the minimum amount while making sure that at least
         * one of the two dimensions fit inside the requested destination area.
         * Parts of the source image will be cropped to realize this.
         *
         *
         * [ScalingLogic.FIT]: Scales the image the minimum amount while making sure both
         * dimensions fit inside the requested destination area. The resulting
         * destination dimensions might be adjusted to a smaller size than
         * requested.
         */
        enum class ScalingLogic {
            CROP,
            FIT
        }

        /**
         * Calculate optimal down-sampling factor given the dimensions of a source
         * image, the dimensions of a destination area and a scaling logic.
         *
         * @param srcWidth     Width of source image
         * @param srcHeight    Height of source image
         * @param dstWidth     Width of destination area
         * @param dstHeight    Height of destination area
         * @param scalingLogic Logic to use to avoid image stretching
         * @return Optimal down scaling sample size for decoding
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
         * Calculates source rectangle for scaling bitmap
         *
         * @param srcWidth     Width of source image
         * @param srcHeight    Height of source image
         * @param dstWidth     Width of destination area
         * @param dstHeight    Height of destination area
         * @param scalingLogic Logic to use to avoid image stretching
         * @return Optimal source rectangle
         */
        private fun calculateSrcRect(
                srcWidth: Int,
                srcHeight: Int,
                dstWidth: Int,
                dstHeight: Int,
                scalingLogic: ScalingLogic
        ): Rect {
            if (scalingLogic == ScalingLogic.CROP) {
                val srcAspect = srcWidth.toFloat() / srcHeight.toFloat()
                val dstAspect = dstWidth.toFloat() / dstHeight.toFloat()

                if (srcAspect > dstAspect) {
                    val srcRectWidth = (srcHeight * dstAspect).toInt()
                    val srcRectLeft = (srcWidth - srcRectWidth) / 2
                    return Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, srcHeight)
                } else {
                    val srcRectHeight = (srcWidth / dstAspect).toInt()
                    val scrRectTop = (srcHeight - srcRectHeight) / 2
                    return Rect(0, scrRectTop, srcWidth, scrRectTop + srcRectHeight)
                }
            } else {
                return Rect(0, 0, srcWidth, srcHeight)
            }
        }

        /**
         * Calculates destination rectangle for scaling bitmap
         *
         * @param srcWidth     Width of source image
         * @param srcHeight    Height of source image
         * @param dstWidth     Width of destination area
         * @param dstHeight    Height of destination area
         * @param scalingLogic Logic to use to avoid image stretching
         * @return Optimal destination rectangle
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == resultgallery) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                // Get the Image from data
                val selectedImage = data.data
                try {
                    val bitmap: Bitmap?
                    val bitmapScaled: Bitmap?
                    bitmap = ScalingUtilities.decodeStream(
                            this,
                            selectedImage,
                            100,
                            100,
                            ScalingUtilities.ScalingLogic.CROP
                    )
                    bitmapScaled = ScalingUtilities.createScaledBitmap(
                            bitmap,
                            100,
                            100,
                            ScalingUtilities.ScalingLogic.CROP
                    )
                    bitmap?.recycle()

                    val compressedScaledBitmap: Bitmap = ClasseApoio(this).rotateBitmap(bitmapScaled, selectedImage)
                    val baos = ByteArrayOutputStream()
                    compressedScaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos)
                    compressedScaledBitmap.recycle()

                    arBitmapFoto = baos.toByteArray()
                    //decodifica o bytearray para a imagem novamente
                    val bitmapPerfil = BitmapFactory.decodeByteArray(arBitmapFoto, 0, arBitmapFoto!!.size)

                    urlFotoPerfil = ""
                    ivFoto!!.setImageBitmap(bitmapPerfil)

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            Handler().postDelayed(DesmarcaActionSendRunnable, 5000)
        }
    }

    /**
     * Classe que monitora as edit texts de perfil de usuario e executa acoes de validacao
     */
    private inner class GenericTextWatcher
    /**
     * indica ao textwatcher a qual view deve atualizar
     *
     * @param view - view que fora definida
     */
        (private val view: View) : TextWatcher {

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(editable: Editable) {
            if (view == etNome) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//se api >= 19
                    val nomeLayout: TextInputLayout = layoutdados.findViewById(R.id.input_layout_nome)
                    nomeLayout.isErrorEnabled = false
                    nomeLayout.error = null
                }
                val auxNome = etNome!!.text.toString().replace(" ", "")
                if (!contagemBotao!!.contains("tag1") && auxNome.length != 0) {
                    contagemBotao!!.add("tag1")
                } else if (contagemBotao!!.contains("tag1") && auxNome.length == 0) {
                    contagemBotao!!.removeAt(contagemBotao!!.indexOf("tag1"))
                }

            } else if (view == etEmail) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//se api >= 19
                    val emailLayout: TextInputLayout = layoutdados.findViewById(R.id.input_layout_email)
                    emailLayout.isErrorEnabled = false
                    emailLayout.error = null
                }
                val auxEmail = etEmail!!.text.toString().replace(" ", "")
                if (!contagemBotao!!.contains("tag2") && (auxEmail.length != 0 && ClasseApoio(null).isValidEmail(auxEmail))) {
                    contagemBotao!!.add("tag2")
                } else if (contagemBotao!!.contains("tag2") && (auxEmail.length == 0 || !ClasseApoio(null).isValidEmail(auxEmail))) {
                    contagemBotao!!.removeAt(contagemBotao!!.indexOf("tag2"))
                }

            } else if (view == etSenha) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//se api >= 19
                    val senhaLayout: TextInputLayout = layoutdados.findViewById(R.id.input_layout_senha)
                    senhaLayout.isErrorEnabled = false
                    senhaLayout.error = null
                }
                val auxSenha = etSenha!!.text.toString().replace(" ", "")
                //se a senha nao atende aos requisitos, remover tag3
                if (!contagemBotao!!.contains("tag3") && (auxSenha.length >= 6 && auxSenha.length <= 15)) {
                    contagemBotao!!.add("tag3")
                } else if (contagemBotao!!.contains("tag3") && (auxSenha.length < 6 || auxSenha.length > 15)) {
                    contagemBotao!!.removeAt(contagemBotao!!.indexOf("tag3"))
                }

            }
            //habilita se as 3 tags foram adicionadas
            btnProximaEtapa!!.isEnabled = contagemBotao!!.size == 3

            if (!btnProximaEtapa!!.isClickable) {
                btnProximaEtapa!!.setTextColor(Color.parseColor("#707070"))
            } else {
                btnProximaEtapa!!.setTextColor(Color.WHITE)
            }
        }
    }
}
