package cn.nortaro.newsreader.dialog;

/**
 * Callbacks the main screen's fragments use to hand a picked feed or article, or a finished menu
 * job, back to the activity.
 */
public interface ResultListener {
	public void showFeed(int feedId);

	public void onBackupOrRestoreFinished(boolean success);

	public void openArticle(int articleId);

	public void onDataCleared(boolean feedsCleared);

	public void closeMenu();

	public void quit();
}
