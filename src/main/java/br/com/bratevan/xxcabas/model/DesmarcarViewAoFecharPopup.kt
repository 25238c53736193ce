package br.com.bratevan.xxcabas.model

import android.view.View
import android.widget.PopupWindow

/** Clears the selected state of the view when the popup is dismissed. */
internal class DesmarcarViewAoFecharPopup(private val view: View) : PopupWindow.OnDismissListener {

    override fun onDismiss() {
        view.isSelected = false
    }
}
