package cn.nortaro.newsreader;

/**
 * Restarts playback through the activity.
 */
class VideoUpdateRunnable implements Runnable {
	final VideoPlayerActivity activity;
	
	VideoUpdateRunnable(VideoPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.playVideo();
	}
}
