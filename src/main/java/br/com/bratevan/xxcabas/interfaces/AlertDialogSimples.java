package br.com.bratevan.xxcabas.interfaces;

import android.app.AlertDialog;
import android.content.Context;

/* ALERTA SIMPLES: TITULO, MENSAGEM E UM BOTAO OK */
public class AlertDialogSimples {

	public AlertDialogSimples(Context context, String titulo, String mensagem) {
		new AlertDialog.Builder(context)
				.setTitle(titulo)
				.setMessage(mensagem)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
