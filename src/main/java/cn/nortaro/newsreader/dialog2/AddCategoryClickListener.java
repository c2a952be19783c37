/*
 * Opens a small prompt with one text field when the add-category button is tapped; pressing OK
 * hands that field to NewCategoryDialogListener, which stores the category and refreshes the
 * owning dialog's spinner.
 */
package cn.nortaro.newsreader.dialog2;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import cn.nortaro.newsreader.R;

class AddCategoryClickListener implements View.OnClickListener {
    final FeedPropertyDialog dialog;

    AddCategoryClickListener(FeedPropertyDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        AlertDialog.Builder alert = new AlertDialog.Builder(dialog.context);
        alert.setTitle(dialog.context.getText(R.string.title_add_feed));
        // Cancel gets a null listener, so it only closes the prompt.
        alert.setNegativeButton(dialog.context.getText(android.R.string.cancel), null);
        final EditText input = new EditText(dialog.context);
        alert.setView(input);
        alert.setPositiveButton(android.R.string.ok,
                new NewCategoryDialogListener(this,input)).show();
    }

}
