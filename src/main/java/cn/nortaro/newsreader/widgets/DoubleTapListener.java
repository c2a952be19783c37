/*
 * Switches the article screen between immersive and normal reading on a double tap in the swipe
 * web view. Hiding the action bar also sets the window's fullscreen flag, unless full-screen
 * reading mode is on, and zeroes the shared AppConfig.STATUS_BAR_OFFSET. Showing the bar clears
 * that flag under the same condition and writes a bar height into the offset.
 */
package cn.nortaro.newsreader.widgets;

import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

import cn.nortaro.newsreader.AppConfig;

import com.actionbarsherlock.app.ActionBar;

class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
    private final SwipeWebView webView;

    DoubleTapListener(SwipeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        ActionBar actionBar = webView.fragment.getSherlockActivity()
                .getSupportActionBar();
        if (actionBar.isShowing()) {
            actionBar.hide();
            // In full-screen reading mode the window flag is left alone, so only the action bar is
            // toggled.
            if(!AppConfig.getSettings().isFullScreenReadingMode()) {
                webView.fragment.getSherlockActivity().getWindow()
                        .addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            AppConfig.STATUS_BAR_OFFSET = 0;

        } else {
            actionBar.show();
            if(!AppConfig.getSettings().isFullScreenReadingMode()) {
                webView.fragment.getSherlockActivity().getWindow()
                        .clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            // The theme's actionBarSize attribute is converted to pixels using the view's display
            // metrics.
            TypedValue tv = new TypedValue();
            if (webView.fragment.getActivity().getTheme()
                    .resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                int actionBarHeight = TypedValue.complexToDimensionPixelSize(
                        tv.data, webView.getResources().getDisplayMetrics());

                AppConfig.STATUS_BAR_OFFSET = actionBarHeight;
            }

            AppConfig.STATUS_BAR_OFFSET = actionBar.getHeight();
        }

        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }
}
