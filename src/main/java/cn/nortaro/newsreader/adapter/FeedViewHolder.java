/*
 * Holds a feed row's title and icon views for FeedAdapter, kept as the row's tag.
 */
package cn.nortaro.newsreader.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class FeedViewHolder {
    public TextView title;
    public ImageView icon;
    final FeedAdapter adapter;
    
    FeedViewHolder(FeedAdapter adapter) {
        this.adapter = adapter;
    }
}
