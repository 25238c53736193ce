/*
 * List adapter for a menu of strings. Each row shows its text on a fixed light background with an
 * icon picked by position: row 0 gets the anotacoes icon, row 1 the agenda icon, and every later
 * row the expositores icon. The order of the given list therefore decides which icon each label
 * gets.
 */
package br.com.bratevan.xxcabas.model;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.interfaces.VerificaDrawable;

import java.util.List;

public class MEAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> lista;
	private Context context;

	public MEAdapter(Context c, List<String> lista) {
		this.lista = lista;
		inflater = LayoutInflater.from(c);
		context = c;
	}

	@Override
	public int getCount() {
		return lista.size();
	}

	@Override
	public Object getItem(int position) {

		return lista.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			v = inflater.inflate(R.layout.item_meuevento, parent, false);
		}

		TextView tv = (TextView) v.findViewById(R.id.tvMeuFavorito);
		ImageView iv = (ImageView)v.findViewById(R.id.ivMe);
		tv.setText(lista.get(position));

		// Set on every call so that recycled rows all look the same.
		v.setBackgroundColor(Color.parseColor("#f2f6f9"));

		// The icon depends only on position, not on the label, so reordering the list moves the
		// icons to other labels.
		if(position == 0){
			iv.setImageDrawable(new VerificaDrawable().getDrawable(context, R.drawable.ic_bt_anotacoes));
		} else if(position == 1){
			iv.setImageDrawable(new VerificaDrawable().getDrawable(context, R.drawable.ic_bt_agenda));
		} else {
			iv.setImageDrawable(new VerificaDrawable().getDrawable(context, R.drawable.ic_bt_expositores));
		}

		return v;
	}

}
