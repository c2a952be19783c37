/*
 * Drawable that paints one bitmap at the canvas origin with dithering and bitmap filtering. It
 * reports the bitmap's size as both intrinsic and minimum size, and routes alpha and color filter
 * changes to its single Paint.
 */
package cn.nortaro.newsreader.photoviewer.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class BitmapBackedDrawable extends Drawable {

	protected Bitmap bitmap;

	protected Paint paint;

	public BitmapBackedDrawable(Bitmap bitmap) {
		super();
		this.bitmap = bitmap;
		this.paint = new Paint();
		paint.setDither(true);
		paint.setFilterBitmap(true);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(bitmap, 0, 0, paint);
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getMinimumHeight() {
		return bitmap.getHeight();
	}

	@Override
	public int getMinimumWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getOpacity() {
		// Reported as translucent whatever the bitmap holds, so views never treat it as fully
		// covering what lies behind.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}
}
