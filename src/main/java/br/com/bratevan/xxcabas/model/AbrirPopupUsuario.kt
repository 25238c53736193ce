/*
 * Opens a popup of actions for one user row of a UsuariosAdapter: favorite, save contact, email
 * and view profile. The tapped row stays selected while the popup is open. The popup drops down
 * under the row and is pushed upward when it would run past the bottom of the screen. The favorite
 * button toggles through the adapter's datasource; on tab 0, unfavoriting removes the user, tops
 * the list up from the favorites and tells the listener.
 */
package br.com.bratevan.xxcabas.model

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Usuario
import br.com.bratevan.xxcabas.interfaces.ClasseApoio

class AbrirPopupUsuario(val adapter: UsuariosAdapter, val usuario: Usuario) : View.OnClickListener {
    override fun onClick(view: View) {
        // DesmarcarViewAoFecharPopup, set as the dismiss listener below, clears this again when
        // the popup closes.
        view.isSelected = true

        // The row's tag must hold its adapter position as an Int, or the cast throws.
        val position = view.tag as Int
        val clickedItem = adapter.getItem(position) as Usuario

        val popupView = View.inflate(adapter.context, R.layout.usuario_conexoes_popup, null)

        // The 140 dp height is used only to decide placement below; the window itself wraps its
        // content.
        val popupHeightDp = 140
        val popupHeight = ClasseApoio(adapter.context).dipToPixels(popupHeightDp.toFloat()).toInt()

        // Create a new popup window
        val window = PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        window.isFocusable = true

        // popup dismiss when click outside
        window.isOutsideTouchable = true
        window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        // elevation, shadow
        if (Build.VERSION.SDK_INT >= 21) {
            window.elevation = 10.0f
        }
        window.setOnDismissListener(DesmarcarViewAoFecharPopup(view))

        val screenHeight = adapter.context.resources.displayMetrics.heightPixels


        val xOffset: Int
        val yOffset: Int

        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val y = location[1]

        // sobe o popup quando ele passaria da parte de baixo da tela
        val marginDp = 25
        val marginPx = ClasseApoio(adapter.context).dipToPixels(marginDp.toFloat()).toInt()
        // When the row plus the margin reaches the band the popup would need, yOffset becomes
        // negative and lifts it: with screenHeight 1920, popupHeight 420, marginPx 75 and y 1500,
        // 1575 >= 1500 gives yOffset 1920 - 420 - 75 - 1500 = -75.
        if (y + marginPx >= screenHeight - popupHeight) {
            xOffset = 0
            yOffset = screenHeight - popupHeight - marginPx - y
        } else {
            xOffset = 0
            yOffset = 0
        }

        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        window.showAsDropDown(view, xOffset, yOffset)

        val btFavoritar = popupView.findViewById<View>(R.id.btFavoritar) as Button
        ClasseApoio(adapter.context).customizarCliqueDoBotao(btFavoritar)

        // The button starts from whether this user is already a favorite, and each click shows the
        // new state returned by clicouVisitanteFavoritar.
        btFavoritar.isSelected = adapter.datasource.visitanteEhFavorito(clickedItem.id!!)
        btFavoritar.setOnClickListener {
            val clicou = adapter.datasource.clicouVisitanteFavoritar(clickedItem.id!!)
            it.isSelected = clicou

            // Unfavoriting while on tab 0 closes the popup and removes this user before the
            // listener gets the updated list.
            if (!clicou && adapter.tabPosicao == 0) {
                window.dismiss()
                adapter.listausuarios.remove(usuario)
                adapter.listener!!.atualizarLista(adapter.listausuarios)

                // completa a lista com favoritados ate chegar a cinco usuarios
                if (adapter.cincoconexoes!! && adapter.datasource.listarTodosVisitantesFavoritados().size > 4) {
                    val listaFavoritos = ArrayList<Usuario>()
                    listaFavoritos.addAll(adapter.datasource.listarTodosVisitantesFavoritados())
                    // i counts the list size as favorites are added, so the loop stops when it
                    // reaches five: with three users left, at most two missing favorites are
                    // appended.
                    var i = adapter.listausuarios.size
                    for (favorito in listaFavoritos) {
                        if (!adapter.listausuarios.contains(favorito)) {
                            adapter.listausuarios.add(favorito)
                            i++
                        }
                        if (i == 5) {
                            break
                        }
                    }
                }

                // Notified once, after removal and top-up, so the list redraws in its final state.
                adapter.notifyDataSetChanged()
                // An empty list outside a search is reported through onListUsuariosFav(true).
                if (adapter.listausuarios.isEmpty() && !adapter.pesquisando!!) {
                    adapter.listener!!.onListUsuariosFav(true)
                }
            }
        }

        //clicou salvar contato
        val btSalvarContato = popupView.findViewById<View>(R.id.btSalvarContato) as Button
        ClasseApoio(adapter.context).customizarCliqueDoBotao(btSalvarContato)

        btSalvarContato.setOnClickListener {
            adapter.listener!!.onSaveContactClick(clickedItem)
        }

        //clicou email contato
        val btEmailContato = popupView.findViewById<View>(R.id.btEmailContato) as Button
        ClasseApoio(adapter.context).customizarCliqueDoBotao(btEmailContato)

        btEmailContato.setOnClickListener {
            ClasseApoio(adapter.context).mandarEmailIntent(usuario.emaillogin!!)
        }

        val btVerPerfil = popupView.findViewById<View>(R.id.btVerPerfil) as Button
        ClasseApoio(adapter.context).customizarCliqueDoBotao(btVerPerfil)

        btVerPerfil.setOnClickListener {
            window.dismiss()
            // The current tab position goes along with the user so the listener knows which tab
            // the profile was opened from.
            adapter.listener!!.onVerPerfilClick(usuario, adapter.tabPosicao)
        }
    }
}
