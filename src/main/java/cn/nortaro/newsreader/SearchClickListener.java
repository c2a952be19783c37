/*
 * Starts a feed search on click. It shows a progress dialog stored on the activity, hides the soft
 * keyboard, clears focus from the search box, then runs the search on a new FeedSearchThread so
 * the click handler returns at once.
 */
package cn.nortaro.newsreader;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;

class SearchClickListener implements OnClickListener {

    final SearchAddFeedActivity activity;

    SearchClickListener(SearchAddFeedActivity searchAddFeedActivity) {
        activity = searchAddFeedActivity;
    }

    @Override
    public void onClick(View v) {
        // The dialog is kept on the activity so SearchHandler can dismiss it and reset the field
        // to null when message 3 arrives.
        activity.progressDialog = new ProgressDialog(v.getContext());
        activity.progressDialog.setMessage("Searching for RSS feeds...");
        activity.progressDialog.show();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.searchText.getWindowToken(), InputMethodManager
                .HIDE_NOT_ALWAYS);
        activity.searchText.clearFocus();
        (new FeedSearchThread(this)).start();
    }
}
