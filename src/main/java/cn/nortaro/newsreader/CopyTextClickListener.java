/*
 * Click handler that copies the browser's current URL field text to the clipboard and confirms it
 * with a toast.
 */
package cn.nortaro.newsreader;

import android.text.ClipboardManager;
import android.view.View;

import cn.nortaro.newsreader.util.AppUtils;

class CopyTextClickListener implements View.OnClickListener {
    final WebBrowseActivity activity;

    CopyTextClickListener(WebBrowseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Uses the android.text ClipboardManager, which takes plain text through setText;
        // "clipboard" is the value of Context.CLIPBOARD_SERVICE.
        ClipboardManager cbm = (ClipboardManager) activity.getSystemService("clipboard");
        cbm.setText(activity.urlField.getText().toString());
        AppUtils.showToastText(activity, "Copy success");
    }
}
