/*
 * Dialog button handler that tells the activity the choose dialog has closed, then builds and
 * shows the add-feed dialog in its place.
 */
package cn.nortaro.newsreader;

import android.content.DialogInterface;

class ChooseFeedsListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ChooseFeedsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 新建源对话框
        activity.onChooseDialogDismissed();
        // Stored in activity.dialog so that the add-feed dialog's button listeners can dismiss it.
        activity.dialog = activity.createAddFeedDialog();
        activity.dialog.show();
    }

}
