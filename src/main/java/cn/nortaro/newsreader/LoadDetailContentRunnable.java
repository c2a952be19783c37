/*
 * Runnable that calls the detail activity's loadContent with a given handler, so the load can run
 * on another thread while results come back through that handler.
 */
package cn.nortaro.newsreader;

import android.os.Handler;

class LoadDetailContentRunnable implements Runnable {
    final WebPageDigesterDetailActivity activity;
    private final Handler handler;

    LoadDetailContentRunnable(WebPageDigesterDetailActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        this.activity.loadContent(this.handler);
    }
}
