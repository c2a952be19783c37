/*
 * Acts on the name typed into the file dialog. With selectionMode 0 it returns currentPath, then
 * "/", then that name as RESULT_PATH and closes the dialog. Otherwise it creates a folder with
 * that name inside currentPath, reloads the listing and hides the name input.
 */
package cn.nortaro.newsreader.widgets;

import android.app.Activity;
import android.view.View;

import java.io.File;

class SubmitClickListener implements View.OnClickListener {
    private final FileDialog dialog;

    SubmitClickListener(FileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // An empty name is ignored, so nothing is returned and no folder is created.
        if (dialog.fileNameInput.getText().length() > 0) {
            if (dialog.selectionMode == 0) {
                dialog.getIntent().putExtra("RESULT_PATH",
                        new StringBuilder()
                                .append(dialog.currentPath)
                                .append("/")
                                .append(dialog.fileNameInput.getText()).toString());
                dialog.setResult(Activity.RESULT_OK, dialog.getIntent());
                dialog.finish();
            } else {
                (new File(new StringBuilder().append(dialog.currentPath)
                        .append("/").append(dialog.fileNameInput.getText())
                        .toString())).mkdir();
                // Reloading the current path makes the new folder appear in the list.
                dialog.loadFileList(dialog.currentPath);
                dialog.hideNameInput(view);
            }
        }
    }
}
