/*
 * Stand-in for de.devmil.common.ui.color.ColorSelectorView, the colour picker view of the devmil
 * colour picker library, which no registry serves. It shows the given wheel bitmap (or, without
 * one, a hue/brightness palette) above a strip of the current colour; touching the picture picks
 * the colour under the finger.
 */
package de.devmil.common.ui.color;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class ColorSelectorView extends View {
	private final Bitmap wheel;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint swatch = new Paint();
	private final Rect picture = new Rect();
	private int color;
	private OnColorChangedListener listener;

	public ColorSelectorView(Context context, Bitmap wheel) {
		super(context);
		this.wheel = wheel != null ? wheel : createPalette();
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		picture.set(0, 0, w, h - h / 8);
		canvas.drawBitmap(wheel, null, picture, paint);
		swatch.setColor(color);
		canvas.drawRect(0, picture.bottom, w, h, swatch);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) (event.getX() * wheel.getWidth() / picture.width());
		int y = (int) (event.getY() * wheel.getHeight() / picture.height());
		if(x >= 0 && y >= 0 && x < wheel.getWidth() && y < wheel.getHeight()) {
			color = wheel.getPixel(x, y);
			invalidate();
			if(listener != null)
				listener.onColorChanged(color, true);
		}
		return true;
	}

	/**
	 * Hues from left to right, from white through the full colours to black from top to bottom,
	 * and a gray ramp in the last column.
	 */
	private static Bitmap createPalette() {
		int w = 37, h = 32;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for(int x = 0; x < w; x++)
			for(int y = 0; y < h; y++) {
				float t = y / (h - 1f);
				b.setPixel(x, y, x == w - 1 ? Color.HSVToColor(new float[]{0, 0, 1 - t})
						: Color.HSVToColor(new float[]{x * 10, Math.min(1, 2 * t), Math.min(1, 2 - 2 * t)}));
			}
		return b;
	}

	public interface OnColorChangedListener {
		void onColorChanged(int color, boolean fromUser);
	}
}
