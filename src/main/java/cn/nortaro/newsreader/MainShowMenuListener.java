package cn.nortaro.newsreader;

import android.view.View;

class MainShowMenuListener implements View.OnClickListener {
    final MainActivity activity;

    MainShowMenuListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Replaces the activity dialog field with a new add-feed dialog and shows it.
        activity.dialog = activity.createAddFeedDialog();
        activity.dialog.show();
    }
}
