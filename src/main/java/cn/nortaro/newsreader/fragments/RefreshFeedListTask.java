/*
 * Pushes the rebuilt static lists into the adapter, redraws, then expands every group and selects
 * selectedFeedId; reloadFeeds posts it 500 ms after rebuilding.
 */
package cn.nortaro.newsreader.fragments;

class RefreshFeedListTask implements Runnable {
    RefreshFeedListTask(FeedListFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        this.fragment.adapter.setData(FeedListFragment.categories,
                FeedListFragment.feedsByCategory);
        this.fragment.adapter.notifyDataSetChanged();
        this.fragment.expandToFeed(this.fragment.selectedFeedId);
    }


    final FeedListFragment fragment; }
