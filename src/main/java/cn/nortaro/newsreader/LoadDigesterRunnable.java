package cn.nortaro.newsreader;

import android.os.Handler;

/**
 * Runs the digester load on the executing thread, passing the handler that receives results.
 */
class LoadDigesterRunnable implements Runnable {
    final WebPageDigesterDetailActivity activity;
    private final Handler handler;

    LoadDigesterRunnable(WebPageDigesterDetailActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        this.activity.loadDigester(this.handler);
    }
}
