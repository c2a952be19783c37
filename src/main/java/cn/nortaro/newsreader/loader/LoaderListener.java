package cn.nortaro.newsreader.loader;

import android.content.Context;

import cn.nortaro.newsreader.rss.RssArticle;

/**
 * Callbacks from feed loading; they may run on loader or pool threads.
 */
public interface LoaderListener {
    public Context getContext();

    public void onMessage(int what, String title, String message);

    public void onStatus(boolean active);

    public void onUpdate(boolean scheduled, int feeds, int items, Object feedId);

    /**
     * Articles of one feed, with an icon URL that is null unless it starts with http.
     */
    public void onItems(RssArticle[] items, int feedId, String feedIcon);

    public void onFinished(boolean abnormal);

    public void onError(int what, String title, Exception message);
}
