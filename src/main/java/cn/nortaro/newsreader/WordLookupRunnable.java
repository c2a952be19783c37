package cn.nortaro.newsreader;

/**
 * 查找字典线程
 */
class WordLookupRunnable implements Runnable {
    final WebFormUtil activity;
    private final String word;
    private final String dictionary;
    private final String language;

    /**
     * Stores the lookup arguments so the lookup can run later on whatever thread or handler
     * executes this runnable.
     */
    WordLookupRunnable(WebFormUtil runnableOwner, String word, String dictionary, String language) {
        this.activity = runnableOwner;
        this.word = word;
        this.dictionary = dictionary;
        this.language = language;
    }

    public void run() {
        this.activity.lookupWordFromDictionary(this.word, this.dictionary, this.language);
    }
}
