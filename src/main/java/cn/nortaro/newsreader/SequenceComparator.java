/*
 * Orders digesters by ascending sequence only and ignores selection; equal sequences compare as 0,
 * and because Collections.sort is stable they keep their existing order.
 */
package cn.nortaro.newsreader;

import cn.nortaro.newsreader.dd.model.WebPageDigester;

import java.util.Comparator;

class SequenceComparator implements Comparator {
    final WebPageDigesterListSelectorActivity activity;

    SequenceComparator(WebPageDigesterListSelectorActivity activity) {
        this.activity = activity;
    }

    public int compare(Object object1, Object object2) {
        WebPageDigester d1 = (WebPageDigester) object1;
        WebPageDigester d2 = (WebPageDigester) object2;
        return Integer.valueOf(d1.getSequence()).compareTo(Integer.valueOf(d2.getSequence()));
    }
}
