/*
 * Calls the player activity's playVideo whenever it is run.
 */
package cn.nortaro.newsreader;

class PlayVideoRunnable implements Runnable {
	final VideoPlayerActivity activity;
	
	PlayVideoRunnable(VideoPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.playVideo();
	}
}
