/*
 * Dialog button handler for the main screen whose only action is closing the dialog that was
 * clicked.
 */
package cn.nortaro.newsreader;

import android.content.DialogInterface;

class MainDismissListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
