/*
 * Starts folder creation in the file dialog: it shows the name input, clears any earlier text and
 * focuses the field so a name can be typed.
 */
package cn.nortaro.newsreader.widgets;

import android.view.View;

class NewFolderClickListener implements View.OnClickListener {
    private final FileDialog dialog;

    NewFolderClickListener(FileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.showNameInput(view);
        dialog.fileNameInput.setText("");
        dialog.fileNameInput.requestFocus();
    }
}
