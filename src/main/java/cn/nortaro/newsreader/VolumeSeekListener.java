/*
 * Sets the music stream volume from the sound bar when the user moves it.
 */
package cn.nortaro.newsreader;

import android.media.AudioManager;
import android.widget.SeekBar;

class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
	final VideoPlayerActivity activity;
	
	VolumeSeekListener(VideoPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int i, boolean isFromUser) {
		if(isFromUser) {
			// The bar runs at ten times the stream's steps, so progress 87 becomes volume 8 by
			// integer division; flag 0 changes the volume without showing the system volume UI.
			i = activity.soundBar.getProgress() / 10;
			activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
}
