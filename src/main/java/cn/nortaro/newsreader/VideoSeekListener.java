/*
 * Seeks the video when the user drags the seek bar. The bar's maximum is set to the video
 * duration, so its progress is a playback position.
 */
package cn.nortaro.newsreader;

import android.widget.SeekBar;

class VideoSeekListener implements SeekBar.OnSeekBarChangeListener  {
	final VideoPlayerActivity activity;
	
	VideoSeekListener(VideoPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Skipping non-user changes stops the refresh loop's setProgress calls from seeking back
		// to the position just read.
		if (fromUser) {
			activity.videoView.seekTo(progress);
		}			
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
}
