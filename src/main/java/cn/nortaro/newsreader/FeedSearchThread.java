package cn.nortaro.newsreader;

/**
 * Runs the activity's feed search off the UI thread; the search reports to the activity's handler.
 */
class FeedSearchThread extends Thread {
	final SearchClickListener owner;

	FeedSearchThread(SearchClickListener listener) {
		super();
		owner = listener;
	}

	@Override
	public void run() {
		// Reaches the activity through the listener that started this thread.
		owner.activity.searchFeeds(true);
	}
}
