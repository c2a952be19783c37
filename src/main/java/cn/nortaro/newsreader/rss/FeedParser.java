/*
 * Declares a single operation that turns a buffered character stream into a ParsedFeed.
 */
package cn.nortaro.newsreader.rss;

import java.io.BufferedReader;

public interface FeedParser {
    /**
     * Read RSS feed
     */
    ParsedFeed parse(BufferedReader reader);
}
