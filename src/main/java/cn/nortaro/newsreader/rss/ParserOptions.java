package cn.nortaro.newsreader.rss;

/**
 * Options handed from the parser to each content handler.
 */
class ParserOptions {

    /**
     * Publish date given to items whose feed has no date or an unreadable one.
     */
    final long defaultDate;

    ParserOptions(long defaultDate) {
        this.defaultDate = defaultDate;
    }
}
