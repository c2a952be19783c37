/*
 * Starts an ImportTask with no arguments when the dialog button is clicked, passing the owner's
 * dataCallback.
 */
package cn.nortaro.newsreader.fragments;

import android.content.DialogInterface;

import cn.nortaro.newsreader.backup.ImportTask;

class ImportDataListener implements DialogInterface.OnClickListener
{

    ImportDataListener(MenuListFragment menulistfragment)
    {
        owner = menulistfragment;
    }

    public void onClick(DialogInterface dialoginterface, int which)
    {
        (new ImportTask(owner.dataCallback)).execute(new String[0]);
    }

    final MenuListFragment owner;
}
