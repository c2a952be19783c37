/*
 * Starts the same ClearAllDataTask with flag true, its only difference from
 * ClearAllConfirmListener; showClearDataDialog attaches it to the clear-news-only button.
 */
package cn.nortaro.newsreader.fragments;

import android.content.DialogInterface;

import cn.nortaro.newsreader.tasks.ClearAllDataTask;

class ClearNewsConfirmListener implements DialogInterface.OnClickListener {
    ClearNewsConfirmListener(MenuListFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        new ClearAllDataTask(this.fragment.progressCallback, true)
                .execute(new String[0]);
    }


    final MenuListFragment fragment; }
