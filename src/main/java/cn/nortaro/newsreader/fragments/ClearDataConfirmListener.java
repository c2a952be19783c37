/*
 * Dialog button listener that asks the owning MenuListFragment to show its clear-data dialog,
 * whichever button was pressed.
 */
package cn.nortaro.newsreader.fragments;

import android.content.DialogInterface;

class ClearDataConfirmListener implements DialogInterface.OnClickListener
{

    ClearDataConfirmListener(MenuListFragment menulistfragment)
    {
        owner = menulistfragment;
    }

    public void onClick(DialogInterface dialoginterface, int which)
    {
        owner.showClearDataDialog();
    }

    final MenuListFragment owner;
}
