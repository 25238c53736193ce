/*
 * Profile editing screen: it loads the logged-in user from the local DBAdapter, fills the form,
 * and checks name, email and password as the user types or leaves a field. Save is enabled only
 * when all three checks pass. That state lives in contagemBotao, a list of up to three tags that
 * the text watchers add and remove, and that onResume, onFocusChange and afterTextChanged read to
 * enable btnSalvar. Tapping the photo either opens the gallery directly or shows an options
 * dialog; a picked image is cropped to 100x100 by ScalingUtilities and kept as JPEG bytes. Save
 * packs the form into DataMeuPerfil for TarefaBdVisitantes, which posts it in the background,
 * writes the reply to the database and updates the activity header.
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
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TextInputLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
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

import cn.gavinliu.android.lib.shapedimageview.ShapedImageView

import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.Picasso

import dmax.dialog.SpotsDialog

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.lang.ref.WeakReference

import org.json.JSONArray

/**
 * Acts as its own focus and click listener, so onFocusChange and onClick tell the views apart by
 * comparing the incoming view with the stored field references using ===.
 */
class UsuarioMeuPerfilDados : Fragment(), View.OnFocusChangeListener, View.OnClickListener {

    /**
     * Hosting activity, set at the start of onCreateView; as a lateinit it throws if read before
     * that.
     */
    internal lateinit var mcontext: Context
    /**
     * Local database access, created in onCreateView and also handed to the upload task through
     * DataMeuPerfil so the task can store the server's reply.
     */
    private var datasource : DBAdapter? = null
    internal lateinit var rootview : View

    /**
     * Its drawable is compared with fotopadrao through Bitmap.sameAs to tell whether the default
     * picture is still shown, which requires the drawable to be a BitmapDrawable.
     */
    internal var ivFoto :  ImageView? = null
    private var etNome : EditText? = null
    private var etEmail : EditText? = null
    private var etSenha : EditText? = null
    private var etEmpresa : EditText? = null
    private var etCargo : EditText? = null
    private var etSite : EditText? = null
    private var etTelefone : EditText? = null
    private var etCidade : EditText? = null
    private var etPais : EditText? = null
    private var etInfosAdicionais : EditText? = null

    private var tvContagemCaracteres : TextView? = null
    private var btnSalvar : Button? = null

    /**
     * Holds "tag1" (valid name), "tag2" (valid email) and "tag3" (valid password, or added at once
     * when tipologin is non-empty); Save is clickable only when its size is exactly 3.
     */
    private var contagemBotao : ArrayList<String>? = null
    /**
     * The seven optional fields that are never checked, grouped so tinting and focus listeners can
     * be applied in one loop.
     */
    private var listEditTexts : ArrayList<EditText>? = null

    /**
     * Container of the Save button, hidden while the soft keyboard is open.
     */
    private var layoutBotaoSalvar : ConstraintLayout? = null

    /**
     * Photo options dialog, kept in a field so the option click handlers can cancel it.
     */
    internal var alertDialogDetalhes: AlertDialog? = null

    /**
     * Default avatar loaded once; its bitmap is the reference for deciding that no custom photo is
     * set.
     */
    private var fotopadrao : Drawable? = null
    /**
     * Underline tints used only below API 19, where no TextInputLayout is present: grey at rest,
     * blue while focused.
     */
    private var cinzamedio : Int? = null
    private var azulpadrao : Int? = null

    /**
     * User row loaded from the database; onClick edits this same object in place and passes it to
     * the upload task.
     */
    internal var usuario : Usuario? = null

    /**
     * Photo state sent with Save; it stays null until the user picks or removes a photo.
     */
    internal var urlFotoPerfil : String? = null
    /**
     * JPEG bytes of the picked photo; cleared when the user removes the photo.
     */
    private var arBitmapFoto : ByteArray? = null

