package cn.nortaro.newsreader.fragments;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener
{

    ConfirmDialogListener(MenuListFragment menulistfragment)
    {
        owner = menulistfragment;
    }

    /**
     * Confirming opens the clear-data dialog instead of clearing anything directly.
     */
    public void onClick(DialogInterface dialoginterface, int i)
    {
        owner.showClearDataDialog();
    }

    final MenuListFragment owner;
}
