/*
 * On click, puts the dialog's selected file path into its intent as RESULT_PATH and finishes the
 * dialog with RESULT_OK.
 */
package cn.nortaro.newsreader.widgets;

import android.app.Activity;
import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    private final FileDialog dialog;

    ConfirmClickListener(FileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // With nothing selected the click does nothing and the dialog stays open.
        if (dialog.selectedFile != null) {
            dialog.getIntent().putExtra("RESULT_PATH", dialog.selectedFile.getPath());
            dialog.setResult(Activity.RESULT_OK, dialog.getIntent());
            dialog.finish();
        }
    }
}
