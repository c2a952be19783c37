/*
 * Unit of work that the feed loader hands its pool for one feed: it loads the feed, then marks the
 * task done so the batch wait can end.
 */
package cn.nortaro.newsreader.loader;

import cn.nortaro.newsreader.dd.model.Feed;

public class FeedTask implements Runnable {
    final FeedLoader loader;
    private Feed feed;

    public FeedTask(FeedLoader loader, Feed feed) {
        this.loader = loader;
        this.feed = feed;
    }

    @Override
    public void run() {
        loader.loadFeed(feed);
        loader.markTaskDone();
    }
}
