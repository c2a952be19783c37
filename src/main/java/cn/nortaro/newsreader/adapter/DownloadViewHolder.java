/*
 * Holds one download row's child views and a reference to its adapter; it is stored as the row
 * view's tag so a recycled row is rebound without repeating findViewById.
 */
package cn.nortaro.newsreader.adapter;

import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

final class DownloadViewHolder {
    public TextView urlText;
    public TextView progressText;
    public ImageButton controlButton;
    public ProgressBar progressBar;
    final DownloadQueueAdapter adapter;

    DownloadViewHolder(DownloadQueueAdapter downloadQueueAdapter) {
        this.adapter = downloadQueueAdapter;
    }
}
