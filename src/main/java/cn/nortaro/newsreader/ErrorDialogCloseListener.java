/*
 * Dialog button handler that reports the error dialog's closing to the activity through
 * onErrorDialogDismissed.
 */
package cn.nortaro.newsreader;

import android.content.DialogInterface;

class ErrorDialogCloseListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ErrorDialogCloseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onErrorDialogDismissed();
    }
}
