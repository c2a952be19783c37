/*
 * Saves the typed name as a new category, rebuilds the owning dialog's category list and selects
 * the last entry.
 */
package cn.nortaro.newsreader.dialog2;

import android.content.DialogInterface;
import android.widget.EditText;

import cn.nortaro.newsreader.dd.dao.impl.FeedCategoryDaoImpl;
import cn.nortaro.newsreader.dd.model.FeedCategory;

class NewCategoryDialogListener implements
        DialogInterface.OnClickListener {
    final AddCategoryClickListener addCategoryListener;

    private final EditText nameInput;
    NewCategoryDialogListener(AddCategoryClickListener addCategoryClickListener,
            EditText input) {
       this.addCategoryListener = addCategoryClickListener;
       this.nameInput = input;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        FeedCategoryDaoImpl dao = new FeedCategoryDaoImpl(addCategoryListener.dialog.context);
        FeedCategory cat = new FeedCategory();
        cat.setName(nameInput.getText().toString());
        dao.insert(cat);
        // Rebuilds names, ids and adapter so the new category appears in the spinner.
        addCategoryListener.dialog.loadCategories();
        // Picks the last position of the rebuilt list, e.g. index 3 when four categories now
        // exist.
        addCategoryListener.dialog.categorySpinner.setSelection(addCategoryListener.dialog.categoryIds.length - 1);
        dialog.dismiss();
    }
}
