/*
 * WebView for an article that turns fast horizontal swipes into article navigation and passes
 * every other touch to a double-tap detector. Each event first goes through the WebView's own
 * handling, so scrolling still works. A swipe is judged by the horizontal distance and the time
 * between down and up. The fragment given at construction receives the navigation calls and is
 * also read by the double-tap listener.
 */
package cn.nortaro.newsreader.widgets;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import cn.nortaro.newsreader.fragments.ArticleFragment;

public class SwipeWebView extends WebView {
    private float downX;

    private float downY;

    private boolean moved = false;

    private GestureDetector gestureDetector;

    public SwipeWebView(Context context, ArticleFragment fragment) {

        super(context);
        this.fragment = fragment;

        gestureDetector = new GestureDetector(context, new DoubleTapListener(this));
    }

    /**
     * Package-visible so DoubleTapListener can reach the fragment's activity and its action bar.
     */
    ArticleFragment fragment;

    float startX;

    long startTime;

    /**
     * Once moved is true it stays true until the next ACTION_DOWN resets it, because the earlier
     * value is or-ed into the result.
     */
    private boolean hasMovedBeyondSlop(MotionEvent event) {
        return moved || (Math.abs(event.getX() - downX) > 10)
                || (Math.abs(event.getY() - downY) > 10);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        boolean retValue;
        retValue = super.onTouchEvent(event);

        if (isClickable()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    moved = false;

                    startX = event.getX();
                    startTime = event.getEventTime();
                    break;
                case MotionEvent.ACTION_UP:
                    float currentX = event.getX();
                    long currentTime = event.getEventTime();
                    float offset = Math.abs(startX - currentX);
                    long diffTime = currentTime - startTime;

                    Log.i("Touch Event:", "Distance: " + offset + "px Time: " + diffTime + "ms");

                    // Fast swipe to the right
                    if (startX < currentX && offset > 100 && diffTime < 220) {
                        fragment.showNextArticle();
                        handled = true;
                    }

                    // Fast swipe to the left
                    if (startX > currentX && offset > 100 && diffTime < 220) {
                        fragment.showPreviousArticle();
                        handled = true;
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    moved = hasMovedBeyondSlop(event);
                    break;
                default:
                    handled = false;
                    break;
            }
        } else {
            handled = false;
        }
        // Events not consumed by a swipe go to the double-tap detector
        if (!handled) {
            gestureDetector.onTouchEvent(event);
        }
        // The view reports the event as consumed whenever it is clickable, so the later events of
        // the same gesture keep arriving.
        retValue = retValue || isClickable();
        return retValue;
    }

}
