/*
 * Fetches and parses a list of feeds in the background, in batches of up to twenty. start()
 * launches a worker thread that runs run(), which hands each feed to a thread pool as a FeedTask;
 * each task calls loadFeed and then markTaskDone. The worker spins until the batch's completed
 * count reaches its task count before it submits the next batch. Articles and icon links go to the
 * listener feed by feed, and after the last batch the listener gets onStatus with the active flag.
 * stop() clears both flags, so no further feeds are submitted, but tasks already in the pool run
 * to their end.
 */
package cn.nortaro.newsreader.loader;

import cn.nortaro.newsreader.dd.model.Feed;
import cn.nortaro.newsreader.rss.FeedException;
import cn.nortaro.newsreader.rss.FeedParseException;
import cn.nortaro.newsreader.rss.ParsedFeed;
import cn.nortaro.newsreader.rss.RssArticle;
import cn.nortaro.newsreader.rss.RssParser;
import cn.nortaro.newsreader.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FeedLoader implements Runnable {
    /**
     * Tasks submitted per batch; it is also the pool's core size, so a full batch fits in the core
     * threads.
     */
    private final int batchSize = 20;
    /**
     * Tasks actually submitted in the current batch; the wait loop compares completed against it.
     */
    private int batchCount = 0;
    /**
     * Volatile because the batch loop waits on it while pool threads count it up.
     */
    private volatile int completed = 0;

    LoaderListener listener;
    List<Feed> feeds;
    boolean running;
    Thread worker;
    RssParser parser;
    volatile boolean active;
    /**
     * Synchronized because the pool threads of a batch add to it at once.
     */
    List<ParsedFeed> results;

    public FeedLoader(LoaderListener listener) {
        this.listener = listener;
    }

    void loadFeed(Feed feed) {
        try {
            // Runs on a pool thread; a null parse result is skipped with no listener call at all.
            ParsedFeed pf = parser.parse(feed.getUrl());

            if (pf != null) {
                results.add(pf);

                List<RssArticle> articles = pf.getArticles();
                String iconLink = pf.getIconUrl();


                // An empty icon link is not nulled and reaches the listener as an empty string.
                if (iconLink != null && iconLink.length() > 0) {
                    // drop relative icon links
                    if (!iconLink.toLowerCase().startsWith("http")) {
                        iconLink = null;
                    }
                }

                listener.onItems(articles.toArray(new RssArticle[articles.size()]),
                        feed.getId(), iconLink);
            }
        } catch (FeedException e) {
            // Every failure reports type 0 and the same message to the listener; only the log gets
            // the feed's url.
            listener.onError(0, "The rss feed could not be read", e);
            AppUtils.logError("RSSManager load feed " + feed.getUrl(), e);
        } catch (FeedParseException e) {
            e.printStackTrace();
            listener.onError(0, "The rss feed could not be read", e);
            AppUtils.logError("RSSManager load feed " + feed.getUrl(), e);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(0, "The rss feed could not be read", e);
            AppUtils.logError("RSSManager load feed " + feed.getUrl(), e);
        }

    }

    /**
     * Synchronized so that increments from concurrent pool threads are not lost, since volatile
     * alone does not make ++ atomic.
     */
    synchronized final void markTaskDone() {
        completed++;

    }

    public void start(List<Feed> feeds) {
        // A call while a run is still in progress is ignored, and the new list is dropped.
        if (!isRunning()) {
            this.feeds = feeds;
            // Each run starts with a fresh results list.
            results = Collections.synchronizedList(new ArrayList<ParsedFeed>());
            worker = new Thread(this);
            // The flags are set before the thread starts, so run() sees isRunning true at its
            // first submission.
            setRunning(true);
            this.active = true;
            worker.start();
        }
    }

    synchronized void setRunning(boolean value) {
        running = value;
    }

    synchronized boolean isRunning() {
        return running;
    }

    /**
     * Interrupts nothing; the worker notices only at its next submission check, and onStatus then
     * reports false.
     */
    public void stop() {
        this.active = false;
        setRunning(false);
    }

    @Override
    public void run() {
        int pos = 0;
        // This local shadows the field; it ends the batch loop once every feed has been submitted
        // or stop() has been seen.
        boolean running = true;
        parser = new RssParser();
        completed = 0;
        int remaining = feeds.size();
        ExecutorService executor = null;

        // The core size equals the batch size and the SynchronousQueue holds nothing, so each
        // execute hands its task straight to a thread; extra threads above the core die after 25
        // ms idle.
        executor = new ThreadPoolExecutor(batchSize, 250, 25, TimeUnit.MILLISECONDS,
                new SynchronousQueue<Runnable>());

        while (running) {
            completed = 0;
            batchCount = 0;
            for (int i = 0; i < batchSize; i++) {
                try {
                    if (pos < remaining && isRunning()) {
                        executor.execute(new FeedTask(this, feeds.get(pos)));
                        pos++;
                    } else {
                        running = false;
                        break;
                    }
                } catch (RejectedExecutionException rex) {
                    rex.printStackTrace();
                    System.out.println("Task Rejected" + rex.getMessage());
                }
                // Counts the slots used in this batch; after a break it keeps the value set by the
                // last submitted slot. Example: 45 feeds give batches of 20, 20 and 5, and with
                // exactly 40 a third pass breaks at once with batchCount 0, so the wait ends
                // immediately.
                batchCount = i+1;
            }

            // wait until the current batch is done
            while (completed < batchCount) {
            }

        }
        // Reached only after the last batch has finished; shutdown lets the idle threads end.
        executor.shutdown();
        System.gc();

        // Reports true when the run ended without stop() and false after stop().
        listener.onStatus(active);
        // Cleared last, so that start() can begin a new run only after onStatus has been
        // delivered.
        setRunning(false);

    }
}