    /**
     * Inflates one of two layouts by API level, binds the views, loads the user, wires the
     * listeners and fills the fields. Text watchers are attached before setText, so filling the
     * form already runs afterTextChanged and seeds contagemBotao from the loaded values.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        mcontext = activity!!
        cinzamedio = VerificaColor().getColor(mcontext, R.color.cinzaMedio)
        azulpadrao = VerificaColor().getColor(mcontext, R.color.corAzulPadrao)
        fotopadrao = VerificaDrawable().getDrawable(mcontext, R.drawable.foto_padrao)

        contagemBotao = ArrayList()
        datasource = DBAdapter(mcontext)
        val idDoUser = ClasseApoio(mcontext).idDeLogin()
        // The user must exist here, since later code dereferences usuario with !! throughout.
        usuario = datasource!!.buscarUsuario(idDoUser)

        setHasOptionsMenu(true)

        // API 19 and up use the layout whose TextInputLayout wrappers display errors themselves;
        // below that the code tints backgrounds and toggles separate error TextViews.
        if (Build.VERSION.SDK_INT >= 19){
            rootview = inflater!!.inflate(R.layout.usuario_meu_perfil_dados_fragment_21, container, false)
            ivFoto = rootview.findViewById<ShapedImageView>(R.id.ivFoto21)!!
            etNome = rootview.findViewById<EditText>(R.id.etNome21)!!
            etEmail = rootview.findViewById<EditText>(R.id.etEmail21)!!
            etSenha = rootview.findViewById<EditText>(R.id.etSenha21)!!
            etEmpresa = rootview.findViewById<EditText>(R.id.etEmpresa21)!!
            etCargo = rootview.findViewById<EditText>(R.id.etCargo21)!!
            etTelefone = rootview.findViewById<EditText>(R.id.etTelefone21)!!
            etSite = rootview.findViewById<EditText>(R.id.etSite21)!!
            etCidade = rootview.findViewById<EditText>(R.id.etCidade21)!!
            etPais = rootview.findViewById<EditText>(R.id.etPais21)!!
            etInfosAdicionais = rootview.findViewById<EditText>(R.id.etInfos21)!!
            tvContagemCaracteres = rootview.findViewById<TextView>(R.id.tvContagemCaracteres21)!!
            btnSalvar = rootview.findViewById<Button>(R.id.btnSalvar21)!!

            layoutBotaoSalvar = rootview.findViewById<ConstraintLayout>(R.id.layoutbotaosalvar21)!!

            listEditTexts = ArrayList()
            listEditTexts!!.add(etEmpresa!!)
            listEditTexts!!.add(etCargo!!)
            listEditTexts!!.add(etCidade!!)
            listEditTexts!!.add(etPais!!)
            listEditTexts!!.add(etTelefone!!)
            listEditTexts!!.add(etSite!!)
            listEditTexts!!.add(etInfosAdicionais!!)

            // A non-empty tipologin means no password is edited here, so the whole password input,
            // wrapper included, is hidden.
            val tipologin = usuario!!.tipologin!!
            if (tipologin.isNotEmpty()){
                val tilSenha = rootview.findViewById<TextInputLayout>(R.id.input_layout_senha)
                tilSenha.visibility = View.GONE
            }

        } else {
            rootview = inflater!!.inflate(R.layout.usuario_meu_perfil_dados_fragment, container, false)
            ivFoto = rootview.findViewById<ShapedImageView>(R.id.ivFoto16)!!
            etNome = rootview.findViewById<AppCompatEditText>(R.id.etNome16)!!
            etEmail = rootview.findViewById<AppCompatEditText>(R.id.etEmail16)!!
            etSenha = rootview.findViewById<AppCompatEditText>(R.id.etSenha16)!!
            etEmpresa = rootview.findViewById<AppCompatEditText>(R.id.etEmpresa16)!!
            etCargo = rootview.findViewById<AppCompatEditText>(R.id.etCargo16)!!
            etTelefone = rootview.findViewById<AppCompatEditText>(R.id.etTelefone16)!!
            etSite = rootview.findViewById<AppCompatEditText>(R.id.etSite16)!!
            etCidade = rootview.findViewById<AppCompatEditText>(R.id.etCidade16)!!
            etPais = rootview.findViewById<AppCompatEditText>(R.id.etPais16)!!
            etInfosAdicionais = rootview.findViewById<AppCompatEditText>(R.id.etInfos16)!!
            tvContagemCaracteres = rootview.findViewById<TextView>(R.id.tvContagemCaracteres16)!!
            btnSalvar = rootview.findViewById<Button>(R.id.btnSalvar16)!!

            layoutBotaoSalvar = rootview.findViewById<ConstraintLayout>(R.id.layoutbotaosalvar)!!

            listEditTexts = ArrayList()
            listEditTexts!!.add(etEmpresa!!)
            listEditTexts!!.add(etCargo!!)
            listEditTexts!!.add(etCidade!!)
            listEditTexts!!.add(etPais!!)
            listEditTexts!!.add(etTelefone!!)
            listEditTexts!!.add(etSite!!)
            listEditTexts!!.add(etInfosAdicionais!!)

            //Tinge o fundo das edittexts com o cinza padrão
            var bgEditText : Drawable? = null
            bgEditText = etNome!!.background
            bgEditText!!.setColorFilter(cinzamedio!!, PorterDuff.Mode.SRC_ATOP)
            etNome!!.background = bgEditText

            bgEditText = etEmail!!.background
            bgEditText!!.setColorFilter(cinzamedio!!, PorterDuff.Mode.SRC_ATOP)
            etEmail!!.background = bgEditText

            bgEditText = etSenha!!.background
            bgEditText!!.setColorFilter(cinzamedio!!, PorterDuff.Mode.SRC_ATOP)
            etSenha!!.background = bgEditText


            // The optional fields receive the same grey tint as name, email and password.
            for (editText in listEditTexts!!) {
                bgEditText = editText.background
                bgEditText!!.setColorFilter(cinzamedio!!, PorterDuff.Mode.SRC_ATOP)
                editText.background = bgEditText
            }


            // Below 19 there is no wrapper, so only the EditText itself is hidden.
            val tipologin = usuario!!.tipologin!!
            if (tipologin.isNotEmpty()){
                etSenha!!.visibility = View.GONE
            }
        }

        etNome!!.addTextChangedListener(GenericTextWatcher(etNome!!))
        etEmail!!.addTextChangedListener(GenericTextWatcher(etEmail!!))
        etSenha!!.addTextChangedListener(GenericTextWatcher(etSenha!!))
        etInfosAdicionais!!.addTextChangedListener(GenericTextWatcher(etInfosAdicionais!!))
        // Caps the extra info at 400 characters, the same 400 that
        // calcularTamanhoInformacoesAdicionais subtracts from, so the counter never goes below
        // zero.
        etInfosAdicionais!!.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(400))

        // All ten fields report focus changes here; for the three checked fields, losing focus is
        // when errors appear.
        etNome!!.onFocusChangeListener = this
        etEmail!!.onFocusChangeListener = this
        etSenha!!.onFocusChangeListener = this
        for (editText in listEditTexts!!) {
            editText.onFocusChangeListener = this
        }

        // The password state decides how the third tag is obtained.
        val tipologin = usuario!!.tipologin!!
        if (tipologin.isNotEmpty()){
            //Senha nao é mandada
            contagemBotao!!.add("tag3")
        } else {
            // The stored senha holds the password length as digits, the value the upload task
            // writes back, so a masked placeholder of that length is shown: "8" becomes
            // "********". Because the watcher is already attached, a length of 6 to 15 adds tag3
            // immediately.
            var str = ""
            val xxx = usuario!!.senha!!.toInt()
            for (i in 0 until xxx){
                str += "*"
            }
            etSenha!!.setText(str)
        }

        // Each setText here fires afterTextChanged, so a non-empty name adds tag1 and a valid
        // email adds tag2 before the user touches anything.
        etNome!!.setText(usuario!!.nome)
        etEmpresa!!.setText(usuario!!.empresa)
        etCargo!!.setText(usuario!!.cargo)
        etEmail!!.setText(usuario!!.emaillogin)
        etTelefone!!.setText(usuario!!.telefone)
        etSite!!.setText(usuario!!.site)
        etCidade!!.setText(usuario!!.cidade)
        etPais!!.setText(usuario!!.pais)
        etInfosAdicionais!!.setText(usuario!!.infosadicionais)


        ivFoto!!.setOnClickListener(this)
        // Shows the stored photo, or the default avatar when none is stored.
        atualizaFoto()

        btnSalvar!!.setOnClickListener(this)

        // Detects the soft keyboard from how much of the root view lies below the visible frame.
        // On a 2000 px screen whose visible frame ends at 1200, the 800 px gap exceeds 300 (15
        // percent), so the Save bar is hidden; it shows again once the gap falls under that.
        rootview.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            rootview.getWindowVisibleDisplayFrame(r)
            val screenHeight = rootview.rootView.height
            val keypadHeight = screenHeight - r.bottom
            if (keypadHeight.toDouble() > screenHeight.toDouble() * 0.15) { // teclado ocupando mais de 15% da tela
                // keyboard is opened
                layoutBotaoSalvar!!.visibility = View.GONE
            } else {
                // keyboard is closed
                layoutBotaoSalvar!!.visibility = View.VISIBLE
            }
        }



        return rootview
    }

    /**
     * Re-reads the user from the database, then loads its foto through Picasso with the default
     * avatar as placeholder, or sets the default avatar directly when foto is empty. It does
     * nothing when no user was loaded.
     */
    fun atualizaFoto(){
        if (usuario != null){
            usuario = datasource!!.buscarUsuario(ClasseApoio(mcontext).idDeLogin())
            if (usuario!!.foto!!.isNotEmpty()){

                Picasso.get().load(usuario!!.foto).placeholder(VerificaDrawable().getDrawable(context, R.drawable.foto_padrao)).into(ivFoto)
            } else {
                ivFoto!!.setImageDrawable(fotopadrao)
            }

        }
    }



