package cn.nortaro.newsreader;

import android.content.DialogInterface;

/**
 * Moves the downloads to the folder given by the stored label when the dialog button is clicked.
 */
class SettingsItemClickListener implements android.content.DialogInterface.OnClickListener {
	final SettingsActivity activity;
	private final String label;
	
	SettingsItemClickListener(SettingsActivity activity, String label) {
		this.activity = activity;
		this.label = label;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		activity.moveDownloads(label);
	}
}
