/*
 * Shows a floor plan bitmap the user drags with one finger, with tappable areas built from the
 * exhibitor list in MeuSingleton. Each exhibitor's coordinates become a polygon in image pixels,
 * and drawing and hit testing both map an image point to the screen as point times mEscala plus
 * the scroll offsets. A tap without a drag checks the callout bubble first, then the areas, and
 * reports a hit to every registered handler. showBubble picks which area's text floats above it.
 */
package br.com.bratevan.xxcabas.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

import br.com.bratevan.xxcabas.bean.Expositor;

/* PLANTA DA FEIRA: IMAGEM QUE SE MOVE COM O DEDO, COM AREAS CLICAVEIS (ID DA AREA = ID DO EXPOSITOR).
 * AS AREAS VEM DOS EXPOSITORES: coordenadas "x1,y1,x2,y2[,x3,y3...]" (RETANGULO OU POLIGONO EM PIXELS DA IMAGEM),
 * callout: O TEXTO DO BALAO, QUE APARECE SOBRE A AREA. */
public class ImageMap extends ImageView {

	public interface OnImageMapClickedHandler {
		void onImageMapClicked(int id, ImageMap imageMap);
		void onBubbleClicked(int id);
	}

	/**
	 * Screen-pixel position of the image's top-left corner in the view; dragging adds to these and
	 * moveTo overwrites them.
	 */
	public int mScrollLeft = 0;
	public int mScrollTop = 0;
	/**
	 * Image-to-screen scale; here only originalScale sets it, back to 1.
	 */
	private float mEscala = 1f;
	private Bitmap mImagem;
	private final ArrayList<Area> mAreas = new ArrayList<>();
	private final ArrayList<OnImageMapClickedHandler> mHandlers = new ArrayList<>();
	private Area mBalao;
	private final RectF mRectBalao = new RectF();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mToqueX, mToqueY;
	private boolean mArrastou;

	private static class Area {
		int id;
		String texto;
		float[] pontos;
		RectF limites = new RectF();
	}

	public ImageMap(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addOnImageMapClickedHandler(OnImageMapClickedHandler handler) {
		mHandlers.add(handler);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		mImagem = bm;
		// Areas are rebuilt from the exhibitor list as it is now, so later changes to that list
		// show only after the next setImageBitmap.
		carregarAreas();
		super.setImageBitmap(bm);
	}

	private void carregarAreas() {
		mAreas.clear();
		ArrayList<Expositor> expositores = MeuSingleton.instance.listExpositoresTotais;
		if (expositores == null) return;
		// Iterates over a copy so the loop does not walk the shared list itself.
		for (Expositor expo : new ArrayList<>(expositores)) {
			try {
				String[] c = expo.getCoordenadas().split(",");
				if (c.length < 4) continue;
				Area area = new Area();
				// A non-numeric id or coordinate throws and the catch below skips that exhibitor.
				area.id = Integer.parseInt(expo.getId());
				area.texto = expo.getCallout() != null && expo.getCallout().length() > 0 ? expo.getCallout() : expo.getEmpresa();
				// An odd count drops the last value, so five values keep four.
				float[] v = new float[c.length - c.length % 2];
				for (int i = 0; i < v.length; i++) v[i] = Float.parseFloat(c[i].trim());
				// Exactly four values are two opposite corners made into a four-corner polygon:
				// "10,20,50,60" becomes (10,20), (50,20), (50,60), (10,60).
				area.pontos = v.length == 4 ? new float[]{v[0], v[1], v[2], v[1], v[2], v[3], v[0], v[3]} : v;
				// The bounding box starts at the first point and grows to each other point; the
				// bubble is placed from it.
				area.limites.set(area.pontos[0], area.pontos[1], area.pontos[0], area.pontos[1]);
				for (int i = 2; i < area.pontos.length; i += 2) area.limites.union(area.pontos[i], area.pontos[i + 1]);
				mAreas.add(area);
			} catch (RuntimeException e) {
				// expositor sem coordenadas validas: fica fora da planta
			}
		}
	}

	public void showBubble(int id) {
		mBalao = null;
		for (Area area : mAreas) {
			// The last area with a matching id wins; an unknown id clears the bubble.
			if (area.id == id) mBalao = area;
		}
		invalidate();
	}

	public void originalScale() {
		mEscala = 1f;
		invalidate();
	}

	// desloca a planta (topo, esquerda) e poe esse ponto no meio da view
	public void moveTo(int scrollTop, int scrollLeft) {
		// Values are added as offsets, so passing the negated image point centers it: scrollTop
		// -300 with height 800 and scale 1 gives mScrollTop 100, putting image y 300 at screen y
		// 400.
		mScrollTop = (int) (scrollTop * mEscala) + getHeight() / 2;
		mScrollLeft = (int) (scrollLeft * mEscala) + getWidth() / 2;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mImagem == null) {
			super.onDraw(canvas);
			return;
		}
		// Only the bitmap is shifted and scaled; the bubble is drawn after restore in plain screen
		// pixels so its text keeps its size.
		canvas.save();
		canvas.translate(mScrollLeft, mScrollTop);
		canvas.scale(mEscala, mEscala);
		canvas.drawBitmap(mImagem, 0, 0, null);
		canvas.restore();
		if (mBalao != null) {
			posicionarBalao();
			mPaint.setColor(Color.WHITE);
			canvas.drawRoundRect(mRectBalao, 8, 8, mPaint);
			mPaint.setColor(Color.DKGRAY);
			canvas.drawText(mBalao.texto, mRectBalao.left + 12, mRectBalao.bottom - 10, mPaint);
		}
	}

