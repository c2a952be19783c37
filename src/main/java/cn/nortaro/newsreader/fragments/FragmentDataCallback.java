package cn.nortaro.newsreader.fragments;

import android.content.Context;

import cn.nortaro.newsreader.backup.TaskCallback;

/**
 * Gives ExportTask the activity context and passes its success flag to onBackupOrRestoreFinished on
 * the host.
 */
class FragmentDataCallback implements TaskCallback {
    FragmentDataCallback(MenuListFragment fragment) {
        this.fragment = fragment;
    }

    public Context getContext() {
        return this.fragment.getActivity();
    }

    public void onFinished(boolean success) {
        this.fragment.clickHandler.onBackupOrRestoreFinished(success);
    }

    final MenuListFragment fragment; }
