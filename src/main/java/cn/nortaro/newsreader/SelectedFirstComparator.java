/*
 * Orders digesters with selected ones first and, within each group, by ascending sequence.
 */
package cn.nortaro.newsreader;

import cn.nortaro.newsreader.dd.model.WebPageDigester;

import java.util.Comparator;

class SelectedFirstComparator implements Comparator {
    final WebPageDigesterListSelectorActivity activity;

    SelectedFirstComparator(WebPageDigesterListSelectorActivity activity) {
        this.activity = activity;
    }

    public int compare(Object object1, Object object2) {
        WebPageDigester d1 = (WebPageDigester) object1;
        WebPageDigester d2 = (WebPageDigester) object2;
        // Ranks are 1 for selected and 2 for not, so a selected digester with sequence 5 sorts
        // before an unselected one with sequence 0.
        int selected1 = d1.isSelected() ? 1 : 2;
        int selected2 = d2.isSelected() ? 1 : 2;
        int result = Integer.valueOf(selected1).compareTo(Integer.valueOf(selected2));
        if (result == 0) {
            // A tie on selection falls back to sequence, which gives a full order.
            result = Integer.valueOf(d1.getSequence()).compareTo(Integer.valueOf(d2.getSequence()));
        }
        return result;
    }
}
