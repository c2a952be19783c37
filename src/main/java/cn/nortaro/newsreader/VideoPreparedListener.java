package cn.nortaro.newsreader;

import android.media.MediaPlayer;

/**
 * Sets the seek bar range, starts the position and volume loops, then resumes from playPosition,
 * which holds the last position in milliseconds.
 */
class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
	final VideoPlayerActivity activity;
	
	VideoPreparedListener(VideoPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		activity.seekBar.setMax(mp.getDuration());
		activity.handler.sendEmptyMessage(1);
		activity.playTime.setText(activity.formatTime(mp.getCurrentPosition()));
		activity.totalTime.setText(activity.formatTime(mp.getDuration()));
		mp.seekTo(activity.playPosition);
		activity.handler.sendEmptyMessage(2);
		// The text shows the current volume ×10 over the maximum ×10.
		activity.soundSize.setText((new StringBuilder(String.valueOf(
				activity.formatTwoDigits( activity.volume )))).append("/")
				.append(activity.formatTwoDigits( activity.maxVolume )).toString());
	}
}
