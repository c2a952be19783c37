/*
 * Launches the feed chooser screen for a result under request code 1, then dismisses and clears
 * the activity's current dialog.
 */
package cn.nortaro.newsreader;

import android.content.Intent;
import android.view.View;

class FeedChooserLaunchListener implements View.OnClickListener {
    final MainActivity activity;

    FeedChooserLaunchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(view.getContext(), FeedChooserActivity.class);
        this.activity.startActivityForResult(intent, 1);
        // Expects activity.dialog to be set; a null field would throw here after the chooser has
        // already been started.
        this.activity.dialog.dismiss();
        this.activity.dialog = null;
    }
}
