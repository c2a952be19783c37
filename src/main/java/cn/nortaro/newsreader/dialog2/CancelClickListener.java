/*
 * Closes the owning feed property dialog and keeps nothing typed into it.
 */
package cn.nortaro.newsreader.dialog2;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final FeedPropertyDialog dialog;

    CancelClickListener(FeedPropertyDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
