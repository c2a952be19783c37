/*
 * Clear-data callback that supplies the main activity as context and, once the task finishes,
 * reloads the feed list and marks that feeds are present.
 */
package cn.nortaro.newsreader;

import android.content.Context;

import cn.nortaro.newsreader.tasks.ClearDataCallback;

class MainSettingsCallback implements ClearDataCallback {
    final MainActivity activity;

    MainSettingsCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void onFinished(boolean ok) {
        // Runs regardless of ok, so the list is reloaded even after a failed clear.
        activity.feedListFragment.reloadFeeds(true);
        activity.hasFeeds = true;
    }
}
