package cn.nortaro.newsreader;

import android.content.DialogInterface;

/**
 * Moves the downloads to the stored folder path when the dialog button is clicked.
 */
class MoveDownloadsListener implements android.content.DialogInterface.OnClickListener {
	final SettingsActivity activity;
	/**
	 * Captured at construction, so the click moves to the path chosen when the dialog was built.
	 */
	private final String downloadPath;
	
	MoveDownloadsListener(SettingsActivity activity, String downloadPath) {
		this.activity = activity;
		this.downloadPath = downloadPath;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		activity.moveDownloads(downloadPath);
	}
}
