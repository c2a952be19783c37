package cn.nortaro.newsreader.widgets;

/**
 * Told by TouchListView when a dragged row is dropped at a new position.
 */
public interface DropListener {
    /**
     * As TouchListView calls it, from and to are valid row positions and never equal.
     */
    void onItemMoved(int from, int to);
}
