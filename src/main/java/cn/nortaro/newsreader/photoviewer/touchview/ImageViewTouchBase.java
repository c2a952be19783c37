package cn.nortaro.newsreader.photoviewer.touchview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.nortaro.newsreader.photoviewer.drawable.BitmapBackedDrawable;
import cn.nortaro.newsreader.photoviewer.easing.CubicEaseOut;
import cn.nortaro.newsreader.photoviewer.easing.Easing;

/**
 * An image view that fits its picture to the view and lets it be zoomed and panned: the base
 * matrix fits the drawable, displayMatrix holds the user's zoom and pan on top of it.
 */
public class ImageViewTouchBase extends ImageView {
	protected final Matrix baseMatrix = new Matrix();
	protected final Matrix displayMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final float[] values = new float[9];
	private final Easing easing = new CubicEaseOut();
	private float maxZoom = 1f;

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		setupGestures();
	}

	/** Hook for subclasses to set up their gesture detectors; runs during construction. */
	protected void setupGestures() {
	}

	/** Hook run after a new drawable is fitted, with the zoom reset. */
	protected void onDrawableChanged(Drawable drawable) {
	}

	/**
	 * Fits the drawable into the view into matrix and works out the maximum zoom: three times the fitted
	 * size, or more for a picture much larger than the view.
	 */
	protected void updateBaseMatrix(Drawable drawable, boolean adjustScale, Matrix matrix, float containerWidth) {
		float viewWidth = containerWidth, viewHeight = getHeight();
		float w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
		matrix.reset();
		if (w <= 0 || h <= 0 || viewWidth <= 0 || viewHeight <= 0)
			return;
		float scale = Math.min(viewWidth / w, viewHeight / h);
		if (!adjustScale)
			scale = Math.min(scale, 1f);
		matrix.postScale(scale, scale);
		matrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
		maxZoom = Math.max(Math.max(w / viewWidth, h / viewHeight) * 3f, 3f);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		setImageDrawable(bitmap == null ? null : new BitmapBackedDrawable(bitmap));
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed)
			fit();
	}

	private void fit() {
		Drawable drawable = getDrawable();
		if (drawable == null)
			return;
		displayMatrix.reset();
		updateBaseMatrix(drawable, true, baseMatrix, getWidth());
		applyMatrix();
		onDrawableChanged(drawable);
	}

	private void applyMatrix() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(displayMatrix);
		setImageMatrix(drawMatrix);
	}

	public float getMaxZoom() {
		return maxZoom;
	}

	public float getScale() {
		displayMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	protected void setScale(float scale) {
		zoomAt(scale, getWidth() / 2f, getHeight() / 2f);
	}

	public void zoomAt(float scale, float centerX, float centerY) {
		float delta = scale / getScale();
		displayMatrix.postScale(delta, delta, centerX, centerY);
		keepInView();
	}

	public void panBy(float dx, float dy) {
		displayMatrix.postTranslate(dx, dy);
		keepInView();
	}

	/** Centres a picture smaller than the view and keeps a larger one covering it. */
	private void keepInView() {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(displayMatrix);
			drawMatrix.mapRect(rect);
			displayMatrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
		}
		applyMatrix();
	}

	private static float shift(float start, float end, float size) {
		if (end - start < size)
			return (size - (end - start)) / 2f - start;
		if (start > 0)
			return -start;
		if (end < size)
			return size - end;
		return 0;
	}

	public void animateZoomTo(float scale, float durationMs) {
		animateZoomAt(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
	}

	public void animateZoomAt(final float scale, final float centerX, final float centerY, final float durationMs) {
		final float startScale = getScale();
		final long start = SystemClock.uptimeMillis();
		post(new Runnable() {
			public void run() {
				float t = Math.min(durationMs, SystemClock.uptimeMillis() - start);
				zoomAt((float) easing.ease(t, startScale, scale - startScale, durationMs), centerX, centerY);
				if (t < durationMs)
					postDelayed(this, 10);
			}
		});
	}

	public void animatePanBy(final float dx, final float dy, final float durationMs) {
		final long start = SystemClock.uptimeMillis();
		post(new Runnable() {
			float doneX, doneY;

			public void run() {
				float t = Math.min(durationMs, SystemClock.uptimeMillis() - start);
				float x = (float) easing.ease(t, 0, dx, durationMs), y = (float) easing.ease(t, 0, dy, durationMs);
				panBy(x - doneX, y - doneY);
				doneX = x;
				doneY = y;
				if (t < durationMs)
					postDelayed(this, 10);
			}
		});
	}
}
