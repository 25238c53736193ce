/*
 * Cancels the dialog for whichever button it is attached to.
 */
package br.com.bratevan.xxcabas.ui

import android.content.DialogInterface

object CancelaDialogoClickListener: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
