/*
 * Binds a list of DownloadQueue entries to rows that show a description, a progress label, a
 * progress bar and a start/pause button. Each row's button carries its position as a tag, and
 * DownloadControlListener reads that tag on click. The listener then calls back into
 * sendStatusMessage or sendDownloadMessage, which forward an Android Message to the
 * MessageListener given to the constructor.
 */
package cn.nortaro.newsreader.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.nortaro.newsreader.R;
import cn.nortaro.newsreader.dd.model.DownloadQueue;
import cn.nortaro.newsreader.download.DownloadInfo;
import cn.nortaro.newsreader.service.MessageListener;
import cn.nortaro.newsreader.util.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DownloadQueueAdapter extends BaseAdapter {
    /**
     * DownloadControlListener reads this list directly at click time, so replacing it through
     * setQueues changes which entry a given position resolves to.
     */
    List<DownloadQueue> queues = new ArrayList<DownloadQueue>();
    private MessageListener service;
    private LayoutInflater inflater;
    private Typeface typeface = null;

    public DownloadQueueAdapter(Context context, List<DownloadQueue> downloadList, ListView listView, MessageListener service) {
        // Cache the LayoutInflate to avoid asking for a new one each time.
        inflater = LayoutInflater.from(context);
        this.queues = downloadList;
        this.service = service;
        // Loaded once from the app's assets and applied only when a row is first inflated;
        // recycled rows keep the typeface they already have.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    /**
     * Does not notify the list view; a caller must call notifyDataSetChanged for rows to be
     * rebound.
     */
    public void setQueues(List<DownloadQueue> downloadList) {
        this.queues = downloadList;
    }

    @Override
    public int getCount() {
        return queues.size();
    }

    @Override
    public Object getItem(int position) {
        return queues.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Make a view to hold each row.
     * 
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    @SuppressLint("SimpleDateFormat")
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary
        // calls
        // to findViewById() on each row.
        DownloadViewHolder holder;
        View view = convertView;
        try {
            // When convertView is not null, we can reuse it directly,
            // thereby
            // avoid calling inflate() and reduce memory allocate.
            if (convertView != null) {
                holder = (DownloadViewHolder) convertView.getTag();
            } else {
                holder = new DownloadViewHolder(this);
                view = inflater.inflate(R.layout.view_download_queue_list_item, null);
                holder.urlText = (TextView) view.findViewById(R.id.txt_download_url);
                holder.urlText.setTypeface(typeface);
                holder.controlButton = (ImageButton) view.findViewById(R.id.btn_download_control);
                holder.progressText = (TextView) view.findViewById(R.id.txt_download_progress);
                holder.progressBar = (ProgressBar) view.findViewById(R.id.pgb_download_progress);
                view.setTag(holder);
            }
            DownloadQueue queue = queues.get(position);
            String description = queue.getDescription();
            holder.urlText.setText(description);
            holder.progressText.setText(formatProgress(queue));
            // Ratio of downloaded bytes to file size, multiplied by 100 and truncated; e.g. 262144
            // of 524288 bytes gives 0.5 × 100 = 50.
            int progress = (int) (((double) queue.getDownloadLength() / queue.getFileSize()) * 100);
            holder.progressBar.setProgress(progress);
            // Stores the position so DownloadControlListener can find the entry; it must be reset
            // on every bind because recycled rows move between positions.
            holder.controlButton.setTag(position);
            if (queue.getIsDownloading()) {
                holder.controlButton.setBackgroundResource(R.drawable.ic_download_pause);
            } else {
                holder.controlButton.setBackgroundResource(R.drawable.ic_download_start);
            }
            // A new listener is attached on each bind; it holds only the adapter, since the
            // position comes from the tag.
            holder.controlButton.setOnClickListener(new DownloadControlListener(this));
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logError("DownloadQueueAdapter-getView", e);
            // view is still null only if the failure happened before a new row was inflated; in
            // every case the possibly partly filled view is returned.
            if (view != null) {
                AppUtils.showToastText(view.getContext(), AppUtils.errorMessage(e));
            }
        }
        // Return the view to be displayed to the controller
        return view;
    }

    /**
     * Builds a label such as "50% (256KB of 512KB downloaded)" for a 524288-byte file with 262144
     * bytes done, or "50% (1.50MB of 3.00MB downloaded)" for 1572864 of 3145728 bytes, followed by
     * \r\n. The percent is taken from the megabyte values before any switch to kilobytes, which
     * gives the same ratio.
     */
    private StringBuffer formatProgress(DownloadQueue queue) {
        StringBuffer sb = new StringBuffer();
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        double total = (double) (queue.getFileSize()) / 1024 / 1024;
        double length = (double) (queue.getDownloadLength()) / 1024 / 1024;
        int percent = (int) (length / total * 100);
        // Files below 1 MB are shown in whole kilobytes
        if (queue.getFileSize() < 1024 * 1024) {
            decimalFormat = new DecimalFormat("0");
            total = (double) (queue.getFileSize()) / 1024;
            length = (double) (queue.getDownloadLength()) / 1024;
        }
        sb.append(percent).append("%").append(" (").append(decimalFormat.format(length))
                .append((queue.getFileSize() < 1024 * 1024) ? "KB" : "MB").append(" of ")
                .append(decimalFormat.format(total)).append((queue.getFileSize() < 1024 * 1024) ? "KB" : "MB")
                .append(" downloaded)\r\n");
        return sb;
    }

    final void sendStatusMessage() {
        Message message = new Message();
        // 299 is the code the MessageListener receives for a tap on a downloading entry; the
        // message carries no data.
        message.what = 299;
        service.onMessage(message);
    }

    void sendDownloadMessage(DownloadInfo downloadInfo) {
        Bundle data = new Bundle();
        // The receiver must read the request under the "DownloadMessage" key; DownloadInfo is
        // stored as a Serializable.
        data.putSerializable("DownloadMessage", downloadInfo);
        Message message = new Message();
        message.what = 200;
        if (data != null) {
            message.setData(data);
        }
        service.onMessage(message);

    }
}
