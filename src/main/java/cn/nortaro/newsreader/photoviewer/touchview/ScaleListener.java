/*
 * Pinch zoom for an ImageViewTouch, scaling around the pinch focus point.
 */
package cn.nortaro.newsreader.photoviewer.touchview;

import android.view.ScaleGestureDetector;

/**
 * The listener for listening for a scale gesture.
 * 
 * 
 */
public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	
	final ImageViewTouch touch;
	
	/**
	 * @param touch the touh image
	 */
	public ScaleListener(ImageViewTouch touch) {
		super();
		this.touch = touch;
	}
	
	/**
	 * @see android.view.ScaleGestureDetector.SimpleOnScaleGestureListener#onScale(android.view.ScaleGestureDetector)
	 */
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		boolean result = false;
		
		float span = detector.getCurrentSpan() - detector.getPreviousSpan();
		// The scale factor multiplies the stored currentScale: 2 times a factor of 1.1 gives 2.2,
		// kept within 0.9 and the max zoom.
		float target = touch.currentScale * detector.getScaleFactor();
		if (touch.scaleEnabled) {
			target = Math.min(touch.getMaxZoom(), Math.max(target, 0.9F));
			touch.zoomAt(target,
					detector.getFocusX(), detector.getFocusY());
			touch.currentScale = Math.min(touch.getMaxZoom(),
					Math.max(target, 0.9F));
			// Resetting zoomState makes the next double tap step up from the pinched scale instead
			// of returning to 1.
			touch.zoomState = 1;
			touch.invalidate();
			result = true;
		}
		
		return result;
	}
	
}
