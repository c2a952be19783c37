/*
 * Holds a web feed row's title, description, icon and add button for WebFeedAdapter, kept as the
 * row's tag.
 */
package cn.nortaro.newsreader.adapter;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

final class WebFeedViewHolder {
    public TextView title;
    public TextView description;
    public ImageView icon;
    public ImageButton addButton;
    final WebFeedAdapter adapter;

    WebFeedViewHolder(WebFeedAdapter webFeedAdapter) {
        this.adapter = webFeedAdapter;
    }
}
