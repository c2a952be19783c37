package cn.nortaro.newsreader.rss;

/**
 * Unchecked wrapper for a parser configuration, XML or I/O failure while a feed is read.
 */
public class FeedParseException extends RuntimeException {

    public FeedParseException(Throwable cause) {
        super(cause);
    }
}
