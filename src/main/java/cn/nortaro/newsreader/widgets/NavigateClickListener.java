package cn.nortaro.newsreader.widgets;

import android.view.View;

/**
 * Delegates to the dialog so navigation logic stays in one place.
 */
class NavigateClickListener implements View.OnClickListener {
    private final FileDialog dialog;

    NavigateClickListener(FileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.onNavigateClick(view);
    }
}
