package cn.nortaro.newsreader;

import android.content.DialogInterface;

class MainDialogPrimaryListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainDialogPrimaryListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Any dialog button routes to the activity's error-dialog dismissal.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onErrorDialogDismissed();
    }
}
