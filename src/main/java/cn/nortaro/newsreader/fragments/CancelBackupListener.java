/*
 * Negative-button handler for the backup confirmation dialog. It only dismisses the dialog and
 * starts no export.
 */
package cn.nortaro.newsreader.fragments;

import android.content.DialogInterface;

class CancelBackupListener implements DialogInterface.OnClickListener {
    CancelBackupListener(MenuListFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }


    final MenuListFragment fragment; }
