package cn.nortaro.newsreader.widgets;

/**
 * Another name of DropListener.
 */
public interface ItemMovedListener extends DropListener {
}
