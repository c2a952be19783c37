/*
 * Dialog button handler whose only effect is closing the dialog that was clicked, leaving the list
 * and the database as they were.
 */
package cn.nortaro.newsreader;

import android.content.DialogInterface;

class DismissDigesterDialogListener implements DialogInterface.OnClickListener {
    final WebPageDigesterListActivity activity;

    DismissDigesterDialogListener(WebPageDigesterListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
