package cn.nortaro.newsreader;

import android.content.DialogInterface;

class MainCategoryListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainCategoryListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Refreshes only the currently selected feed.
        activity.refreshFeed(activity.selectedFeedId);
    }
}
