/*
 * Dialog button listener that only dismisses the dialog; the stored fragment is not used by
 * onClick.
 */
package cn.nortaro.newsreader.fragments;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener
{

    CancelDialogListener(MenuListFragment menulistfragment)
    {
        owner = menulistfragment;
    }

    public void onClick(DialogInterface dialoginterface, int which)
    {
        dialoginterface.dismiss();
    }

    final MenuListFragment owner;
}
