/*
 * Routes the OK button to FeedPropertyDialog.saveFeed, which validates, stores and closes on
 * success.
 */
package cn.nortaro.newsreader.dialog2;

import android.view.View;

class OkClickListener implements View.OnClickListener {
    final FeedPropertyDialog dialog;

    OkClickListener(FeedPropertyDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        dialog.saveFeed(v);
    }
}
