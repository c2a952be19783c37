package cn.nortaro.newsreader.fragments;

import android.content.Context;

/**
 * Forwards the checked flag to the host activity; the loading flag is ignored.
 */
class MenuProgressCallback implements ContextProvider {
    MenuProgressCallback(MenuListFragment fragment) {
        this.fragment = fragment;
    }

    public Context getContext() {
        return this.fragment.getActivity();
    }

    public void setLoadingState(boolean loading, boolean checked) {
        this.fragment.clickHandler.onDataCleared(checked);
    }


    final MenuListFragment fragment; }
