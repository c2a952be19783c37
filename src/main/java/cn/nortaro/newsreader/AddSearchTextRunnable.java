package cn.nortaro.newsreader;

/**
 * 把搜索文本加入生词本的线程
 */
class AddSearchTextRunnable implements Runnable {
    final WebFormUtil activity;
    private final String text;

    AddSearchTextRunnable(WebFormUtil runnableOwner, String text) {
        this.activity = runnableOwner;
        this.text = text;
    }

    /**
     * Adds the stored search text to the word book through the owner.
     */
    public void run() {
        this.activity.addSearhTextToWordBook(this.text);
    }
}
