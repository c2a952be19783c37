/*
 * Deletes every feed of the category chosen in the context menu, then reloads the feed tree.
 */
package cn.nortaro.newsreader.fragments;

import android.content.DialogInterface;

import java.util.Iterator;

import cn.nortaro.newsreader.dd.model.Feed;

class DeleteCategoryConfirmListener implements DialogInterface.OnClickListener {
    DeleteCategoryConfirmListener(FeedListFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The query filters only on CategoryId, so inactive feeds are deleted too;
        // selectedCategoryId must already have been set by onContextItemSelected.
        Iterator<Feed> iterator = this.fragment.feedDao.find(null,
                "CategoryId = ?",
                new String[] { String.valueOf(this.fragment.selectedCategoryId) },
                null, null, null, null).iterator();
        while (iterator.hasNext()) {
            Feed feed = iterator.next();
            this.fragment.deleteFeed(feed);
        }

        // deleteFeed drops the category row once its last feed is gone, so only the tree needs
        // refreshing here.
        this.fragment.reloadFeeds(true);
    }


    final FeedListFragment fragment; }
