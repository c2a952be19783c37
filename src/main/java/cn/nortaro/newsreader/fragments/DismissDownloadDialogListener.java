/*
 * Dialog button listener for the download queue screen that only dismisses the dialog; the stored
 * fragment is not used.
 */
package cn.nortaro.newsreader.fragments;

import android.content.DialogInterface;

class DismissDownloadDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    DismissDownloadDialogListener(DownloadQueueListFragment downloadqueuelistfragment)
    {
        fragment = downloadqueuelistfragment;
    }

    public void onClick(DialogInterface dialoginterface, int which)
    {
        dialoginterface.dismiss();
    }

    final DownloadQueueListFragment fragment;
}
