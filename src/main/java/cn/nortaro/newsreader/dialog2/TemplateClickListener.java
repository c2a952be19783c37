/*
 * Opens the list of HTML templates when the template button is tapped, so the user can fill the
 * template field.
 */
package cn.nortaro.newsreader.dialog2;

import android.view.View;

class TemplateClickListener implements View.OnClickListener {
    final FeedPropertyDialog dialog;

    TemplateClickListener(FeedPropertyDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        dialog.showTemplateChooser("");
    }

}
