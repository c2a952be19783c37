/*
 * Removes expired non-favourite articles and their files feed by feed, then compacts the database.
 * For each feed, doWork works out a cutoff from the feed's article lifetime, deletes that feed's
 * thumbnail and HTML files, deletes the matching rows, and starts a LogcatSaveThread that cleans
 * folders. After the loop it empties the download temp folder, rebuilds indexes, records the
 * archive time and reports to the ClearDataCallback. The progress dialog exists only when the task
 * is not silent.
 */
package cn.nortaro.newsreader.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.nortaro.newsreader.AppConfig;
import cn.nortaro.newsreader.R;
import cn.nortaro.newsreader.dd.dao.impl.ArticleDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.FeedDaoImpl;
import cn.nortaro.newsreader.dd.model.Article;
import cn.nortaro.newsreader.dd.model.Feed;
import cn.nortaro.newsreader.util.AppUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * 后台任务，清除过期的文章，防止数据库过大
 * 
 * 
 */
public class ClearOldDataTask extends AsyncTask<String, Integer, Boolean> {
	/** Loading dialog */
	private ProgressDialog progressDialog;

	/** Data context */
	private ArticleDaoImpl articleDao;
	/**
	 * Both DAOs are created in the constructor and shared by every step of doWork.
	 */
	private FeedDaoImpl feedDao;

	/** Calling activity */
	private Context context;

	/** Service event callbacks */
	private ClearDataCallback listener;

	/**
	 * Constructor
	 * 
	 * @param listener
	 *            Service event callbacks
	 */
	public ClearOldDataTask(ClearDataCallback listener, boolean silent) {
		// With silent set, progressDialog stays null; onPreExecute and onResult check for null
		// before using it.
		super();

		this.listener = listener;
		this.context = listener.getContext();
		articleDao = new ArticleDaoImpl(context);
		feedDao = new FeedDaoImpl(context);
		if (!silent) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context
					.getText(R.string.msg_optimizing_data));
		}

	}

	protected Boolean doWork(String... params) {
		try {
			List<Feed> feeds = feedDao.find(null, null, null, null, null, null,
					null);
			// A lifetime of 0 falls back to the default. A lifetime of -1 keeps all of the feed's
			// articles and skips it entirely.
			int archiveDays = AppConfig.DEFAULT_ARTICLE_LIFE_TIME;

			for (int i = 0; i < feeds.size(); i++) {
				int feedId = feeds.get(i).getId();
				archiveDays = feeds.get(i).getArticleLifeTime();
				if (archiveDays == 0) {
					archiveDays = AppConfig.DEFAULT_ARTICLE_LIFE_TIME;
				}
				if (archiveDays == -1) { // don't remove any articles
					continue;
				}

				// The long literal forces 64-bit arithmetic. For example, 30 days is 2,592,000,000
				// ms, which would overflow an int. For 7 days, the cutoff is now minus 604,800,000
				// ms.
				Long time = (new Date()).getTime() - archiveDays
						* 86400000L;
				// Uses the same criteria as the DELETE below and runs before it, so the file paths
				// are read while the rows still exist. Favourites are compared against the string
				// "false".
				List<Article> articles = articleDao.find(
						null,
						"FeedId = ? AND CreatedDate < ? AND IsFavorite = ?",
						new String[] {
								String.valueOf(feeds.get(i).getId()),
								String.valueOf(time),
								Boolean.FALSE.toString() },
						null, null, null, null);

				for (Article article : articles) {
					String imageFile = null;
					// A failure on one article's files is logged, and the loop continues with the
					// next article.
					try {
						imageFile = article.getLocalThumbnailUrl();
						if (imageFile != null && imageFile.trim().length() > 0) {
							new File(imageFile).delete();
						}

						new File(article.getHtmlFileName()).delete();
					} catch (Exception e) {
						e.printStackTrace();
						AppUtils.logError("Clear old data-delete old files", e);
					}
				}

				// remove all non-favorite entries of this feed older than archive settings
				articleDao.execSql(
						"DELETE FROM Article WHERE FeedId = ? AND CreatedDate < ? AND IsFavorite = ?",
						new String[] { String.valueOf(feeds.get(i).getId()),
								String.valueOf(time), Boolean.FALSE.toString() });

				// Each thread is started without being joined. It can still be running during the
				// REINDEX, ANALYZE and VACUUM below, and after onResult.
				LogcatSaveThread saveThread = new LogcatSaveThread(this,
						feedId, archiveDays);
				saveThread.start();
			}

			// A failure while emptying the temp folder is logged and does not stop the database
			// maintenance that follows.
			try {
				File tempDir = new File(AppConfig.DOWNLOAD_TEMP_DIR);
				AppUtils.cleanOldFiles(tempDir, 0);
			} catch (Exception e) {
				e.printStackTrace();
				AppUtils.logError("copyAssets", e);
			}

			// rebuild indexes
			String sql = "REINDEX";
			articleDao.execSql(sql, null);

			sql = "ANALYZE";
			articleDao.execSql(sql, null);

			sql = "VACUUM";
			articleDao.execSql(sql, null);

			// The archive time is recorded only when every earlier step in this try block
			// completed without throwing.
			AppConfig.getSettings()
					.setLastArchiveTime(System.currentTimeMillis());

			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.logError("Clear old data", e);
		}

		// Errors are only logged, so the listener always receives TRUE.
		return Boolean.TRUE;
	}

	protected void onResult(Boolean result) {
		try {
			// An exception from the listener is ignored so that the dialog is still dismissed.
			listener.onFinished(result);
		} catch (Exception e) {
		}

		if (progressDialog != null && progressDialog.isShowing()) {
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
