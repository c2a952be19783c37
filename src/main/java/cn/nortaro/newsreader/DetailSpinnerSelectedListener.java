/*
 * Spinner listener that copies the chosen user agent string into the detail screen's text field,
 * except for one selection the activity asks it to skip.
 */
package cn.nortaro.newsreader;

import android.view.View;
import android.widget.AdapterView;

class DetailSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
    final WebPageDigesterDetailActivity activity;

    DetailSpinnerSelectedListener(WebPageDigesterDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A position-0 event while skipNextSelection is set is swallowed once and clears the flag.
        // For example, with the flag set, selecting 0 leaves the field as it is, and the next
        // selection of 0 writes userAgents[0].
        if (position != 0 || !this.activity.skipNextSelection) {
            // Position indexes userAgents directly, so the spinner entries must match that array
            // one to one.
            this.activity.userAgentView.setText(this.activity.userAgents[position]);
        } else {
            this.activity.skipNextSelection = false;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
