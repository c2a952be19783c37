/*
 * Runnable that makes the digester list adapter redraw, for posting after the static digester list
 * changes.
 */
package cn.nortaro.newsreader;

class DigesterListRefreshRunnable implements Runnable {
    final WebPageDigesterListActivity activity;

    DigesterListRefreshRunnable(WebPageDigesterListActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.adapter.notifyDataSetChanged();
    }
}
