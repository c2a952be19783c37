/*
 * Turns gestures on an ImageViewTouch into zoom and pan. A double tap steps through the view's
 * zoom cycle, a fast single-finger fling pans with animation, a drag pans while zoomed, and a long
 * press triggers the view's long click. Each handler first checks the view's enable flags and
 * skips work while a pinch is in progress, so gestures do not compete with ScaleListener.
 */
package cn.nortaro.newsreader.photoviewer.touchview;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The listener for listening for gesture changes.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {

	final ImageViewTouch touch;

	/**
	 * @param touch
	 *            the touch
	 */
	public GestureListener(ImageViewTouch touch) {
		super();
		this.touch = touch;
	}

	/**
	 * @see android.view.GestureDetector.SimpleOnGestureListener#onDoubleTap(android.view.MotionEvent)
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		Log.i("image", "onDoubleTap. double tap enabled? "
				+ touch.doubleTapEnabled);

		if (touch.doubleTapEnabled) {
			float scale = touch.getScale();
			// With max zoom 3 and zoomStep 1, successive double taps from scale 1 give 2, then 3,
			// then 1 again; the result is kept within 0.9 and the max zoom.
			float targetScale = Math.min(touch.getMaxZoom(), Math.max(
					touch.computeZoom(scale, touch.getMaxZoom()), 0.9F));

			// currentScale is set to the target before animating, so a later pinch starts from the
			// scale being zoomed to.
			touch.currentScale = targetScale;
			touch.animateZoomAt(touch.currentScale, e.getX(),
					e.getY(), 200F);
			touch.invalidate();
		}
		return super.onDoubleTap(e);
	}

	/**
	 * @see android.view.GestureDetector.SimpleOnGestureListener#onFling(android.view.MotionEvent,
	 *      android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean result = false;
		// Only single-finger flings count, and never during a pinch.
		if (touch.scrollEnabled && e1.getPointerCount() <= 1
				&& e2.getPointerCount() <= 1
				&& !touch.scaleDetector.isInProgress()) {

			float tx = (e2.getX() - e1.getX());
			float ty = (e2.getY() - e1.getY());
			// Animates a pan of half the finger's travel over 300 ms, but only when either
			// velocity exceeds 800; slower flings pan nothing here.
			if (Math.abs(velocityX) > 800 || Math.abs(velocityY) > 800) {
				touch.animatePanBy(tx / 2, ty / 2, 300);
				touch.invalidate();
			}
			result = super.onFling(e1, e2, velocityX, velocityY);
		}

		return result;
	}

	/**
	 * @see android.view.GestureDetector.SimpleOnGestureListener#onLongPress(android.view.MotionEvent)
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		if (touch.isLongClickable() && !touch.scaleDetector.isInProgress()) {
			touch.setPressed(true);
			touch.performLongClick();
		}
	}

	/**
	 * @see android.view.GestureDetector.SimpleOnGestureListener#onScroll(android.view.MotionEvent,
	 *      android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		boolean result = false;

		// Drags pan only when the image is not at scale 1, so an unzoomed image does not move.
		if (touch.scrollEnabled && e1 != null && e2 != null
				&& e1.getPointerCount() <= 1 && e2.getPointerCount() <= 1
				&& !touch.scaleDetector.isInProgress()
				&& touch.getScale() != 1F) {
			// The distances are negated because they measure the old position minus the new one,
			// while panBy moves the image with the finger.
			touch.panBy(-distanceX, -distanceY);
			touch.invalidate();
			result = super.onScroll(e1, e2, distanceX, distanceY);
		}
		return result;
	}

}
