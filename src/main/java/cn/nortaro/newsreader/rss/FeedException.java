package cn.nortaro.newsreader.rss;

/**
 * A feed could not be fetched or read; FeedLoader reports it to the listener as an error.
 */
public class FeedException extends Exception {

    public FeedException(String message) {
        super(message);
    }
}
