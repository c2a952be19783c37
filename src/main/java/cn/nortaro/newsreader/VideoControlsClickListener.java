/*
 * Routes the player's pause, play, reset and stop buttons by view id to the activity's video view.
 * The paused flag records a pause made here, so pause only resumes, and stop only acts, during
 * playback or after such a pause.
 */
package cn.nortaro.newsreader;

import android.view.View;

final class VideoControlsClickListener implements View.OnClickListener  {
	private boolean paused;
	final VideoPlayerActivity activity;
	
	VideoControlsClickListener(VideoPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pauseBtn:
			if (activity.videoView.isPlaying()) {
				activity.videoView.pause();
				paused = true;
			} else if (paused) {
				// Resumes only a pause this listener made; a video that was stopped or never
				// started is left to the play button.
				activity.videoView.start();
				paused = false;
			}
			break;
		case R.id.playBtn:
			activity.playVideo();
			break;
		case R.id.resetBtn:
			if (activity.videoView.isPlaying()) {
				activity.videoView.seekTo(0);
			} else {
				// When nothing is playing, reset restarts through playVideo instead of seeking.
				activity.playVideo();
			}
			break;
		case R.id.stopBtn:
			if (activity.videoView.isPlaying() || paused) {
				activity.currentPath = null;
				activity.videoView.stopPlayback();
				paused = false;
			}
			break;
		}		
	}
}
