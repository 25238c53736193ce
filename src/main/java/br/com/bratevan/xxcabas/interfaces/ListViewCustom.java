package br.com.bratevan.xxcabas.interfaces;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/* LISTVIEW QUE OCUPA A ALTURA DE TODOS OS SEUS ITENS (DENTRO DE SCROLLVIEWS E POPUPS) */
public class ListViewCustom extends ListView {

	public ListViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
