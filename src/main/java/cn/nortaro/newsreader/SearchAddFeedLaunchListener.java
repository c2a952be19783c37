/*
 * Starts the feed search screen for a result under request code 1, the same code the chooser uses,
 * then dismisses and clears the activity's current dialog.
 */
package cn.nortaro.newsreader;

import android.content.Intent;
import android.view.View;

class SearchAddFeedLaunchListener implements View.OnClickListener {
    final MainActivity activity;

    SearchAddFeedLaunchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 搜索源
        Intent intent = new Intent(v.getContext(), SearchAddFeedActivity.class);
        this.activity.startActivityForResult(intent, 1);
        this.activity.dialog.dismiss();
        this.activity.dialog = null;
    }
}
