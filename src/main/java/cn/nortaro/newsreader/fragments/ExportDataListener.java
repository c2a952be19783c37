/*
 * Confirms the backup dialog by starting an ExportTask; dataCallback gives the task the activity
 * context and forwards its success flag to the host.
 */
package cn.nortaro.newsreader.fragments;

import android.content.DialogInterface;

import cn.nortaro.newsreader.backup.ExportTask;

class ExportDataListener implements DialogInterface.OnClickListener {
    ExportDataListener(MenuListFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        new ExportTask(this.fragment.dataCallback)
                .execute(new String[0]);
    }


    final MenuListFragment fragment; }
