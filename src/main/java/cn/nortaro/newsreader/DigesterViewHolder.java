/*
 * Caches one row's color bar, title and description views, so recycled rows skip repeated
 * findViewById lookups.
 */
package cn.nortaro.newsreader;

import android.widget.LinearLayout;
import android.widget.TextView;

final class DigesterViewHolder {
    public LinearLayout colorBar;
    public TextView titleView;
    public TextView descriptionView;
    final DigesterListAdapter adapter;

    DigesterViewHolder(DigesterListAdapter adapter) {
        this.adapter = adapter;
    }
}
