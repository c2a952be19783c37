/*
 * Turns SAX events into one ParsedFeed. Element text is buffered between events. The start of an
 * item opens an RssArticle, which collects title, link, description, date and the first media URLs
 * until the item's end adds it to the feed. Outside items, only the url inside image is used, as
 * the feed icon.
 */
package cn.nortaro.newsreader.rss;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds a ParsedFeed from RSS 2.0 or RSS 1.0 events. Namespace processing is off, so elements are
 * matched on their qualified names (media:content, dc:date).
 */
class FeedContentHandler extends DefaultHandler {

    /**
     * RFC 822 dates of RSS 2.0 pubDate, then W3C dates of dc:date.
     */
    private static final String[] DATE_FORMATS = { "EEE, d MMM yyyy HH:mm:ss z",
            "d MMM yyyy HH:mm:ss z", "EEE, d MMM yyyy HH:mm z", "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mmXXX", "yyyy-MM-dd" };

    private final ParserOptions settings;
    private final ParsedFeed feed = new ParsedFeed();
    private final StringBuilder text = new StringBuilder();
    private RssArticle article;
    private boolean inImage;

    FeedContentHandler(ParserOptions settings) {
        this.settings = settings;
    }

    ParsedFeed getFeed() {
        return feed;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Cleared at every start and end, so the value in endElement holds only the text since the
        // last tag: <title>Hi</title> gives Hi.
        text.setLength(0);
        if ("item".equals(qName)) {
            article = new RssArticle();
        } else if (article == null) {
            if ("image".equals(qName)) {
                inImage = true;
            }
        } else if ("media:thumbnail".equals(qName)) {
            // The first thumbnail of an item wins; later ones are skipped.
            if (article.thumbnail == null) {
                article.thumbnail = attributes.getValue("url");
            }
        } else if ("media:content".equals(qName) || "enclosure".equals(qName)) {
            // media:content and enclosure share one slot, filled by whichever comes first.
            if (article.mediaContent == null) {
                article.mediaContent = attributes.getValue("url");
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String value = text.toString().trim();
        text.setLength(0);
        if (article == null) {
            if ("image".equals(qName)) {
                inImage = false;
            } else if (inImage && "url".equals(qName) && feed.getIconUrl() == null) {
                feed.setIconUrl(value);
            }
        } else if ("item".equals(qName)) {
            // A missing or unparseable date falls back to settings.defaultDate, read as epoch
            // milliseconds.
            if (article.pubDate == null) {
                article.pubDate = new Date(settings.defaultDate);
            }
            feed.getArticles().add(article);
            article = null;
        } else if ("title".equals(qName)) {
            article.title = value;
        } else if ("link".equals(qName)) {
            article.link = value;
        } else if ("description".equals(qName)) {
            article.description = value;
        } else if ("pubDate".equals(qName) || "dc:date".equals(qName)) {
            // A later date element overwrites an earlier one, and a null from a failed parse is
            // replaced when the item ends.
            article.pubDate = parseDate(value);
        }
    }

    /**
     * Returns null for a date in none of the known forms.
     */
    static Date parseDate(String value) {
        for (String format : DATE_FORMATS) {
            try {
                // Forms are tried in order and the first that parses wins; Locale.US lets English
                // day and month names parse whatever the device's locale.
                return new SimpleDateFormat(format, Locale.US).parse(value);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }
}
