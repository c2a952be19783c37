/*
 * Erases stored reading data in the background, either completely or only the articles.
 * onPreExecute shows a progress dialog. doInBackground runs doWork, which issues SQL deletes and
 * then empties media folders. onPostExecute passes the result to the ContextProvider and dismisses
 * the dialog. The keepFeeds flag chosen at construction decides which tables, counters and folders
 * are cleared.
 */
package cn.nortaro.newsreader.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.nortaro.newsreader.AppConfig;
import cn.nortaro.newsreader.dd.dao.impl.DownloadQueueDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.FeedDaoImpl;
import cn.nortaro.newsreader.dd.model.Feed;
import cn.nortaro.newsreader.fragments.ContextProvider;
import cn.nortaro.newsreader.util.AppUtils;

import java.io.File;
import java.util.List;

/**
 * 删除当前所有数据
 * 
 */
public class ClearAllDataTask extends AsyncTask<String, Integer, Boolean> {

	private Context context;
	private boolean keepFeeds;
	private ContextProvider contextProvider;
	/**
	 * The dialog is created in the constructor from the provider's context, so the task must be
	 * built with a context that can show dialogs.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Constructor
	 * 
	 * @param listener
	 *            Service event callbacks
	 * @param keepFeeds
	 */
	public ClearAllDataTask(ContextProvider listener, boolean keepFeeds) {
		super();

		context = listener.getContext();
		contextProvider = listener;
		this.keepFeeds = keepFeeds;

		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Clearing Data.....");
	}

	/**
	 * Without keepFeeds, the whole media root is emptied in one call. With keepFeeds, only the
	 * folder of each feed still in the database is emptied.
	 */
	private void clearMediaFolders() {
		if (!keepFeeds) {
			// empty
			AppUtils.cleanOldFiles(new File(AppConfig.getMediaRoot()), 0);
		} else {
			FeedDaoImpl feedDao = new FeedDaoImpl(context);
			List<Feed> feeds = feedDao.find();
			for (int i = 0; i < feeds.size(); i++) {
				File feedFolder = new File(AppConfig.getMediaDirFor(feeds.get(
						i).getId()));
				AppUtils.cleanOldFiles(feedFolder, 0);
			}
		}
	}

	protected Boolean doWork(String... params) {
		// remove all data
		try {
			// This DAO serves only as an SQL executor; the statements below touch several tables.
			DownloadQueueDaoImpl dao = new DownloadQueueDaoImpl(context);

			// remove feed and relative
			String delSql = "DELETE FROM Article";
			dao.execSql(delSql, null);

			// Feed rows survive this step, but both of their timestamps are reset to 0 once the
			// articles are deleted.
			delSql = "UPDATE Feed SET LastFeedPublishDate=0, LastUpdate=0";
			dao.execSql(delSql, null);

			// The full wipe clears link rows, categories, feeds and both download queue tables.
			// Deleting all rows of sqlite_sequence then resets every autoincrement counter, so new
			// ids start from 1 again.
			if (!keepFeeds) {
				delSql = "DELETE FROM FeedAndDigesters";
				dao.execSql(delSql, null);

				delSql = "DELETE FROM FeedCategory";
				dao.execSql(delSql, null);

				delSql = "DELETE FROM Feed";
				dao.execSql(delSql, null);

				delSql = "DELETE FROM DownloadQueue";
				dao.execSql(delSql, null);

				delSql = "DELETE FROM DownloadQueueThread";
				dao.execSql(delSql, null);

				delSql = "DELETE FROM sqlite_sequence";
				dao.execSql(delSql, null);
			} else {
				// In keep mode only the Article counter is reset, so the feed ids that media
				// folders depend on stay valid.
				delSql = "DELETE FROM sqlite_sequence WHERE name = 'Article'";
				dao.execSql(delSql, null);
			}

		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.logError("Clear All Data", e);
		}

		// empty folders
		try {
			clearMediaFolders();
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.logError("empty media folder", e);
		}

		return Boolean.TRUE;
	}

	protected void onResult(Boolean result) {
		try {
			// Reports the result and whether feeds were removed. A failure in the callback is
			// ignored so that the dialog is still dismissed.
			contextProvider.setLoadingState(result, !keepFeeds);
		} catch (Exception e) {
		}

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 调用doWork, 后台执行
	 */
	@Override
	protected Boolean doInBackground(String... params) {
		return doWork(params);
	}

	/**
	 * 处理结果，前台执行
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		onResult(result);
	}

	/**
	 * 执行前，前台执行
	 */
	@Override
	protected void onPreExecute() {
		if (progressDialog != null) {
			progressDialog.show();
		}
	}
}
