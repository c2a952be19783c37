package cn.nortaro.newsreader.photoviewer.touchview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

/**
 * The image view handling scale and scroll touch interactions.
 */
public class ImageViewTouch extends ImageViewTouchBase {
    /**
     * Is double tap enabled.
     */
    protected boolean doubleTapEnabled = true;

    /**
     * Is scale enabled.
     */
    protected boolean scaleEnabled = true;

    /**
     * Is scroll enabled.
     */
    protected boolean scrollEnabled = true;

    /**
     * Detector for scaling (pinch-zooming) gesture.
     */
    protected ScaleGestureDetector scaleDetector;

    /**
     * Detector for double tap and scroll gestures.
     */
    protected GestureDetector gestureDetector;

    /**
     * The minimum touch move distance to be considered scrolling.
     */
    protected int touchSlop;
    /**
     * Scale the next pinch multiplies from. setScale leaves it alone during a pinch, when
     * ScaleListener updates it.
     */
    protected float currentScale;

    /**
     * 1 means the next double tap steps up; -1 means the next one resets to 1.
     */
    protected int zoomState;

    /**
     * The gesture listener.
     */
    protected GestureDetector.OnGestureListener gestureListener;

    /**
     * The scaling listener.
     */
    protected ScaleGestureDetector.OnScaleGestureListener scaleListener;

    /**
     * The scale step used by double tap zooming, a third of the max zoom.
     */
    protected float zoomStep;

    /**
     * Context
     */
    private Context context;

    /**
     * Constructor used by the XML layout initialization.
     *
     * @param context The context.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context is later cast to Activity to forward touches, so this view must be inflated
        // with an Activity context.
        this.context = context;
    }

    /**
     * Calculates a zoom scale based off the current state.
     *
     * @param current The current scale value.
     * @param max     The scale at which the image will stop scaling.
     * @return Next zoom scale
     */
    protected float computeZoom(float current, float max) {
        // One step of the double-tap cycle. With max 3 and zoomStep 1: from 1, 1 + 2 <= 3
        // gives 2. From 2, 4 > 3 gives max 3 and sets state -1. The next call resets to 1.
        float nextScale = max;

        if (zoomState == 1) {
            // If we can scale normally, do so.
            if (current + zoomStep * 2 <= max) {
                nextScale = current + zoomStep;
            } else {
                //
                // If we're as close to the max as we can get, zoom to
                // the max and reset on the next call.
                //
                zoomState = -1;
            }
        } else {
            //
            // We're at the max, or the image has changed and we need to reset
            // each loop.
            //
            zoomState = 1;
            // Back to scale 1, and the cycle restarts.
            nextScale = 1;
        }

        return nextScale;
    }

    /**
     * Creates the gesture detectors and resets the zoom state.
     */
    @Override
    protected void setupGestures() {
        super.setupGestures();

        this.touchSlop = ViewConfiguration.getTouchSlop();

        this.gestureListener = getGestureListener();
        this.scaleListener = getScaleListener();

        // setScale and onTouchEvent use scaleDetector, so this must run before either.
        this.scaleDetector = new ScaleGestureDetector(getContext(),
                this.scaleListener);
        // The last argument makes the gesture detector ignore multitouch, leaving pinches to the
        // scale detector.
        this.gestureDetector = new GestureDetector(getContext(),
                this.gestureListener, null, true);

        // A fresh start: the next double tap steps up from 1.
        this.currentScale = 1;
        this.zoomState = 1;
    }

    /**
     * @see cn.nortaro.newsreader.photoviewer.touchview.ImageViewTouchBase#setScale(float)
     */
    @Override
    protected void setScale(float scale) {
        super.setScale(scale);

        // During a pinch ScaleListener owns currentScale; only settled scales are stored here.
        if (!this.scaleDetector.isInProgress()) {
            this.currentScale = scale;
        }
    }

    /**
     * @see cn.nortaro.newsreader.photoviewer.touchview.ImageViewTouchBase#onDrawableChanged(android.graphics.drawable.Drawable)
     */
    @Override
    protected void onDrawableChanged(Drawable drawable) {
        super.onDrawableChanged(drawable);
        float[] matrixValues = new float[9];
        this.displayMatrix.getValues(matrixValues);
        // The horizontal scale of the display matrix is taken as the scale for the new drawable.
        this.currentScale = matrixValues[Matrix.MSCALE_X];
    }

    /**
     * @see cn.nortaro.newsreader.photoviewer.touchview.ImageViewTouchBase#updateBaseMatrix(android.graphics.drawable.Drawable,
     * boolean, android.graphics.Matrix, float)
     */
    @Override
    protected void updateBaseMatrix(Drawable drawable, boolean adjustScale,
                                        Matrix matrix, float containerWidth) {
        super.updateBaseMatrix(drawable, adjustScale, matrix,
                containerWidth);
        // A third of max zoom: with max 3, each double tap adds 1.
        this.zoomStep = this.getMaxZoom() / 3;
    }

    /**
     * Returns if double tap is enabled.
     *
     * @return True if double tap is enabled.
     */
    public boolean getDoubleTapEnabled() {
        return this.doubleTapEnabled;
    }

    /**
     * Return the gesture listener to be used by the built in gesture detector.
     * This method should be overridden to provide a different gesture detector.
     *
     * @return The gesture listener.
     */
    protected GestureDetector.OnGestureListener getGestureListener() {
        return new GestureListener(this);
    }

    /**
     * Return the scaling listener to be used by the built in scale gesture
     * detector. This method should be overridden to provide a different scaling
     * detector.
     *
     * @return The scale listener.
     */
    protected ScaleGestureDetector.OnScaleGestureListener getScaleListener() {
        return new ScaleListener(this);
    }

    /**
     * Handle the touch event for scrolling and scaling.
     *
     * @return The value true if the touch event was handled.
     */
    public boolean onTouchEvent(MotionEvent event) {
        ((Activity) context).onTouchEvent(event);

        // The scale detector gets every event. The gesture detector gets them only when no pinch
        // is running, so a pinch is not also read as a scroll or fling.
        this.scaleDetector.onTouchEvent(event);

        if (!this.scaleDetector.isInProgress()) {
            this.gestureDetector.onTouchEvent(event);
        }

        // The mask drops the pointer index bits so the action compares cleanly.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                // A pinch may go down to 0.9; on release anything below 1 animates back to 1.
                if (this.getScale() < 1f) {
                    this.animateZoomTo(1f, 50f);
                }

                break;
        }

        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Sets if double tap is enabled.
     *
     * @param doubleTapEnabled Is double tap enabled.
     */
    public void setDoubleTapEnabled(boolean doubleTapEnabled) {
        this.doubleTapEnabled = doubleTapEnabled;
    }

    /**
     * Sets if scale is enabled.
     *
     * @param scaleEnabled Is scale enabled.
     */
    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    /**
     * Sets if scroll is enabled.
     *
     * @param scrollEnabled Is scale enabled.
     */
    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }
}
