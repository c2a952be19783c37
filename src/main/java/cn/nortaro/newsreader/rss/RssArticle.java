package cn.nortaro.newsreader.rss;

import java.util.Date;

/**
 * One feed item. The publish date is never null: items without one get the parse time.
 */
public class RssArticle {
    String title;
    String link;
    String description;
    Date pubDate;
    String thumbnail;
    String mediaContent;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getMediaContent() {
        return mediaContent;
    }
}
