/*
 * Dialog button handler that asks the activity to refresh with feed id -1 instead of the selected
 * feed's id.
 */
package cn.nortaro.newsreader;

import android.content.DialogInterface;

class RefreshAllFeedsListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    RefreshAllFeedsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.refreshFeed(-1);
    }
}
