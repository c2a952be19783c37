/*
 * Describes one fetch for a feed: a url with an item id, feed id, type and priority. The natural
 * ordering puts higher priorities first, and priority 5 counts as finished.
 */
package cn.nortaro.newsreader.loader;

public class RssEntry implements Comparable {

    private String url;
    private int itemId;
    private int type;
    private int feedId, priority;


    public RssEntry(String url, int itemId, int feedId, int type, int priority) {
        this.url = url;
        this.itemId = itemId;
        this.type = type;
        this.feedId = feedId;
        this.priority = priority;
    }

    /**
     * Returns the item id; for a feed icon it is the feed id.
     */
    public int getItemId() {
        return itemId;
    }

    public int comparePriority(RssEntry o) {
        // The comparison is reversed, so a higher priority sorts earlier. Example: priority 3
        // against 1 gives -1, which places 3 first.
        return priority < o.getPriority() ? 1 : (priority > o.getPriority() ? -1 : 0);
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    /**
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(Object rhs) {
        // Throws ClassCastException for any argument that is not an RssEntry.
        return comparePriority((RssEntry) rhs);
    }

    public int getFeedId() {
        return feedId;
    }

    public boolean isFinished() {
        // Priority 5 marks the entry finished, whatever its type.
        return priority == 5;
    }

    public int getPriority() {
        return priority;
    }
}
