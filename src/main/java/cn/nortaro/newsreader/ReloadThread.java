package cn.nortaro.newsreader;

/**
 * Runs the activity's feed search off the UI thread; the search reports to the activity's handler.
 */
class ReloadThread extends Thread {
	final SearchClickListener owner;

	ReloadThread(SearchClickListener searchclicklistener) {
		super();
		owner = searchclicklistener;
	}

	@Override
	public void run() {
		owner.activity.searchFeeds(true);
	}
}
