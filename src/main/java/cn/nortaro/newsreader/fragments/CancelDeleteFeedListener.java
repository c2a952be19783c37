/*
 * Negative-button handler for the delete-feed confirmation. Dismissing the dialog leaves
 * selectedFeed and the database untouched.
 */
package cn.nortaro.newsreader.fragments;

import android.content.DialogInterface;

class CancelDeleteFeedListener implements DialogInterface.OnClickListener {
    CancelDeleteFeedListener(FeedListFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    final FeedListFragment fragment; }
