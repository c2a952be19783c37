package cn.nortaro.newsreader;

import android.os.Handler;

/**
 * Digests the test page on the executing thread, passing the handler that receives results.
 */
class DigestTestPageRunnable implements Runnable {
    final WebPageDigesterDetailActivity activity;
    private final Handler handler;

    DigestTestPageRunnable(WebPageDigesterDetailActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Started on its own thread by runDigesterTest; the handler carries the result back.
        this.activity.digestTestPage(this.handler);
    }
}
