package cn.nortaro.newsreader;

import cn.nortaro.newsreader.dialog2.FeedSavedListener;
import cn.nortaro.newsreader.dd.model.Feed;

class FeedAddedListener implements FeedSavedListener {
    final MainActivity activity;

    FeedAddedListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Reloads the feed list and marks feeds present once a feed is saved.
     */
    @Override
    public void onFeedSaved(Feed feed) {
        activity.feedListFragment.reloadFeeds(true);
        activity.hasFeeds = true;
    }

}
