package cn.nortaro.newsreader.tasks;

import android.content.Context;

/**
 * Lets ClearOldDataTask obtain a Context and receive its completion result.
 */
public interface ClearDataCallback {

	public Context getContext();
	
	public void onFinished(boolean isSuccess);
}
