package cn.nortaro.newsreader;

/**
 * Reports a finished reload to the listener's activity.
 */
class ReloadThread extends Thread {
	final SearchClickListener owner;

	ReloadThread(SearchClickListener searchclicklistener) {
		super();
		owner = searchclicklistener;
	}

	@Override
	public void run() {
		owner.activity.onFinished(true);
	}
}
