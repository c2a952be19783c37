/*
 * Toggles the tapped digester's selected flag and rebinds only that row's visible view.
 */
package cn.nortaro.newsreader;

import android.view.View;
import android.widget.AdapterView;

class SelectorItemClickListener implements AdapterView.OnItemClickListener {
    final WebPageDigesterListSelectorActivity activity;

    SelectorItemClickListener(WebPageDigesterListSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView children are indexed from the first visible row, so position 12 with
        // firstPosition 10 is child 2.
        int firstPosition = activity.listView.getFirstVisiblePosition();
        WebPageDigesterListSelectorActivity.digesters.get(position).setSelected(!WebPageDigesterListSelectorActivity.digesters.get(position).isSelected());
        activity.adapter.bindItemView(this.activity.listView.getChildAt(position - firstPosition), position);
    }
}
