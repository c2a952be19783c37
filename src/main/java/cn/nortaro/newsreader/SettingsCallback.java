/*
 * Connects a folder move to the settings activity: it supplies the activity as the Context and
 * refreshes the download summary when the move ends, whether or not it succeeded.
 */
package cn.nortaro.newsreader;

import android.content.Context;

import cn.nortaro.newsreader.tasks.FolderMoveCallback;

class SettingsCallback implements FolderMoveCallback {
	final SettingsActivity activity;
	
	SettingsCallback(SettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onFinished(boolean success) {
		activity.updateDownloadSummary();		
	}
	
	@Override
	public Context getContext() {
		return activity;
	}	
}
