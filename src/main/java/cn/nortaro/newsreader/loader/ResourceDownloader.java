package cn.nortaro.newsreader.loader;

import cn.nortaro.newsreader.AppConfig;
import cn.nortaro.newsreader.AppPreferences;
import cn.nortaro.newsreader.dd.dao.impl.ArticleDaoImpl;
import cn.nortaro.newsreader.digest.ArticleDigester;
import cn.nortaro.newsreader.util.AppUtils;

import java.io.File;
import java.util.PriorityQueue;

/**
 * Downloads feed icons (type 5), article pages through the feed's digesters (type 2), thumbnails
 * (type 1) and media content (type 6) on up to the "download threads" setting worker threads,
 * and hands each result to the listener's onUpdate. Single downloads asked for by a client go
 * ahead of the queued batch and are reported as new content.
 */
public class ResourceDownloader implements Runnable {
    private final LoaderListener listener;
    private final int threads;
    /**
     * Ordered by RssEntry's own ordering; single downloads use priority 3 and batch entries
     * priority 1.
     */
    private final PriorityQueue<RssEntry> queue = new PriorityQueue<RssEntry>();
    /**
     * Entries queued or running; a cancel drops them all and moves to a new generation, so
     * results of downloads still running then are not reported.
     */
    private int pending, workers, generation;

    public ResourceDownloader(LoaderListener listener) {
        this.listener = listener;
        // Read once, so a later change to the setting does not affect this downloader.
        this.threads = (int) new AppPreferences(listener.getContext()).getDownloadThreads();
    }

    /**
     * Queues a download of a refresh batch; for an icon itemId is the feed id.
     */
    public void enqueue(String url, int type, int feedId, int itemId) {
        // Priority 1 marks batch entries, reported to onUpdate as not new.
        add(new RssEntry(url, itemId, feedId, type, 1));
    }

    /**
     * Downloads one resource of an article now, ahead of the batch.
     */
    public void download(String url, int type, int itemId) {
        // feedId -1 makes fetch look the feed up from the article.
        add(new RssEntry(url, itemId, -1, type, 3));
    }

    private synchronized void add(RssEntry entry) {
        queue.add(entry);
        pending++;
        // workers only changes under this lock, and a worker quits only after it finds the queue
        // empty under the same lock, so a queued entry always has a worker to take it.
        if (workers < threads) {
            workers++;
            new Thread(this).start();
        }
    }

    /**
     * Already true while the last result is reported, so the listener can finish the batch then.
     */
    public synchronized boolean isIdle() {
        return pending == 0;
    }

    /**
     * Drops every queued or running download and, if there were any, ends the batch unsuccessfully.
     */
    public void cancelDownloads() {
        // Locks are taken listener first, then this, the same order as in run, so the two cannot
        // deadlock.
        synchronized (listener) {
            boolean dropped;
            synchronized (this) {
                dropped = pending > 0;
                queue.clear();
                pending = 0;
                generation++;
            }
            if (dropped) {
                // Reported while the listener lock is still held, so no worker report can
                // interleave with it.
                listener.onFinished(false);
            }
        }
    }

    @Override
    public void run() {
        while (true) {
            RssEntry entry;
            int started;
            synchronized (this) {
                entry = queue.poll();
                if (entry == null) {
                    // The count drops under the lock that add checks, so add starts a new thread
                    // if this was the last worker.
                    workers--;
                    return;
                }
                // Recorded so a cancel during the fetch can be detected afterwards.
                started = generation;
            }
            Object content = null;
            Exception failure = null;
            try {
                // Fetching happens outside both locks, so up to threads downloads run at once.
                content = fetch(entry);
            } catch (Exception e) {
                failure = e;
            }
            // The listener's lock keeps the count and the report together, so only the last
            // report sees the downloader idle. A failed entry counts as done too, and when it is
            // the last one it ends the batch.
            synchronized (listener) {
                synchronized (this) {
                    if (started != generation) {
                        // Cancelled results are dropped without touching pending, which the cancel
                        // has already reset to 0.
                        continue;
                    }
                    pending--;
                }
                try {
                    if (failure != null) {
                        // Rethrown so a failed fetch and a failing onUpdate share the same logging
                        // and finishing path.
                        throw failure;
                    }
                    // Priority above 1 means a single download, reported as new content.
                    listener.onUpdate(entry.getPriority() > 1, entry.getItemId(), entry.getType(),
                            content);
                } catch (Exception e) {
                    AppUtils.logError("Download " + entry.getUrl(), e);
                    if (isIdle()) {
                        // Only on this error path does the downloader end the batch itself; after
                        // a successful last report the listener does it.
                        listener.onFinished(true);
                    }
                }
            }
        }
    }

    /**
     * Returns the DigestResult of a page, the local path of an icon (null when it failed) or a
     * ParseBuffer with the local path and size of a thumbnail or media file.
     */
    private Object fetch(RssEntry entry) {
        int id = entry.getItemId();
        if (entry.getType() == 2) {
            // A page is digested from the stored article, so no file is downloaded for type 2.
            return new ArticleDigester(listener.getContext()).digestArticle(id);
        }
        // A null path means the download failed; the entry is still reported, with no file.
        String tempPath = MediaDownloader.downloadMedia(entry.getUrl());
        File file = null;
        if (tempPath != null) {
            String dir;
            String name;
            if (entry.getType() == 5) {
                dir = AppConfig.IMAGES_DIR;
                name = "feed_" + id;
            } else {
                // Single downloads carry feedId -1, so the feed is read from the article, which
                // costs a database read.
                int feedId = entry.getFeedId() != -1 ? entry.getFeedId()
                        : new ArticleDaoImpl(listener.getContext()).get(id).getFeedId();
                dir = AppConfig.getMediaDirFor(feedId);
                // Item 42 gives "42_thumbnail" for type 1 and "42_media" for type 6; an icon for
                // feed 7 is "feed_7" in the images folder.
                name = id + (entry.getType() == 1 ? "_thumbnail" : "_media");
            }
            // The result of mkdirs is not checked; if the folder is missing, the rename fails and
            // the temp file is kept.
            new File(dir).mkdirs();
            file = new File(dir, name);
            // the temp folder is emptied daily, so the file is kept beside its feed's articles
            if (!new File(tempPath).renameTo(file)) {
                // When the rename fails, the file is reported at its temporary path instead.
                file = new File(tempPath);
            }
        }
        if (entry.getType() == 5) {
            return file != null ? file.getPath() : null;
        }
        // Thumbnails and media always get a buffer, which stays empty when the download failed.
        ParseBuffer buffer = new ParseBuffer();
        if (file != null) {
            buffer.setBuffer(new StringBuffer(file.getPath()));
            // The size in bytes, narrowed to int.
            buffer.setCount((int) file.length());
        }
        return buffer;
    }
}
