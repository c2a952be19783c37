package cn.nortaro.newsreader;

import android.content.DialogInterface;

/**
 * Closes the feed import dialog and does nothing else.
 */
class FeedImportCancelListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    FeedImportCancelListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Whichever button was pressed, only the dialog is dismissed.
        dialog.dismiss();
    }

}
