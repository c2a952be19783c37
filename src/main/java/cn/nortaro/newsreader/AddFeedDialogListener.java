/*
 * Closes the add-feed dialog and opens a blank feed property dialog, whose save is reported to the
 * activity's feedSavedListener.
 */
package cn.nortaro.newsreader;

import android.view.View;

import cn.nortaro.newsreader.dialog2.FeedPropertyDialog;

class AddFeedDialogListener implements View.OnClickListener {
    final MainActivity activity;

    AddFeedDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
        //new feed
        FeedPropertyDialog propertyDialog = new FeedPropertyDialog(v.getContext(), null, activity.feedSavedListener);
        propertyDialog.show();
        // Cleared after dismissal so the shared field no longer points at a closed dialog.
        activity.dialog = null;
    }
}
