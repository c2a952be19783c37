package cn.nortaro.newsreader;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

/**
 * Message 1 updates the position from the video view; message 2 rereads the music stream volume
 * ×10.
 */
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
				activity.volumeLevel = activity.videoView.getCurrentPosition();
			}
				
			activity.seekBar.setProgress(activity.volumeLevel);
			activity.playTime.setText(activity.formatTime(activity.volumeLevel));
			// Each case posts its own message again straight away, so both loops keep running and
			// stay busy on this handler's thread.
			activity.handler.sendEmptyMessage(1);
			break;
		case 2:
			activity.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
			// Multiplied by 10 to match the sound bar scale: a maximum of 15 gives a bar range of
			// 150.
			activity.playPosition = activity.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 10;
			activity.duration = activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 10;
			activity.soundBar.setMax(activity.playPosition);
			activity.soundBar.setProgress(activity.duration);
			activity.soundSize.setText((new StringBuilder(String.valueOf(
					activity.formatTwoDigits( activity.duration ) ))).append("/")
					.append(activity.formatTwoDigits( activity.playPosition )).toString());
				activity.handler.sendEmptyMessage(2);
			break;
		}
	}		
}
