package cn.nortaro.newsreader.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView whose rows are reordered by dragging them by their left edge (the grip): on drop
 * the drop listener is told the row's old and new positions.
 */
public class TouchListView extends ListView {
    private DropListener dropListener;
    private int dragFrom = INVALID_POSITION;
    private final int grabWidth;

    public TouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48 dp grip converted to pixels, e.g. 72 px at density 1.5.
        grabWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only a press inside the grip, with a listener set, starts a drag; other touches scroll
        // and click as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && dropListener != null && ev.getX() < grabWidth) {
            dragFrom = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (dragFrom != INVALID_POSITION) {
                // Intercepting sends the rest of the gesture to onTouchEvent here instead of to
                // the row.
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int from = dragFrom;
            int to = pointToPosition((int) ev.getX(), (int) ev.getY());
            // Cleared on up and cancel alike; a cancelled drag, or a drop outside a row or on the
            // same row, moves nothing.
            dragFrom = INVALID_POSITION;
            if (action == MotionEvent.ACTION_UP && to != INVALID_POSITION && to != from) {
                dropListener.onItemMoved(from, to);
            }
        }
        // Move events during a drag are consumed, so the list does not scroll under the finger.
        return true;
    }
}
