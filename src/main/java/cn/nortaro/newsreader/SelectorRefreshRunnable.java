/*
 * Runnable that makes the selector adapter redraw every row, for posting once the static digester
 * list has changed.
 */
package cn.nortaro.newsreader;

class SelectorRefreshRunnable implements Runnable {
    final WebPageDigesterListSelectorActivity activity;

    SelectorRefreshRunnable(WebPageDigesterListSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.adapter.notifyDataSetChanged();
    }
}
