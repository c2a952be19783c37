/*
 * Closes the dialog on any button click and leaves the settings activity untouched.
 */
package cn.nortaro.newsreader;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	final SettingsActivity activity;
	
	DismissDialogListener(SettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int button) {
		dialog.dismiss();
	}
}
