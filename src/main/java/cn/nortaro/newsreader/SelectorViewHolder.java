/*
 * Holds a selector row's CheckedTextView, so rebinding a recycled row needs no fresh lookup.
 */
package cn.nortaro.newsreader;

import android.widget.CheckedTextView;

final class SelectorViewHolder {
    public CheckedTextView checkedTitleView;

    final SelectorAdapter adapter;

    SelectorViewHolder(SelectorAdapter adapter) {
        this.adapter = adapter;
    }
}
