/*
 * Runnable that passes one search text to WebFormUtil.addSearchTextToWordBook, so the call can be
 * run later or on another thread.
 */
package cn.nortaro.newsreader;

/**
 * 把搜索文本加入生词本的线程
 */
class AddSearchTextRunnable implements Runnable {
    final WebFormUtil formUtil;
    private final String text;

    AddSearchTextRunnable(WebFormUtil formUtil, String text) {
        this.formUtil = formUtil;
        this.text = text;
    }

    public void run() {
        this.formUtil.addSearchTextToWordBook(this.text);
    }
}
