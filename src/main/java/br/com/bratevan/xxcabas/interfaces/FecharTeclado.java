/*
 * Hides the soft keyboard as soon as it is constructed, using the focused view's window token, or
 * the decor view's when nothing has focus, since a token is still needed.
 */
package br.com.bratevan.xxcabas.interfaces;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/* FECHA O TECLADO DA ATIVIDADE */
public class FecharTeclado {

	public FecharTeclado(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
