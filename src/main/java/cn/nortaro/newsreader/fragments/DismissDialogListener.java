/*
 * Dialog button listener that only dismisses the dialog; the stored MenuListFragment is not used.
 */
package cn.nortaro.newsreader.fragments;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener
{

    DismissDialogListener(MenuListFragment menulistfragment)
    {
        owner = menulistfragment;
    }

    public void onClick(DialogInterface dialoginterface, int which)
    {
        dialoginterface.dismiss();
    }

    final MenuListFragment owner;
}
