/*
 * Carries an integer error code alongside the message of a feed failure.
 */
package cn.nortaro.newsreader.rss;

public class FeedErrorException extends FeedException {

    private final int errorCode;

    public FeedErrorException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    
}
