/*
 * Negative-button handler for the delete-category confirmation. It only dismisses the dialog, so
 * no feed or category rows are removed.
 */
package cn.nortaro.newsreader.fragments;

import android.content.DialogInterface;

class CancelDeleteCategoryListener implements DialogInterface.OnClickListener {
    CancelDeleteCategoryListener(FeedListFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    final FeedListFragment fragment; }
