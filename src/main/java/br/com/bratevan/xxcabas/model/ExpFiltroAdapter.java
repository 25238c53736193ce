/*
 * Lists category names as one-line rows, showing the chosen row in bold blue and the others in
 * normal dark gray. The choice is given as the row position written as text, so posicaoEscolhida
 * is compared with each position's string form.
 */
package br.com.bratevan.xxcabas.model;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.interfaces.VerificaColor;

/* ADAPTER DA LISTA DE CATEGORIAS DO FILTRO DE EXPOSITORES: MARCA A POSICAO ESCOLHIDA */
public class ExpFiltroAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> listCategorias;
	private String posicaoEscolhida;

	public ExpFiltroAdapter(Context context, ArrayList<String> listCategorias, String posicaoEscolhida) {
		this.context = context;
		// A null list becomes empty, so getCount returns 0 instead of throwing.
		this.listCategorias = listCategorias != null ? listCategorias : new ArrayList<String>();
		this.posicaoEscolhida = posicaoEscolhida;
	}

	@Override
	public int getCount() {
		return listCategorias.size();
	}

	@Override
	public Object getItem(int position) {
		return listCategorias.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows get text, style and colour set again each time, so a row that was bold
		// before is not left bold.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView tv = (TextView) convertView;
		tv.setText(listCategorias.get(position));
		// For example, posicaoEscolhida "2" marks the third row; null or a non-number marks none.
		boolean escolhida = String.valueOf(position).equals(posicaoEscolhida);
		tv.setTypeface(null, escolhida ? Typeface.BOLD : Typeface.NORMAL);
		tv.setTextColor(new VerificaColor().getColor(context, escolhida ? R.color.corAzulPadrao : R.color.cinzaEscuro));
		return convertView;
	}
}
