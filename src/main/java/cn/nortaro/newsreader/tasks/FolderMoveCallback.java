package cn.nortaro.newsreader.tasks;

import android.content.Context;

/**
 * Supplies MoveFolderTask's Context and is told whether the move succeeded.
 */
public interface FolderMoveCallback {
	
	public Context getContext();
	
	public void onFinished(boolean isSuccess);
}
