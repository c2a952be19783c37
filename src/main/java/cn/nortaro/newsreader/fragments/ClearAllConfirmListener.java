/*
 * On click, starts a ClearAllDataTask with flag false that reports through the menu fragment's
 * progressCallback; showClearDataDialog attaches it to the clear-all-data button.
 */
package cn.nortaro.newsreader.fragments;

import android.content.DialogInterface;

import cn.nortaro.newsreader.tasks.ClearAllDataTask;

class ClearAllConfirmListener implements DialogInterface.OnClickListener {
    ClearAllConfirmListener(MenuListFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        new ClearAllDataTask(this.fragment.progressCallback, false)
                .execute(new String[0]);
    }


    final MenuListFragment fragment; }
