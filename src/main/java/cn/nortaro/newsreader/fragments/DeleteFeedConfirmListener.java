/*
 * Positive-button handler that deletes the feed onContextItemSelected stored in selectedFeed, with
 * its articles and links, then reloads and redraws the tree.
 */
package cn.nortaro.newsreader.fragments;

import android.content.DialogInterface;

class DeleteFeedConfirmListener implements DialogInterface.OnClickListener {
    DeleteFeedConfirmListener(FeedListFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {

        this.fragment.deleteFeed(this.fragment.selectedFeed);
        this.fragment.reloadFeeds(true);
    }

    final FeedListFragment fragment; }
