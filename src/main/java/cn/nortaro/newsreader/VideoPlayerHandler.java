/*
 * Drives the player's repeating UI refresh. Message 1 copies the current playback position to the
 * seek bar and time label, and message 2 reads the music stream volume into the sound bar and its
 * label. Each case re-sends its own message to the activity's handler, so once started the refresh
 * keeps repeating.
 */
package cn.nortaro.newsreader;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

class VideoPlayerHandler extends Handler {
	final VideoPlayerActivity activity;
	
	VideoPlayerHandler(VideoPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			if (activity.videoView != null) {
				// Without a video view, the last stored playPosition is shown again.
				activity.playPosition = activity.videoView.getCurrentPosition();
			}
				
			activity.seekBar.setProgress(activity.playPosition);
			activity.playTime.setText(activity.formatTime(activity.playPosition));
			activity.handler.sendEmptyMessage(1);
			break;
		case 2:
			activity.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
			// Volumes are scaled by 10 for the sound bar: a stream maximum of 15 becomes a bar
			// maximum of 150, and VolumeSeekListener divides by 10 again.
			activity.maxVolume = activity.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 10;
			activity.volume = activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 10;
			activity.soundBar.setMax(activity.maxVolume);
			activity.soundBar.setProgress(activity.volume);
			activity.soundSize.setText((new StringBuilder(String.valueOf(
					activity.formatTwoDigits( activity.volume ) ))).append("/")
					.append(activity.formatTwoDigits( activity.maxVolume )).toString());
				activity.handler.sendEmptyMessage(2);
			break;
		}
	}		
}
