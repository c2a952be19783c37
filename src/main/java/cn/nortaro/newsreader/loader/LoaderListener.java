/*
 * Callbacks for loader progress. FeedLoader calls onItems for each parsed feed and onError for
 * each failed one, both from pool threads, and calls onStatus once from its worker thread when a
 * run ends.
 */
package cn.nortaro.newsreader.loader;

import android.content.Context;

import cn.nortaro.newsreader.rss.RssArticle;

public interface LoaderListener {
    public Context getContext();

    public void onMessage(int type, String message, String stackTrace);

    public void onStatus(boolean success);

    public void onUpdate(boolean newContent, int id, int type, Object content);

    public void onItems(RssArticle[] items, int feedId, String feedIcon);

    public void onFinished(boolean success);

    public void onError(int type, String message, Exception exception);
}
