/*
 * Waits 1.5 seconds, then sets autoHide and posts the fade-out message so the buttons start
 * hiding.
 */
package cn.nortaro.newsreader.photoviewer;

class HideTimerThread extends Thread {

	final PhotoViewActivity activity;

	HideTimerThread(PhotoViewActivity activity) {
		this.activity = activity;
	}

	public void run() {
		try {
			Thread.sleep(1500);
			activity.autoHide = true;
			activity.fadeHandler.sendEmptyMessage(0);
		} catch (Exception ex) {
		}
	}
}
