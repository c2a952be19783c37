/*
 * Runnable that carries a word and two position strings, unchanged, into
 * WebFormUtil.lookupWordFromDictionary, so the lookup can run later or on another thread.
 */
package cn.nortaro.newsreader;

/**
 * 查找字典线程
 */
class WordLookupRunnable implements Runnable {
    final WebFormUtil formUtil;
    private final String xPos;
    private final String yPos;
    private final String word;

    WordLookupRunnable(WebFormUtil formUtil, String xPos, String yPos, String word) {
        this.formUtil = formUtil;
        this.xPos = xPos;
        this.yPos = yPos;
        this.word = word;
    }

    public void run() {
        this.formUtil.lookupWordFromDictionary(this.xPos, this.yPos, this.word);
    }
}
