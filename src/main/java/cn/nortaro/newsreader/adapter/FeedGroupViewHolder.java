/*
 * Holds a category row's title view for FeedExpandableAdapter, kept as the row's tag.
 */
package cn.nortaro.newsreader.adapter;

import android.widget.TextView;

final class FeedGroupViewHolder {
    public TextView title;
    final FeedExpandableAdapter adapter;
    
    FeedGroupViewHolder(FeedExpandableAdapter adapter) {
        this.adapter = adapter;
    }
}
