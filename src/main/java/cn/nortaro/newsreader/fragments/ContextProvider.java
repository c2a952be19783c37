package cn.nortaro.newsreader.fragments;

import android.content.Context;

/**
 * Lets a task get a Context and report when it has finished clearing data.
 */
public interface ContextProvider
{

    public abstract void setLoadingState(boolean success, boolean allDataCleared);

    public abstract Context getContext();
}
