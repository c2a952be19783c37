/*
 * Click listener that sends taps on the right navigation button to the activity's nextPhoto.
 */
package cn.nortaro.newsreader.photoviewer;

import android.view.View;

class NextClickListener implements android.view.View.OnClickListener {

	final PhotoViewActivity activity;

	NextClickListener(PhotoViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.nextPhoto();
	}
}
