package cn.nortaro.newsreader;

import android.content.DialogInterface;

class MainActionListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainActionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button opens the refresh dialog.
        activity.showRefreshDialog();
    }
}
