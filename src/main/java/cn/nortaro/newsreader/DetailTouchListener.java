/*
 * Touch listener that hides the soft keyboard whenever its view is touched.
 */
package cn.nortaro.newsreader;

import android.view.MotionEvent;
import android.view.View;

class DetailTouchListener implements View.OnTouchListener {
    final WebPageDigesterDetailActivity activity;

    DetailTouchListener(WebPageDigesterDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.activity.dismissKeyboard();
        // False leaves the event unconsumed, so the view still handles it as usual.
        return false;
    }
}
