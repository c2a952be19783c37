/*
 * Given to FeedPropertyDialog by showEditDialog. After a feed is saved it reloads and redraws the
 * whole tree, ignoring which feed changed.
 */
package cn.nortaro.newsreader.fragments;

import cn.nortaro.newsreader.dialog2.FeedSavedListener;
import cn.nortaro.newsreader.dd.model.Feed;

class FeedChangeListener implements FeedSavedListener {
    FeedChangeListener(FeedListFragment fragment) {
        this.fragment = fragment;
    }

    public void onFeedSaved(Feed feed) {
        this.fragment.reloadFeeds(true);
    }

    final FeedListFragment fragment; }
