/*
 * Reports a backup task's result and supplies the Context it runs in.
 */
package cn.nortaro.newsreader.backup;

import android.content.Context;

public interface TaskCallback {
	void onFinished(boolean successful);
	Context getContext();
}
