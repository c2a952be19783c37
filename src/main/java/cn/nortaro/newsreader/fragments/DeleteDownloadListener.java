/*
 * On confirm, deletes every DownloadQueue and DownloadQueueThread row for one download URL and
 * then redraws the queue list. The URL is passed as a bound argument.
 */
package cn.nortaro.newsreader.fragments;

import android.content.DialogInterface;

class DeleteDownloadListener
    implements android.content.DialogInterface.OnClickListener
{

    DeleteDownloadListener(DownloadQueueListFragment downloadqueuelistfragment, String downloadUrl)
    {
        fragment = downloadqueuelistfragment;
        this.downloadUrl = downloadUrl;
    }

    public void onClick(DialogInterface dialoginterface, int which)
    {
        fragment.downloadQueueDao.execSql("DELETE FROM DownloadQueue WHERE DownloadUrl=?", new Object[] {
            downloadUrl
        });
        fragment.downloadQueueDao.execSql("DELETE FROM DownloadQueueThread WHERE DownloadUrl=?", new Object[] {
            downloadUrl
        });
        // The list is redrawn only after both deletes, so it reflects the removed rows.
        fragment.displayDownloadQueueList();
    }

    private final String downloadUrl;
    final DownloadQueueListFragment fragment;
}
