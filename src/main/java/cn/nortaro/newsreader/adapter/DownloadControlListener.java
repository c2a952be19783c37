/*
 * Handles a tap on a download row's control button. It reads the row position from the button's
 * tag and looks up that entry in the adapter's current queue list, then asks the adapter to send
 * either a status message or a download request to its service listener.
 */
package cn.nortaro.newsreader.adapter;

import android.view.View;

import cn.nortaro.newsreader.dd.model.DownloadQueue;
import cn.nortaro.newsreader.download.DownloadInfo;
import cn.nortaro.newsreader.util.AppUtils;

/**
 * Listen to the onclick event of download control button in each ListView Item.
 */
class DownloadControlListener implements View.OnClickListener {
    final DownloadQueueAdapter adapter;

    DownloadControlListener(DownloadQueueAdapter downloadQueueAdapter) {
        this.adapter = downloadQueueAdapter;
    }

    @Override
    public void onClick(View view) {
        int position = (Integer) view.getTag();
        DownloadQueue queue = adapter.queues.get(position);
        try {
            // Entries that are downloading show the pause icon, so a tap here sends only the
            // status message; otherwise the entry's fields are copied into a DownloadInfo request.
            if (queue.getIsDownloading()) {
                adapter.sendStatusMessage();
            } else {
                DownloadInfo downloadInfo = new DownloadInfo();
                downloadInfo.setItemId(queue.getItemId());
                downloadInfo.setDescription(queue.getDescription());
                downloadInfo.setDownloadUrl(queue.getDownloadUrl());
                downloadInfo.setLocalFileName(queue.getLocalFileName());
                downloadInfo.setSaveTo(queue.getSaveTo());
                adapter.sendDownloadMessage(downloadInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logError("download ".concat(queue.getDownloadUrl()), e);
        }
    }
}
