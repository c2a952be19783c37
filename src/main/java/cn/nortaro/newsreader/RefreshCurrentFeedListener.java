/*
 * Dialog button handler that refreshes only the feed whose id is currently held in the activity's
 * selectedFeedId field.
 */
package cn.nortaro.newsreader;

import android.content.DialogInterface;

class RefreshCurrentFeedListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    RefreshCurrentFeedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.refreshFeed(activity.selectedFeedId);
    }
}
