/*
 * Clear-data callback that supplies the main activity as context and does nothing when the clear
 * finishes, whether it succeeded or not.
 */
package cn.nortaro.newsreader;

import android.content.Context;

import cn.nortaro.newsreader.tasks.ClearDataCallback;

class MainContextCallback implements ClearDataCallback {
    final MainActivity activity;

    MainContextCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void onFinished(boolean ok) {
    }
}
