/*
 * Click handler that builds the activity's add-feed dialog, stores it in the activity's shared
 * dialog field, then shows it.
 */
package cn.nortaro.newsreader;

import android.view.View;

class AddFeedButtonListener implements View.OnClickListener {
    final MainActivity activity;

    AddFeedButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Kept in activity.dialog so that the dialog's button listeners can dismiss it later.
        activity.dialog = activity.createAddFeedDialog();
        activity.dialog.show();
    }
}
