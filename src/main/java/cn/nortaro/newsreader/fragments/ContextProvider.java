package cn.nortaro.newsreader.fragments;

import android.content.Context;

/**
 * Lets a task get a Context and show or hide a loading state.
 */
public interface ContextProvider
{

    public abstract void setLoadingState(boolean flag, boolean flag1);

    public abstract Context getContext();
}
