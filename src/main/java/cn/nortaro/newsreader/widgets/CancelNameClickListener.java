package cn.nortaro.newsreader.widgets;

import android.view.View;

/**
 * Cancels the new folder name: the dialog goes back from the name field to browsing.
 */
class CancelNameClickListener implements View.OnClickListener {
    private final FileDialog dialog;

    /**
     * Holds the dialog whose name bar this listener hides.
     */
    CancelNameClickListener(FileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.hideNameInput(view);
    }
}
