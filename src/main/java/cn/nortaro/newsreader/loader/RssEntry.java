package cn.nortaro.newsreader.loader;

/**
 * Entries sort by descending priority.
 */
public class RssEntry implements Comparable {

    private String order;
    private int title;
    private int type;
    private int flags, priority;


    public RssEntry(String order, int title, int flags, int type, int priority) {
        this.order = order;
        this.title = title;
        this.type = type;
        this.flags = flags;
        this.priority = priority;
    }

    /**
     * Returns the int title field, not the order string.
     */
    public int getOrder() {
        return title;
    }

    public int comparePriority(RssEntry o) {
        // Higher priority compares as smaller, so sorting puts it first; 5 before 3.
        return priority < o.getPriority() ? 1 : (priority > o.getPriority() ? -1 : 0);
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setTitle(String title) {
        this.order = title;
    }

    public String getTitle() {
        return order;
    }

    public int getType() {
        return type;
    }

    /**
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(Object rhs) {
        return comparePriority((RssEntry) rhs);
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Priority 5 marks an entry as finished.
     */
    public boolean isFinished() {
        return priority == 5;
    }

    public int getPriority() {
        return priority;
    }
}
