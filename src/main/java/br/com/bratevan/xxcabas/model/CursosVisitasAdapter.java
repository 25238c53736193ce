/*
 * Feeds a list view with CursosVisitas items, inflating cursos_visitas_item rows or reusing
 * recycled ones. Each row shows the title, plus a "Data:" line, a "Local:" line and a logo that
 * Picasso loads from the item's logo URL, each only when its string is non-empty.
 */
package br.com.bratevan.xxcabas.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.bean.CursosVisitas;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CursosVisitasAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<CursosVisitas> lista;
	private Context context;

	public CursosVisitasAdapter(Context c, ArrayList<CursosVisitas> lista) {
		context = c;
		inflater = LayoutInflater.from(c);
		this.lista = lista;
	}

	@Override
	public int getCount() {
		return lista.size();
	}

	@Override
	public Object getItem(int position) {
		return lista.get(position);
	}

	/**
	 * Always 0, so item ids do not tell rows apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// A recycled row still holds the previous item's contents, so every view below is set
		// again, including hiding the empty fields.
		if (v == null) {
			v = inflater.inflate(R.layout.cursos_visitas_item, parent, false);
		}

		CursosVisitas item = (CursosVisitas) getItem(position);

		TextView tvTitulo = (TextView) v.findViewById(R.id.tvTituloVisita);
		tvTitulo.setText(item.getTitulo());
		TextView tvData = (TextView) v.findViewById(R.id.tvAutores);
		// The getters must not return null here, since length() is called on them. An empty string
		// hides the line instead.
		if(item.getData().length() > 0 ) {
			tvData.setText("Data: " + item.getData());
			tvData.setVisibility(View.VISIBLE);
		} else {
			tvData.setVisibility(View.GONE);
		}
		TextView tvLocal = (TextView) v.findViewById(R.id.tvLocalCursosVisitas);

		if(item.getLocal().length() > 0) {
			tvLocal.setText("Local: " + item.getLocal());
			tvLocal.setVisibility(View.VISIBLE);
		} else {
			tvLocal.setVisibility(View.GONE);
		}

		ImageView ivLogo = (ImageView) v.findViewById(R.id.ivLogoVisitas);
		if (item.getLogo_visita().length() > 0 ) {
			ivLogo.setVisibility(View.VISIBLE);
		} else {
			ivLogo.setVisibility(View.GONE);
		}
		// Clears the old image and cancels any Picasso load still bound to this recycled view, so
		// a slow earlier request cannot paint another item's logo here. A failed load falls back
		// to the transparent color.
		ivLogo.setImageResource(R.color.transparente);
		Picasso.get().cancelRequest(ivLogo);
		if (item.getLogo_visita().length() > 0) {
			Picasso.get().load(item.getLogo_visita()).error(R.color.transparente).into(ivLogo);
		} else {
			ivLogo.setVisibility(View.GONE);
		}

		return v;
	}

}
