/*
 * Runnable that notifies the download queue adapter so the list redraws.
 */
package cn.nortaro.newsreader.fragments;

class DownloadQueueRefresher
    implements Runnable
{

    DownloadQueueRefresher(DownloadQueueListFragment downloadqueuelistfragment)
    {
        fragment = downloadqueuelistfragment;
    }

    public void run()
    {
        fragment.queueAdapter.notifyDataSetChanged();
    }

    final DownloadQueueListFragment fragment;
}