	// o balao fica centrado sobre o topo da area, onde ela estiver na tela
	private void posicionarBalao() {
		mPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
		// Screen position of the top center of the area's bounds, where the bubble's bottom edge
		// sits.
		float x = mBalao.limites.centerX() * mEscala + mScrollLeft;
		float y = mBalao.limites.top * mEscala + mScrollTop;
		// 24 px of padding, 12 on each side, matching the text's 12 px left inset when drawn.
		float largura = mPaint.measureText(mBalao.texto) + 24;
		float altura = mPaint.getTextSize() + 20;
		mRectBalao.set(x - largura / 2, y - altura, x + largura / 2, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mToqueX = event.getX();
				mToqueY = event.getY();
				mArrastou = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getX() - mToqueX, dy = event.getY() - mToqueY;
				// A drag starts once the finger moves more than 10 px in x plus y from the down
				// point, e.g. 6 and 5; after that every move shifts the image, and a tap is
				// reported only if no drag happened.
				if (mArrastou || Math.abs(dx) + Math.abs(dy) > 10) {
					mArrastou = true;
					mScrollLeft += (int) dx;
					mScrollTop += (int) dy;
					// Resetting the reference point makes each move add only the step since the
					// last event.
					mToqueX = event.getX();
					mToqueY = event.getY();
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (!mArrastou) tocou(event.getX(), event.getY());
				return true;
		}
		return super.onTouchEvent(event);
	}

	private void tocou(float x, float y) {
		// Re-placed from the current scroll and scale so the hit test matches what was drawn.
		if (mBalao != null) posicionarBalao();
		if (mBalao != null && mRectBalao.contains(x, y)) {
			for (OnImageMapClickedHandler h : mHandlers) h.onBubbleClicked(mBalao.id);
			return;
		}
		// Undoes the drawing transform: scroll 100, scale 2 and tap x 300 give image x 100.
		float px = (x - mScrollLeft) / mEscala, py = (y - mScrollTop) / mEscala;
		// The first area in list order that holds the point wins, so where areas overlap the
		// earlier exhibitor gets the tap.
		for (Area area : mAreas) {
			if (dentro(area.pontos, px, py)) {
				for (OnImageMapClickedHandler h : mHandlers) h.onImageMapClicked(area.id, this);
				return;
			}
		}
	}

	// ponto dentro do poligono (par-impar)
	private static boolean dentro(float[] p, float x, float y) {
		boolean dentro = false;
		// Walks each edge from vertex j to i over x,y pairs, with j starting at the last vertex so
		// the closing edge is included.
		for (int i = 0, j = p.length - 2; i < p.length; j = i, i += 2) {
			// Flips for each edge that a rightward ray from the point crosses; the division runs
			// only when the edge's ends lie on opposite sides of y, so its divisor is never zero.
			if ((p[i + 1] > y) != (p[j + 1] > y) && x < (p[j] - p[i]) * (y - p[i + 1]) / (p[j + 1] - p[i + 1]) + p[i]) {
				dentro = !dentro;
			}
		}
		return dentro;
	}
}