    /**
     * Logs the screen to Firebase Analytics and reapplies the Save state from contagemBotao:
     * clickable with white text at three tags, otherwise not clickable with dark grey text. The
     * cast requires the host to be AtividadePrincipal.
     */
    override fun onResume() {
        super.onResume()
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(mcontext)
        mFirebaseAnalytics.setCurrentScreen(activity as AtividadePrincipal, "Perfil Dados", "atividadeprincipal")

        btnSalvar!!.isClickable = contagemBotao!!.size == 3
        if (!btnSalvar!!.isClickable){
            btnSalvar!!.setTextColor(VerificaColor().getColor(mcontext, R.color.cinzaEscuroMenos))
        } else {
            btnSalvar!!.setTextColor(VerificaColor().getColor(mcontext, R.color.branco))
        }

    }

    /**
     * Handles Save and the photo; any other view registered with this listener falls into the
     * photo branch.
     */
    override fun onClick(v: View?) {
        if (v === btnSalvar){

            // When offline, only a notice is shown inside the layout's root, whose id differs
            // between the two layout versions.
            val isOnline = ConexaoInternet().isOnline(mcontext)
            if (!isOnline){
                if (Build.VERSION.SDK_INT >= 19){
                    ConexaoInternet().mostrarAvisoSemInternet(mcontext, rootview.findViewById<ConstraintLayout>(R.id.layoutMeuPerfilDados_21))
                } else {
                    ConexaoInternet().mostrarAvisoSemInternet(mcontext, rootview.findViewById<ConstraintLayout>(R.id.layoutMeuPerfilDados_16))
                }
            }

            else {
                FecharTeclado(activity as FragmentActivity)

                // Copies every field into the loaded Usuario. senha receives the raw text,
                // possibly the masked placeholder, which is why strSenha is computed separately
                // below.
                usuario!!.nome = etNome!!.text.toString()
                usuario!!.emaillogin = etEmail!!.text.toString()
                usuario!!.senha = etSenha!!.text.toString()
                usuario!!.empresa = etEmpresa!!.text.toString()
                usuario!!.cargo = etCargo!!.text.toString()
                usuario!!.cidade = etCidade!!.text.toString()
                usuario!!.pais = etPais!!.text.toString()
                usuario!!.telefone = etTelefone!!.text.toString()
                usuario!!.site = etSite!!.text.toString()
                usuario!!.infosadicionais = etInfosAdicionais!!.text.toString()

                // Interest ids are joined with a pipe, so ids 3 and 7 become "3|7"; an empty
                // interest list gives an empty string.
                val arInteresses = ArrayList<String>()
                for (inte in usuario!!.listaInteresses) {
                    arInteresses.add(inte.id.toString())
                }
                val strIdsInterPHP = arInteresses.joinToString("|")


                var dadosMeuPerfil = DataMeuPerfil()
                dadosMeuPerfil.user = usuario
                dadosMeuPerfil.strIdsInterPHP = strIdsInterPHP
                dadosMeuPerfil.urlFotoPerfil = urlFotoPerfil       // nulo: nada selecionado; "removeu_foto": foto removida; vazio: foto do álbum em arBitmapFoto.
                dadosMeuPerfil.arBitmapFoto = arBitmapFoto

                // tipologin "FB" sends an empty password. Otherwise, text that still contains six
                // asterisks is treated as the untouched placeholder and is also sent empty, which
                // the task reads as "keep the stored length"; any other text is sent as the new
                // password.
                if (usuario!!.tipologin == "FB"){
                    dadosMeuPerfil.strSenha = ""
                } else {
                    dadosMeuPerfil.strSenha = if (etSenha!!.text.contains("******")) "" else etSenha!!.text.toString()
                }

                dadosMeuPerfil.datasorce = datasource!!

                // Runs on the thread pool executor rather than the serial default; the task holds
                // only weak references to this fragment and its context.
                TarefaBdVisitantes(mcontext, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dadosMeuPerfil)


            }
        }
        else{

            // Only when tipologin is empty: if the default picture is still shown there is nothing
            // to remove, so the gallery opens without the dialog.
            if (usuario!!.tipologin!!.isEmpty()){
                // Both casts require BitmapDrawables; sameAs compares dimensions, config and pixel
                // data.
                val bm1:Bitmap = (ivFoto!!.drawable as BitmapDrawable).bitmap
                val bm2:Bitmap = (fotopadrao as BitmapDrawable).bitmap
                val eguais = bm1.sameAs(bm2)
                if (eguais){
                    //Sem foto para remover: abre direto o álbum
                    MeuSingleton.instance.chamouActionSend = true

                    val photoPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    // Request code 1234 is the one onActivityResult checks; calling the fragment's
                    // startActivityForResult delivers the result back to this fragment.
                    startActivityForResult(photoPickerIntent, 1234)

                    return
                }
            }

            // Builds the options dialog from a custom layout with three rows: FB photo, gallery
            // and remove.
            val builder = AlertDialog.Builder(mcontext)
            val convertView = View.inflate(mcontext, R.layout.alertacustomizado_abriralbum, null)
            builder.setView(convertView)


            //Se tem a foto padrao, nada pra remover
            val bm1:Bitmap = (ivFoto!!.drawable as BitmapDrawable).bitmap
            val bm2:Bitmap = (fotopadrao as BitmapDrawable).bitmap
            val eguais = bm1.sameAs(bm2)
            val layoutRemoverFoto = convertView.findViewById<LinearLayout>(R.id.layoutRemoverFoto)
            // The remove row appears only when a non-default photo is shown.
            layoutRemoverFoto.visibility = if (eguais) View.GONE else View.VISIBLE

            val layCarregaFB = convertView.findViewById<LinearLayout>(R.id.layoutFB)
            // The FB row appears only when tipologin is "FB"; its click handling lives in
            // UsuarioMeuPerfilDadosFotoFacebookClickListener, which receives this fragment.
            layCarregaFB.visibility = if (!usuario!!.tipologin.equals("FB")) View.GONE else View.VISIBLE

            convertView.findViewById<LinearLayout>(R.id.layoutFB).setOnClickListener(UsuarioMeuPerfilDadosFotoFacebookClickListener(this))

            convertView.findViewById<LinearLayout>(R.id.layoutAlbum).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {

                    // Sets the same shared singleton flag as the direct gallery path before
                    // leaving for the picker.
                    MeuSingleton.instance.chamouActionSend = true

                    val photoPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    this@UsuarioMeuPerfilDados.startActivityForResult(photoPickerIntent, 1234)
                    alertDialogDetalhes!!.cancel()
                }
            })

