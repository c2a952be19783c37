/*
 * Dialog button handler that closes the dialog it is attached to and does nothing else, whichever
 * button was pressed.
 */
package cn.nortaro.newsreader;

import android.content.DialogInterface;

class MainDismissDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    MainDismissDialogListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
