/*
 * Writes the chosen template path into the feed dialog's template field and closes the chooser.
 */
package cn.nortaro.newsreader.dialog2;

import android.content.DialogInterface;

class TemplateItemClickListener implements
        DialogInterface.OnClickListener {
    final FeedPropertyDialog dialog;

    private final String[] templates;

    TemplateItemClickListener(FeedPropertyDialog dialog, String[] templatesArray) {
        this.dialog = dialog;
        this.templates = templatesArray;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped row, an index into the same array the chooser listed.
        this.dialog.templateEdit.setText(templates[which]);
        dialog.dismiss();
    }

}
