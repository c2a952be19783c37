package cn.nortaro.newsreader.rss;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one feed document and its channel image.
 */
public class ParsedFeed {
    private final List<RssArticle> articles = new ArrayList<RssArticle>();
    private String iconUrl;

    public List<RssArticle> getArticles() {
        return articles;
    }

    /**
     * The channel image link as written in the feed; may be null or relative.
     */
    public String getIconUrl() {
        return iconUrl;
    }

    void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
