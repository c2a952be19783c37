package cn.nortaro.newsreader.fragments;

import android.content.Context;

/**
 * Tells the host activity whether all data was cleared; the success flag is ignored.
 */
class MenuProgressCallback implements ContextProvider {
    MenuProgressCallback(MenuListFragment fragment) {
        this.fragment = fragment;
    }

    public Context getContext() {
        return this.fragment.getActivity();
    }

    public void setLoadingState(boolean success, boolean allDataCleared) {
        this.fragment.clickHandler.onDataCleared(allDataCleared);
    }


    final MenuListFragment fragment; }
