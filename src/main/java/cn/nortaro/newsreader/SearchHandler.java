/*
 * Handles messages for the search screen, reading the static search results shared through the
 * activity. Message 1 opens a property dialog for the result at index arg1, and message 3 pushes
 * the results into the adapter and closes the progress dialog. Errors are logged and shown as a
 * toast, and the base handler runs afterwards in every case.
 */
package cn.nortaro.newsreader;

import android.os.Handler;
import android.os.Message;

import cn.nortaro.newsreader.dialog2.FeedPropertyDialog;
import cn.nortaro.newsreader.dd.model.Feed;
import cn.nortaro.newsreader.util.AppUtils;

class SearchHandler extends Handler {
    final SearchAddFeedActivity activity;

    SearchHandler(SearchAddFeedActivity searchAddFeedActivity) {
        activity = searchAddFeedActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                // show the property dialog of the selected search result
                case 1: {
                    // arg1 indexes the shared results list, so a tap on the third result would
                    // arrive as 2; an out-of-range index throws and the catch reports it.
                    Feed feed = SearchAddFeedActivity.feeds.get(msg.arg1);
                    feed.setId(-1);
                    FeedPropertyDialog dialog = new FeedPropertyDialog(activity, feed,
                            activity.resultListener);
                    dialog.show();
                    break;
                }
                // search finished: refresh the list and close the progress dialog
                case 3: {
                    activity.adapter.setFeeds(SearchAddFeedActivity.feeds);
                    activity.adapter.notifyDataSetChanged();
                    activity.progressDialog.dismiss();
                    // Message 3 expects a dialog set by a preceding search click; if the field is
                    // already null, dismiss throws and the catch reports it.
                    activity.progressDialog = null;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logError("Handler feed message", e);
            AppUtils.showToastText(activity.getApplicationContext(), AppUtils.errorMessage(e));
        }
        super.handleMessage(msg);
    }
}
