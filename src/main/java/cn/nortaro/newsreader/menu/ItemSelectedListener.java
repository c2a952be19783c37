/*
 * Receives the position of the action chosen in a QuickAction, counted from 0 in the order the
 * actions were added.
 */
package cn.nortaro.newsreader.menu;

public interface ItemSelectedListener {
	public void onItemSelected(int pos);
}
