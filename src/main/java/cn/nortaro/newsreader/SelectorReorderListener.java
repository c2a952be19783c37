/*
 * Handles a drag move by renumbering the sequences of the moved item and the items between, then
 * re-sorting the static list by sequence and redrawing.
 */
package cn.nortaro.newsreader;

import cn.nortaro.newsreader.widgets.ItemMovedListener;

import java.util.Collections;

class SelectorReorderListener implements ItemMovedListener {
    final WebPageDigesterListSelectorActivity activity;

    SelectorReorderListener(WebPageDigesterListSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemMoved(int from, int to) {
        this.activity.adapter.getItemId(from);
        // The moved item takes its target index as its sequence, and the items in between are set
        // to index-based values.
        WebPageDigesterListSelectorActivity.digesters.get(from).setSequence(to);
        int i;
        // Moving down, for example from 1 to 3, gives items 2 and 3 the sequences 1 and 2, while
        // the moved item gets 3.
        if (to > from) {
            for (i = from + 1; i <= to; i++) {
                WebPageDigesterListSelectorActivity.digesters.get(i).setSequence(i - 1);
            }
        } else {
            // Moving up, for example from 3 to 1, gives items 1 and 2 the sequences 2 and 3.
            for (i = to; i < from; i++) {
                WebPageDigesterListSelectorActivity.digesters.get(i).setSequence(i + 1);
            }
        }
        SequenceComparator comparator = new SequenceComparator(this.activity);
        // When the other sequences equal their indexes, this sort places the moved item at index
        // to.
        Collections.sort(WebPageDigesterListSelectorActivity.digesters, comparator);
        this.activity.adapter.notifyDataSetChanged();
    }
}
