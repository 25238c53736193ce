/*
 * Looks up a drawable resource by id on the given context through ContextCompat; the instance
 * holds no state, so a new one can be made per call.
 */
package br.com.bratevan.xxcabas.interfaces;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/* DRAWABLE CONFORME A VERSAO DO ANDROID */
public class VerificaDrawable {

	public Drawable getDrawable(Context context, int id) {
		return ContextCompat.getDrawable(context, id);
	}
}
