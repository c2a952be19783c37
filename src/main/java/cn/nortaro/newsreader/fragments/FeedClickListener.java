/*
 * Opens the tapped feed by passing its id to the host's showFeed; built-in entries pass their
 * negative ids.
 */
package cn.nortaro.newsreader.fragments;

import android.view.View;
import android.widget.ExpandableListView;

import cn.nortaro.newsreader.dd.model.Feed;

class FeedClickListener implements ExpandableListView.OnChildClickListener {
    FeedClickListener(FeedListFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onChildClick(ExpandableListView parent,
            View view, int groupPosition, int childPosition, long id) {
        Feed feed = (Feed) this.fragment.adapter.getChild(groupPosition, childPosition);
        this.fragment.clickHandler.showFeed(feed.getId());
        // Returning false leaves the click unconsumed, so the list view keeps its default
        // child-click handling.
        return false;
    }

    final FeedListFragment fragment; }
