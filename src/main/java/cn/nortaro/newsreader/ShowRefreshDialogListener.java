/*
 * Dialog button handler that asks the main activity to show its refresh dialog through
 * showRefreshDialog.
 */
package cn.nortaro.newsreader;

import android.content.DialogInterface;

class ShowRefreshDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ShowRefreshDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showRefreshDialog();
    }
}
