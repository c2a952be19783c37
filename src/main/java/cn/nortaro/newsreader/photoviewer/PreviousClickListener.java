/*
 * Click listener that sends taps on the left navigation button to the activity's previousPhoto.
 */
package cn.nortaro.newsreader.photoviewer;

import android.view.View;

class PreviousClickListener implements android.view.View.OnClickListener {

	final PhotoViewActivity activity;

	PreviousClickListener(PhotoViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.previousPhoto();
	}
}