            convertView.findViewById<LinearLayout>(R.id.layoutRemoverFoto).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // Marks the photo as removed for the next Save and drops any picked bytes; the
                    // default image shows at once, but nothing is sent until Save.
                    urlFotoPerfil = "removeu_foto"
                    arBitmapFoto = null
                    Picasso.get().load(R.drawable.foto_padrao).into(ivFoto)
                    alertDialogDetalhes!!.cancel()
                }
            })

            // The dialog is stored before show so that the row handlers above can cancel it.
            alertDialogDetalhes = builder.create()
            alertDialogDetalhes!!.show()

        }
    }

    /**
     * Updates visual state on focus changes. Errors for name, email and password are raised only
     * when focus leaves a field, and GenericTextWatcher.afterTextChanged clears them on the next
     * edit. On API 19 and up errors go to the TextInputLayout; below that the background turns red
     * and a separate error TextView is shown.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {

        if (v === etNome){


            // Below 19, every focus change first resets the tint and hides the error text, then
            // tints for the new state; the drawable is assigned back at the end.
            var bgEditText = etNome!!.background
            if (Build.VERSION.SDK_INT < 19){
                //Limpa os drawables tintados
                bgEditText!!.setColorFilter(cinzamedio!!, PorterDuff.Mode.SRC_ATOP)
                val tvErroNome = rootview.findViewById<TextView>(R.id.tverronome)
                tvErroNome.visibility = View.GONE
            }


            if (hasFocus && Build.VERSION.SDK_INT < 19){
                bgEditText!!.setColorFilter(azulpadrao!!, PorterDuff.Mode.SRC_ATOP)
            }
            else if (!hasFocus){
                //Verifica campo obrigatório
                val nome = etNome!!.text.toString().replace(" ", "")
                // Because spaces were removed first, a name of only spaces counts as empty and
                // fails.
                if (nome.isEmpty()){
                    val strCampoObrigatorio = resources.getString(R.string.Campoobrigatório)
                    if (Build.VERSION.SDK_INT >= 19){
                        rootview.findViewById<TextInputLayout>(R.id.input_layout_nome).isErrorEnabled = true
                        rootview.findViewById<TextInputLayout>(R.id.input_layout_nome).error = strCampoObrigatorio

                    } else {

                        bgEditText!!.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP)
                        val tvErroNome = rootview.findViewById<TextView>(R.id.tverronome)
                        tvErroNome.visibility = View.VISIBLE
                        tvErroNome.text = strCampoObrigatorio
                    }
                }
            }
            if (Build.VERSION.SDK_INT < 19) etNome!!.background = bgEditText
        }
        else if (v === etEmail){
            var bgEditText = etEmail!!.background
            if (Build.VERSION.SDK_INT < 19){
                //Limpa os drawables tintados
                bgEditText!!.setColorFilter(cinzamedio!!, PorterDuff.Mode.SRC_ATOP)
                val tvErroEmail = rootview.findViewById<TextView>(R.id.tverroemail)
                tvErroEmail.visibility = View.GONE
            }

            if (hasFocus && Build.VERSION.SDK_INT < 19){
                bgEditText!!.setColorFilter(azulpadrao!!, PorterDuff.Mode.SRC_ATOP)
            }
            else if (!hasFocus){
                //Verifica campo obrigatório
                val email = etEmail!!.text.toString().replace(" ", "")
                // Fails when the text is empty after removing spaces, or when
                // ClasseApoio.isValidEmail rejects the raw text.
                if (email.isEmpty() || !ClasseApoio(null).isValidEmail(etEmail!!.text.toString())){
                    val strEmail = resources.getString(R.string.Emailinválido)
                    if (Build.VERSION.SDK_INT >= 19){
                        rootview.findViewById<TextInputLayout>(R.id.input_layout_email).isErrorEnabled = true
                        rootview.findViewById<TextInputLayout>(R.id.input_layout_email).error = strEmail

                    } else {

                        bgEditText!!.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP)
                        val tvErroEmail = rootview.findViewById<TextView>(R.id.tverroemail)
                        tvErroEmail.text = strEmail
                        tvErroEmail.visibility = View.VISIBLE
                    }
                }
            }
            if (Build.VERSION.SDK_INT < 19) etEmail!!.background = bgEditText

        }
        else if (v === etSenha){
            // Unlike name and email, the reset below 19 happens only when focus is lost.
            var bgEditText = etSenha!!.background
            if (hasFocus && Build.VERSION.SDK_INT < 19){
                bgEditText!!.setColorFilter(azulpadrao!!, PorterDuff.Mode.SRC_ATOP)
            }
            else if (!hasFocus){
                if (Build.VERSION.SDK_INT < 19){
                    //Limpa os drawables tintados
                    bgEditText!!.setColorFilter(cinzamedio!!, PorterDuff.Mode.SRC_ATOP)
                    val tvErroSenha = rootview.findViewById<TextView>(R.id.tverrosenha)
                    tvErroSenha.visibility = View.GONE
                }

                //Verifica campo obrigatório
                val senha = etSenha!!.text.toString().replace(" ", "")
                // The length rule is checked after removing spaces: "abc de" counts 5 and fails,
                // "abcdefg" passes, and anything over 15 fails.
                if (senha.isEmpty() || senha.length < 6 || senha.length > 15){
                    val strSenha = resources.getString(R.string.Asenhadeveconterde6a15caracteres_)
                    if (Build.VERSION.SDK_INT >= 19){
                        rootview.findViewById<TextInputLayout>(R.id.input_layout_senha).isErrorEnabled = true
                        rootview.findViewById<TextInputLayout>(R.id.input_layout_senha).error = strSenha

                    } else {

                        bgEditText!!.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP)
                        val tvErroSenha = rootview.findViewById<TextView>(R.id.tverrosenha)
                        tvErroSenha.text = strSenha
                        tvErroSenha.visibility = View.VISIBLE
                    }
                }
            }
            if (Build.VERSION.SDK_INT < 19) etSenha!!.background = bgEditText
        }

        else if (v === etEmpresa || v === etCargo ||
                v === etTelefone || v === etSite ||
                v === etCidade || v === etPais ||
                v === etInfosAdicionais )
        {
            // Optional fields are never checked; below 19 they only switch between blue and grey,
            // and on 19 and up nothing changes.
            for (editText in listEditTexts!!) {
                if (v === editText){
                    val bgEditText = editText.background
                    if (hasFocus && Build.VERSION.SDK_INT < 19){
                        bgEditText!!.setColorFilter(azulpadrao!!, PorterDuff.Mode.SRC_ATOP)
                        editText.background = bgEditText
                    }
                    else if (!hasFocus && Build.VERSION.SDK_INT < 19){
                        bgEditText!!.setColorFilter(cinzamedio!!, PorterDuff.Mode.SRC_ATOP)
                        editText.background = bgEditText
                    }

                    break
                }
            }
        }

        // Refreshes the Save state after every focus change, using the same rule as onResume.
        btnSalvar!!.isClickable = contagemBotao!!.size == 3
        if (!btnSalvar!!.isClickable){
            btnSalvar!!.setTextColor(VerificaColor().getColor(mcontext, R.color.cinzaEscuroMenos))
        } else {
            btnSalvar!!.setTextColor(VerificaColor().getColor(mcontext, R.color.branco))
        }
    }


    /**
     * Watches the single field given at construction; the one class serves name, email, password
     * and extra info and branches on which view it holds.
     */
    private inner class GenericTextWatcher(private val view: View) : TextWatcher {

        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            //Executado ao iniciar a edição de texto

        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            //Atualiza a contagem de caracteres restantes das informações adicionais

            if (view === etInfosAdicionais){
                // Shows the remaining characters: 150 typed gives "250".
                tvContagemCaracteres!!.text = calcularTamanhoInformacoesAdicionais(charSequence.toString().length)
            }
        }

        override fun afterTextChanged(editable: Editable) {

            //Executado quando a edição finaliza

            /*
            Como no onFocusChange eu jogava a mensagem de erro em certos momentos, eu vejo aqui quando está valido.
            Então limpo tudo caso esteja de acordo.
             */

            if (view === etNome){
                // Any edit clears the error set on focus loss, then re-evaluates the tag. A tag is
                // only added when missing and only removed when present, so the list never holds
                // duplicates.
                if (Build.VERSION.SDK_INT >= 19){
                    rootview.findViewById<TextInputLayout>(R.id.input_layout_nome).isErrorEnabled = false
                    rootview.findViewById<TextInputLayout>(R.id.input_layout_nome).error = null
                }
                val nome = etNome!!.text.toString().replace(" ", "")
                // tag1 follows whether the name is non-empty once spaces are removed.
                if (!contagemBotao!!.contains("tag1") && nome.isNotEmpty()){
                    contagemBotao!!.add("tag1")
                } else if (contagemBotao!!.contains("tag1") && nome.isEmpty()){
                    contagemBotao!!.removeAt(contagemBotao!!.indexOf("tag1"))
                }
            }
            else if (view === etEmail){
                if (Build.VERSION.SDK_INT >= 19){
                    rootview.findViewById<TextInputLayout>(R.id.input_layout_email).isErrorEnabled = false
                    rootview.findViewById<TextInputLayout>(R.id.input_layout_email).error = null
                }

                val email = etEmail!!.text.toString().replace(" ", "")
                // Same email check as on focus loss, but on the text with spaces removed; tag2
                // follows the result.
                if (!contagemBotao!!.contains("tag2") && email.isNotEmpty() && ClasseApoio(null).isValidEmail(email)){
                    contagemBotao!!.add("tag2")
                } else if (contagemBotao!!.contains("tag2") && (email.isEmpty() || !ClasseApoio(null).isValidEmail(email))){
                    contagemBotao!!.removeAt(contagemBotao!!.indexOf("tag2"))
                }
            }
            else if (view === etSenha){
                if (Build.VERSION.SDK_INT >= 19){
                    rootview.findViewById<TextInputLayout>(R.id.input_layout_senha).isErrorEnabled = false
                    rootview.findViewById<TextInputLayout>(R.id.input_layout_senha).error = null
                }

                val senha = etSenha!!.text.toString().replace(" ", "")
                // tag3 requires 6 to 15 characters after spaces are removed; 5 or 16 characters
                // remove it.
                if (!contagemBotao!!.contains("tag3") && (senha.length >= 6 && senha.length <= 15)){
                    contagemBotao!!.add("tag3")
                } else if (contagemBotao!!.contains("tag3") && (senha.isEmpty() || senha.length < 6 || senha.length > 15)){
                    contagemBotao!!.removeAt(contagemBotao!!.indexOf("tag3"))
                }
            }

            // Applies the result on every edit, so Save turns white as soon as the third check
            // passes.
            btnSalvar!!.isClickable = contagemBotao!!.size == 3
            if (!btnSalvar!!.isClickable){
                btnSalvar!!.setTextColor(VerificaColor().getColor(mcontext, R.color.cinzaEscuroMenos))
            } else {
                btnSalvar!!.setTextColor(VerificaColor().getColor(mcontext, R.color.branco))
            }
        }
    }

    //FUNÇÕES AUXILIARES
    private fun calcularTamanhoInformacoesAdicionais(nCaracteres : Int) : String{
        // Remaining characters out of the 400-character limit set on etInfosAdicionais.
        return (400 - nCaracteres).toString()
    }


    /**
     * Receives the gallery pick started with request code 1234. The image is decoded with
     * subsampling, center-cropped to 100x100, rotated by ClasseApoio.rotateBitmap using its Uri,
     * and compressed to JPEG at quality 90. The bytes go to arBitmapFoto and a decoded copy is
     * shown. A cancelled pick or null data leaves the photo state unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1234) {
            if (data != null) {
                if (resultCode == Activity.RESULT_OK){

                    var altura = 100
                    var largura = 100

                    val photoUri = data.data
                    try {
                        // A null result from decodeStream makes createScaledBitmap throw; the
                        // catch below swallows it and leaves the previous photo state in place.
                        val bmp = ScalingUtilities.decodeStream(mcontext, photoUri, largura, altura, ScalingUtilities.ScalingLogic.CROP)

                        val bmpEscalado = ScalingUtilities.createScaledBitmap(bmp, largura, altura, ScalingUtilities.ScalingLogic.CROP)
                        // The intermediate bitmap is recycled once the scaled copy exists; the
                        // rotated one is recycled after compression.
                        bmp?.recycle()

                        val bitmapRotacionado = ClasseApoio(mcontext).rotateBitmap(bmpEscalado, photoUri)
                        val stream = ByteArrayOutputStream()
                        bitmapRotacionado.compress(Bitmap.CompressFormat.JPEG, 90, stream)
                        bitmapRotacionado.recycle()
                        arBitmapFoto = stream.toByteArray()

                        var bitmapFoto = BitmapFactory.decodeByteArray(arBitmapFoto, 0, arBitmapFoto!!.size)

                        // An empty url together with arBitmapFoto marks an album photo;
                        // doInBackground then leaves the urlfoto parameter out.
                        urlFotoPerfil = ""
                        ivFoto!!.setImageBitmap(bitmapFoto)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            val runnable = Runnable{
            }

            val handler = Handler()
            handler.postDelayed(runnable, 5000)


        }
    }

    /**
     * Classe para redimensionar imagens conforme necessidade.
     */
    object ScalingUtilities {

        /**
         * Modo de escala utilizado
         */
        enum class ScalingLogic {
            /** Recortar imagem para caber na dimensão final, mantendo as proporções originais*  */
            CROP,
            /**
             * Reduzir imagem para caber na dimensão final, mantendo as proporções originais**
             */
            FIT
        }

        /**
         * Carregar bitmap do armazenamento, redimensionado para necessidade de utilização em miniaturas.
         *
         * @param context Aplicativo context
         * @param uri Uri da imagem armazenada
         * @param dstWidth largura solicitada
         * @param dstHeight altura solicitada
         * @param scalingLogic lógica de escala
         * @return bitmap redimensionado
         */
        internal fun decodeStream(context: Context, uri: Uri?, dstWidth: Int, dstHeight: Int, scalingLogic: ScalingLogic): Bitmap? {
            // Decodes in two passes. The first pass, with inJustDecodeBounds, only reads the
            // dimensions that feed calculateSampleSize. The stream is closed and reopened because
            // that first pass consumed it. An IOException returns null, while a null uri throws at
            // uri!! instead.
            try {
                val contentResolver = context.contentResolver
                val stream = contentResolver.openInputStream(uri!!)
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeStream(stream, null, options)
                options.inJustDecodeBounds = false
                // For CROP to 100x100, a 4000x3000 photo gives 3000 / 100 = 30, so the decoder
                // reads a strongly reduced image instead of full resolution.
                options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight, scalingLogic)
                stream?.close()
                return BitmapFactory.decodeStream(context.contentResolver.openInputStream(uri), null, options)
            } catch (e: IOException) {
                e.printStackTrace()
                return null
            }

        }

        /**
         * Retorna determinado bitmap como uma escala
         *
         * @param unscaledBitmap bitmap a escalar
         * @param dstWidth largura solicitada
         * @param dstHeight altura solicitada
         * @param scalingLogic lógica de escala
         * @return bitmap redimensionado
         */
        internal fun createScaledBitmap(unscaledBitmap: Bitmap?, dstWidth: Int, dstHeight: Int, scalingLogic: ScalingLogic): Bitmap {
            // Draws the chosen source region into a new ARGB_8888 bitmap of the destination size
            // with bitmap filtering, scaling the region to fill it; a null input throws.
            val srcRect = calculateSrcRect(unscaledBitmap!!.width, unscaledBitmap.height, dstWidth, dstHeight, scalingLogic)
            val dstRect = calculateDstRect(unscaledBitmap.width, unscaledBitmap.height, dstWidth, dstHeight, scalingLogic)
            val scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(scaledBitmap)
            canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, Paint(Paint.FILTER_BITMAP_FLAG))

            return scaledBitmap
        }

        /**
         * Calcula o tamanho da amostra para carregar a imagem na memória
         *
         * @param srcWidth largura original da imagem
         * @param srcHeight altura original da imagem
         * @param dstWidth largura solicitada para a imagem
         * @param dstHeight altura solicitada para a imagem
         * @param scalingLogic lógica de escala
         * @return um valor de tamanho de amostra para decodificar
         */
        private fun calculateSampleSize(srcWidth: Int, srcHeight: Int, dstWidth: Int, dstHeight: Int, scalingLogic: ScalingLogic): Int {
            // FIT divides along the side that limits the fit and CROP along the side that stays
            // whole, so the decoded image remains at least as large as the target on that side.
            // Integer division means a source smaller than the target yields 0, which
            // BitmapFactory treats as 1.
            if (scalingLogic == ScalingLogic.FIT) {
                val srcAspect = srcWidth.toFloat() / srcHeight.toFloat()
                val dstAspect = dstWidth.toFloat() / dstHeight.toFloat()

                return if (srcAspect > dstAspect) {
                    srcWidth / dstWidth
                } else {
                    srcHeight / dstHeight
                }
            } else {
                val srcAspect = srcWidth.toFloat() / srcHeight.toFloat()
                val dstAspect = dstWidth.toFloat() / dstHeight.toFloat()

                return if (srcAspect > dstAspect) {
                    srcHeight / dstHeight
                } else {
                    srcWidth / dstWidth
                }
            }
        }

        /**
         * Calcula retângulo de origem
         *
         * @param srcWidth largura original da imagem
         * @param srcHeight altura original da imagem
         * @param dstWidth largura solicitada para a imagem
         * @param dstHeight altura solicitada para a imagem
         * @param scalingLogic lógica de escala
         * @return o retângulo de origem
         */
        private fun calculateSrcRect(srcWidth: Int, srcHeight: Int, dstWidth: Int, dstHeight: Int, scalingLogic: ScalingLogic): Rect {
            // CROP takes the largest centered region with the target's aspect ratio. A 400x300
            // source for 100x100 gives width 300 and left (400 - 300) / 2 = 50, so Rect(50, 0,
            // 350, 300); a taller source is trimmed top and bottom the same way. FIT keeps the
            // whole source.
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
         * Calcula o retângulo de destino
         *
         * @param srcWidth largura original da imagem
         * @param srcHeight altura original da imagem
         * @param dstWidth largura solicitada para a imagem
         * @param dstHeight altura solicitada para a imagem
         * @param scalingLogic lógica de escala
         * @return o retângulo de destino
         */
        private fun calculateDstRect(srcWidth: Int, srcHeight: Int, dstWidth: Int, dstHeight: Int, scalingLogic: ScalingLogic): Rect {
            // FIT shrinks the destination to keep the source aspect, so 400x300 into 100x100 gives
            // Rect(0, 0, 100, 75); CROP always fills the full target size.
            if (scalingLogic == ScalingLogic.FIT) {
                val srcAspect = srcWidth.toFloat() / srcHeight.toFloat()
                val dstAspect = dstWidth.toFloat() / dstHeight.toFloat()

                return if (srcAspect > dstAspect) {
                    Rect(0, 0, dstWidth, (dstWidth / srcAspect).toInt())
                } else {
                    Rect(0, 0, (dstHeight * srcAspect).toInt(), dstHeight)
                }
            } else {
                return Rect(0, 0, dstWidth, dstHeight)
            }
        }

    }


    /**
     * Uploads the edited profile and applies the server reply. Context and fragment are held
     * through WeakReference so the screen can be collected while the request runs; the pre and
     * post callbacks return early once the context is gone.
     */
    class TarefaBdVisitantes (context: Context, fragment : Fragment) : AsyncTask<DataMeuPerfil, Void, String>() {

        private var contextRef: WeakReference<Context>? = null
        private var fragmentN: WeakReference<Fragment>? = null
        private var mDialog : AlertDialog? = null

        init {
            contextRef = WeakReference(context)
            fragmentN = WeakReference((fragment))
        }

        /**
         * Copied from DataMeuPerfil in doInBackground and read again in onPostExecute to compute
         * the stored password length and to reach the database.
         */
        private var usuario : Usuario? = null
        private var strIdsInterPHP : String? = null
        private var urlFotoPerfil : String? = null
        private var arBitmapFoto : ByteArray? = null
        private var strSenha : String? = null
        private var datasorce : DBAdapter? = null

        /**
         * Shows a non-cancelable progress dialog before the request; it needs both the fragment's
         * activity and the context.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            if (contextRef!!.get() == null){
                return
            }

            mDialog = SpotsDialog(fragmentN!!.get()!!.activity,
                    contextRef!!.get()!!.resources.getString(R.string.Enviando___),
                    R.style.CustomSpotsDialog)
            mDialog!!.setCanceledOnTouchOutside(false)
            mDialog!!.setCancelable(false)
            mDialog!!.show()
        }


        /**
         * Builds the POST parameters in insertion order from the DataMeuPerfil snapshot and sends
         * them through ConexaoServidor together with the photo bytes; the returned string is the
         * raw server reply passed to onPostExecute.
         */
        override fun doInBackground(vararg paramsreq: DataMeuPerfil): String {
            usuario = paramsreq[0].user
            strIdsInterPHP = paramsreq[0].strIdsInterPHP
            urlFotoPerfil = paramsreq[0].urlFotoPerfil
            arBitmapFoto = paramsreq[0].arBitmapFoto
            strSenha = paramsreq[0].strSenha
            datasorce = paramsreq[0].datasorce

            //Variáveis

            var params : LinkedHashMap<String, String> = LinkedHashMap<String, String>()
            params.put("tabela", "xxcabas_visitantes")
            params.put("tabela_relacao", "xxcabas_rel_vis_inter")
            params.put("tabela_interesses", "xxcabas_interesses")
            params.put("pastaapp", "xxcabas")
            params.put("condicao", "atualizaUsuarioDados")

            // All user fields read here must be non-null, since each is dereferenced with !! on
            // the worker thread.
            params.put("user_id", usuario!!.id!!)
            params.put("tipologin", usuario!!.tipologin!!)
            params.put("emaillogin", usuario!!.emaillogin!!)

            // Empty for tipologin "FB" and for an untouched placeholder, otherwise the newly typed
            // password.
            params.put("senha", strSenha!!)

            params.put("empresaAndroid", usuario!!.empresa!!)
            params.put("cargoAndroid", usuario!!.cargo!!)
            params.put("nomeAndroid", usuario!!.nome!!.toString())
            params.put("telefoneAndroid", usuario!!.telefone!!)
            params.put("site", usuario!!.site!!)
            params.put("empresaAndroid", usuario!!.empresa!!)
            params.put("cidadeAndroid", usuario!!.cidade!!)
            params.put("paisAndroid", usuario!!.pais!!)
            params.put("infosadicionaisAndroid", usuario!!.infosadicionais!!)

            params.put("strInteressesAndroid", strIdsInterPHP!!)

            // urlfoto is sent only for a non-empty value; both null and the album marker "" leave
            // it out.
            if (urlFotoPerfil != null && urlFotoPerfil!!.isNotEmpty()){
                params.put("urlfoto", urlFotoPerfil!!)
            }

                // Blocking call on the worker thread; the context must still be alive at this
                // point.
                val strResposta = ConexaoServidor.executaHttpPostParametrosImagem("https://servidor.example/app/config/visitantes2018.php", params, arBitmapFoto, contextRef!!.get()!!)

                return strResposta
        }


        /**
         * The two error replies dismiss the dialog and show a simple alert. Any other reply is
         * parsed as a JSON array whose first object is the updated user.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // If the context was collected, the reply is neither shown nor stored.
            if (contextRef!!.get() == null )return

            when (result){
                "erro" -> {
                    if (mDialog != null){
                        mDialog!!.dismiss()
                        mDialog = null
                    }

                    AlertDialogSimples(
                            fragmentN!!.get()!!.activity,
                            contextRef!!.get()!!.resources.getString(R.string.Aviso),
                            contextRef!!.get()!!.resources.getString(R.string.Falhanaconexãocomoservidor_Tentenovamente_)
                    )

                    return
                }
                "Você não está conectado à internet" -> {
                    if (mDialog != null){
                        mDialog!!.dismiss()
                        mDialog = null
                    }

                    AlertDialogSimples(
                            fragmentN!!.get()!!.activity,
                            contextRef!!.get()!!.resources.getString(R.string.Semacessoàinternet),
                            contextRef!!.get()!!.resources.getString(R.string.Verifiquesuaconexãocomainternet_)
                    )

                    return
                }
            }


            try {

                val jsonArray = JSONArray(result)
                val jsonUsuario = jsonArray.getJSONObject(0)
                if (jsonUsuario != null){

                    // The stored password value is a length. An empty strSenha keeps the length of
                    // usuario.senha, which onClick set to the field text, so the eight-asterisk
                    // placeholder gives "8"; a new 10-character password gives "10". A non-empty
                    // tipologin stores "0".
                    var tamanhoSenha = if (strSenha!!.isEmpty()) usuario!!.senha!!.length.toString() else strSenha!!.length.toString()
                    if (usuario!!.tipologin!!.isNotEmpty()) tamanhoSenha = "0"

                    var listaInteresses = ArrayList<Interesses>()

                    // The interests arrive as a JSON array encoded inside a string field, so they
                    // are parsed a second time.
                    val strInteresses = jsonUsuario.getString("interesses")
                    val jsonInteresses = JSONArray(strInteresses)
                    for (i in 0 until jsonInteresses.length()){
                        val idInteresse = jsonInteresses.getString(i)
                        // return@run leaves the run block at the first catalogue match, so each
                        // reply id adds at most one Interesses; ids missing from listarInteresses
                        // are dropped.
                        run {
                            ClasseApoio(null).listarInteresses().forEach {
                                if (it.id == idInteresse) {
                                    listaInteresses.add(it)
                                    return@run
                                }
                            }
                        }
                    }

                    // Rebuilds the pipe-joined id list from the matched interests, for example
                    // "3|7".
                    var strIds = ""
                    for (interesse in listaInteresses){
                        if (strIds.isEmpty()) strIds += interesse.id else strIds += "|"+interesse.id
                    }

                    // Positional array; the third entry is the computed length rather than a reply
                    // field, and the last entry is the rebuilt id list.
                    val todosDados = arrayOf(
                            jsonUsuario.getString("nome"),
                            jsonUsuario.getString("emaillogin"),
                            tamanhoSenha,
                            jsonUsuario.getString("foto"),
                            jsonUsuario.getString("tipologin"),
                            jsonUsuario.getString("id"), //user_id
                            jsonUsuario.getString("empresa"),
                            jsonUsuario.getString("cargo"),
                            jsonUsuario.getString("site"),
                            jsonUsuario.getString("telefone"),
                            jsonUsuario.getString("cidade"),
                            jsonUsuario.getString("pais"),
                            jsonUsuario.getString("infosadicionais"),
                            strIds
                    )

                    datasorce!!.atualizarUsuario(todosDados)



                    // Only name and photo go to the activity header, in a fresh Usuario; the cast
                    // requires the context to be AtividadePrincipal.
                    val usuario = Usuario()
                    usuario.nome = jsonUsuario.getString("nome")
                    usuario.foto = jsonUsuario.getString("foto")

                    (contextRef!!.get() as AtividadePrincipal).setarInfosDeUsuario(usuario)

                    // On success the dialog closes and a confirmation toast is shown.
                    if (mDialog != null) mDialog!!.dismiss()
                    Toast.makeText(contextRef!!.get(), contextRef!!.get()!!.resources.getString(R.string.Perfil_atualizado), Toast.LENGTH_LONG).show()
                }

            }
            catch (t : Exception) {

                // A malformed reply only closes the dialog, with no message shown.
                if (mDialog != null) mDialog!!.dismiss()
            }
        }
    }
}
