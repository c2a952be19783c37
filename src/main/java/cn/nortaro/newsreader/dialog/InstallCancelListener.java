/*
 * Handles the No button of the install prompt that InstallPromptHandler builds.
 */
package cn.nortaro.newsreader.dialog;

import android.content.DialogInterface;

class InstallCancelListener implements android.content.DialogInterface.OnClickListener {

	final InstallPromptHandler handler;

	InstallCancelListener(InstallPromptHandler handler) {
		this.handler = handler;
	}

	/**
	 * Does nothing; the dialog closes on its own after a button press.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
