/*
 * Makes one button act as a toggle: while the activity's loading flag is set, a click cancels the
 * refresh; otherwise it calls the activity's showWifiWarning.
 */
package cn.nortaro.newsreader;

import android.view.View;

class RefreshButtonListener implements View.OnClickListener {

    final MainActivity activity;

    RefreshButtonListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        if (activity.loading) {
            activity.cancelRefresh();
        } else {
            activity.showWifiWarning();
        }
    }

}
