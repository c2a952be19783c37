/*
 * Scrolls the feed tree back to its top by selecting group zero.
 */
package cn.nortaro.newsreader.fragments;

class ScrollToTopTask implements Runnable {
    ScrollToTopTask(FeedListFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        this.fragment.listView.setSelectedGroup(0);
    }


    final FeedListFragment fragment; }
