/*
 * Builds the download queue's long-press menu: a header title and one delete entry in group 0 with
 * item id 60, using the system delete icon.
 */
package cn.nortaro.newsreader.fragments;

import android.view.ContextMenu;
import android.view.View;

import cn.nortaro.newsreader.R;

class DownloadQueueContextMenuListener
    implements android.view.View.OnCreateContextMenuListener
{

    DownloadQueueContextMenuListener(DownloadQueueListFragment downloadqueuelistfragment)
    {
        fragment = downloadqueuelistfragment;
    }

    public void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        contextmenu.setHeaderTitle("Download Queue Actions");
        contextmenu.add(0, 60, 0, R.string.contextmenu_delete).setIcon(android.R.drawable.ic_menu_delete);
    }

    final DownloadQueueListFragment fragment;
}
