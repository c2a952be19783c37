/*
 * Negative-button handler for the mobile-network download prompt; it only dismisses the dialog and
 * starts nothing.
 */
package cn.nortaro.newsreader.download;

import android.content.DialogInterface;

class CancelClickListener implements android.content.DialogInterface.OnClickListener {

	CancelClickListener() {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
