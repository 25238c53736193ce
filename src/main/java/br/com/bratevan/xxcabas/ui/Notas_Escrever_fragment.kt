/*
 * Shows a note editor that either edits a saved note or starts a new one tied to an exhibitor, a
 * program item, or neither. onCreateView reads the arguments, sets the label and type, stamps the
 * current date and time, and opens the keyboard. Focus changes on the text field switch a flag,
 * and onPrepareOptionsMenu uses it to pick which menu items show. The text is saved through
 * DBAdapter either from clicouBotaoVoltar or from the save menu item, and both leave by popping
 * the back stack entry "notas_escrever". The host activity must be an AtividadePrincipal, or the
 * casts throw.
 */
package br.com.bratevan.xxcabas.ui

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Expositor
import br.com.bratevan.xxcabas.bean.Nota
import br.com.bratevan.xxcabas.bean.Programa
import br.com.bratevan.xxcabas.interfaces.DelegateNotaSalva
import br.com.bratevan.xxcabas.model.LineEditText

import com.google.firebase.analytics.FirebaseAnalytics

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Notas_Escrever_fragment : Fragment(), View.OnFocusChangeListener {


    private var etTexto: EditText? = null
    /**
     * Set once in onCreateView, so every save records the time the screen opened, not the time of
     * saving.
     */
    private var data: String? = null
    private var hora: String? = null
    /**
     * Non-null means an existing note is being edited; null means a new note will be inserted.
     */
    private var nota: Nota? = null
    private var datasource: br.com.bratevan.xxcabas.model.DBAdapter? = null
    private var mcontext: Context? = null
    /**
     * Set to "id-empresa", "id-titulo" or an empty string, and stored with new notes.
     */
    private var nomeExpAtiv: String? = null
    private var tipoNota: String? = null
    /**
     * Mirrors whether the text field has focus and controls menu item 4.
     */
    private var mostrarMenuItens: Boolean = false

    /**
     * Assigned only when saving, if a UsuarioMeuEvento is found under its tag.
     */
    private var delegate: DelegateNotaSalva? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.notas_escrever_fragment, container, false)
        mcontext = activity!!.applicationContext
        datasource = br.com.bratevan.xxcabas.model.DBAdapter(mcontext!!)
        (activity as AtividadePrincipal).mDrawerToggle!!.setDrawerIndicatorEnabled(false)
        (activity as AtividadePrincipal).title = mcontext!!.resources.getString(R.string.Minhasanotações)
        setHasOptionsMenu(true)
        etTexto = view.findViewById<LineEditText>(R.id.textonota)
        etTexto!!.onFocusChangeListener = this
        etTexto!!.requestFocus()

        //abrir teclado
        val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_FORCED opens the keyboard right away, because the field has just taken focus.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
        val tempoAgora: Long = System.currentTimeMillis()
        val dataAgora = Date(tempoAgora)
        // Formats the date as day/month/year and the time as 24-hour with seconds, in the default
        // locale.
        val dataFormatadaDialog = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        val horaFormatadaDialog = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        data = dataFormatadaDialog.format(dataAgora)
        hora = horaFormatadaDialog.format(dataAgora)

        // Assumes an arguments bundle always exists. A passed note takes priority over "expo", and
        // "expo" over "prg".
        if (arguments!!.getParcelable<Nota>("nota") != null) {
            nota = arguments!!.getParcelable("nota")
            nomeExpAtiv = nota!!.nomeExpAtiv
            tipoNota = nota!!.tipo
            etTexto!!.text = SpannableStringBuilder(nota!!.texto)
            // Puts the cursor after the loaded text.
            etTexto!!.setSelection(etTexto!!.text.length)
        } else {
            if (arguments!!.getParcelable<Expositor>("expo") != null) {
                val expositor = arguments!!.getParcelable<Expositor>("expo") as Expositor
                // For example, id 12 with empresa "Loja" gives "12-Loja".
                nomeExpAtiv = expositor.id.toString() + "-" + expositor.empresa
                tipoNota = "Expositores"
            } else if (arguments!!.getParcelable<Programa>("prg") != null) {
                val prg = arguments!!.getParcelable<Programa>("prg") as Programa
                nomeExpAtiv = prg.id.toString() + "-" + prg.titulo
                tipoNota = "Programação"
            }
            // Reached when no exhibitor or program was passed, so the note is filed under "Outras
            // anotações".
            if (nomeExpAtiv == null) {
                nomeExpAtiv = ""
                tipoNota = "Outras anotações"
            }
        }
        var mFirebaseAnalytics = FirebaseAnalytics.getInstance(mcontext!!)
        // The analytics screen name joins the notes title, the note type and the label.
        mFirebaseAnalytics.setCurrentScreen(activity as AtividadePrincipal, "" + (mcontext!!.resources!!.getString(R.string.Minhasanotações) + ": " + tipoNota + " - " + nomeExpAtiv), "atividadeprincipal");

        return view
    }

    /**
     * Hides every item and then shows items by position, so it expects at least five items in this
     * order. Item 4 shows while the field has focus, and item 3 shows only when editing a note.
     */
    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        for (i in 0 until menu!!.size()) {
            menu.getItem(i).isVisible = false
        }
        if (mostrarMenuItens) {
            menu.getItem(4).isVisible = true
        }
        if (nota != null) {
            menu.getItem(3).isVisible = true
        }
    }

    /**
     * Returns true when the caller may go back right away. It returns false when a dialog is open
     * and its buttons will pop the stack.
     */
    fun clicouBotaoVoltar(): Boolean {
        fecharTeclado()

        if (nota != null) {

            // The text is unchanged, so it leaves without writing.
            if (nota!!.texto == etTexto!!.text.toString()) {
                return true
            } else {
                val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(context, R.style.MeuDialogStyle)
                alertDialogBuilder.setTitle("")
                alertDialogBuilder.setMessage(mcontext!!.getString(R.string.Desejasalvarsuasalterações_))
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
                // Cancel drops the edits but still leaves the screen.
                alertDialogBuilder.setNeutralButton(mcontext!!.resources.getString(R.string.Cancelar), object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        activity!!.supportFragmentManager.popBackStack("notas_escrever", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        dialog!!.cancel()
                    }

                })
                alertDialogBuilder.setPositiveButton(mcontext!!.resources.getString(R.string.Salvar), object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // Updates the row found by posicao, using the date and time taken when the
                        // screen opened.
                        datasource!!.atualizarNota(etTexto!!.text.toString(), nota!!.posicao, data!!, hora!!)
                        activity!!.supportFragmentManager.popBackStack("notas_escrever", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        dialog!!.cancel()
                    }

                })
                val dialog: AlertDialog = alertDialogBuilder.create()
                dialog.show()
            }


            return false
        } else {
            // A text made only of spaces, such as "   ", turns into "" and is not saved. Any other
            // character counts, including line breaks.
            if (etTexto!!.text.toString().replace(" ", "").length > 0) {
                datasource!!.inserirNota(etTexto!!.text.toString(), data!!, hora!!, nomeExpAtiv!!, tipoNota!!)
            }
            return true
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {


            // Uses nota!!, which is valid only because this item shows only when editing a note.
            R.id.menu_apagarNota -> {
                datasource!!.apagarNota(nota!!.posicao)
                activity!!.supportFragmentManager.popBackStack()

            }

            R.id.menu_salvarNota -> {


                if (nota != null) {
                    // Skips the write if the text is unchanged.
                    if (nota!!.texto != etTexto!!.text.toString()) {
                        datasource!!.atualizarNota(etTexto!!.text.toString(), nota!!.posicao, data!!, hora!!)
                    }
                } else if (etTexto!!.text.toString().replace(" ", "").length > 0) {

                    datasource!!.inserirNota(etTexto!!.text.toString(), data!!, hora!!, nomeExpAtiv!!, tipoNota!!)

                }

                // Tells the UsuarioMeuEvento fragment, through DelegateNotaSalva, that a save
                // happened.
                val fragment = activity!!.supportFragmentManager.findFragmentByTag("usuariomeuevento")
                if(fragment is UsuarioMeuEvento){
                    delegate = fragment
                    delegate!!.clicouBotaoSalvarNota()
                }


                // Pops every entry down to and including "notas_escrever".
                activity!!.supportFragmentManager.popBackStack("notas_escrever", FragmentManager.POP_BACK_STACK_INCLUSIVE)

            }
        }

        // Runs for any item, including ones this method does not handle.
        fecharTeclado()

        return super.onOptionsItemSelected(item)
    }

    private fun fecharTeclado() {
        val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(etTexto!!.windowToken, 0);
    }

    /**
     * invalidateOptionsMenu makes onPrepareOptionsMenu run again with the new flag.
     */
    override fun onFocusChange(view: View, foco: Boolean) {
        mostrarMenuItens = foco
        activity!!.invalidateOptionsMenu()
    }
}
