package cn.nortaro.newsreader;

import android.content.DialogInterface;

/**
 * Closes the search dialog and does nothing else.
 */
class SearchDismissDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    SearchDismissDialogListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
