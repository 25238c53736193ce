package br.com.bratevan.xxcabas.interfaces;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/* COR CONFORME A VERSAO DO ANDROID */
public class VerificaColor {

	public int getColor(Context context, int id) {
		return ContextCompat.getColor(context, id);
	}
}
