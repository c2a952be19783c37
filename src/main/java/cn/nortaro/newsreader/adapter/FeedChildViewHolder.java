/*
 * Holds a feed row's title and icon views for FeedExpandableAdapter, kept as the row view's tag
 * for reuse.
 */
package cn.nortaro.newsreader.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class FeedChildViewHolder {
    public TextView title;
    public ImageView icon;
    final FeedExpandableAdapter adapter;
    
    FeedChildViewHolder(FeedExpandableAdapter adapter) {
        this.adapter = adapter;
    }
}
