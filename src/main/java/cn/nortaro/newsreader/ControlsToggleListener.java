/*
 * Shows or hides the video player's top and bottom control bars together on each touch, using the
 * bottom bar's visibility as the current state.
 */
package cn.nortaro.newsreader;

import android.view.MotionEvent;
import android.view.View;

class ControlsToggleListener implements View.OnTouchListener {
	final VideoPlayerActivity activity;
	
	ControlsToggleListener(VideoPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(activity.bottomBar.getVisibility() != View.VISIBLE) {
			activity.topBar.setVisibility(View.VISIBLE);
			activity.bottomBar.setVisibility(View.VISIBLE);
		} else {
			activity.topBar.setVisibility(View.INVISIBLE);
			activity.bottomBar.setVisibility(View.INVISIBLE);
		}
		
		// Returning false leaves the touch unconsumed, so other handlers still receive it.
		return false;
	}
}
