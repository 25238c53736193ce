/*
 * Draws and measures the spanned text with the Typeface passed in, setting it on the paint in both
 * passes so measured widths match the drawn glyphs.
 */
package br.com.bratevan.xxcabas.interfaces;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/* SPAN QUE DESENHA O TEXTO NA FONTE DADA */
public class CustomTypefaceSpan extends TypefaceSpan {
	private final Typeface fonte;

	public CustomTypefaceSpan(String family, Typeface fonte) {
		super(family);
		this.fonte = fonte;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		aplicarFonte(ds);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		aplicarFonte(paint);
	}

	private void aplicarFonte(Paint paint) {
		// With a null Typeface the paint keeps the typeface it already had.
		if (fonte != null) {
			paint.setTypeface(fonte);
		}
	}
}
