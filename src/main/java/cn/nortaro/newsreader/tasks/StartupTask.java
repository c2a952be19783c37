/*
 * Tidies the database and prepares resources each time the program starts. doWork runs three
 * independent steps in separate try blocks: reset download and feed tables, create the media
 * folders of active feeds, and initialise the word segmenter dictionary. A failure in one step is
 * logged and does not skip the next. The task always returns TRUE, and its result is ignored.
 */
package cn.nortaro.newsreader.tasks;

import android.content.Context;
import android.os.AsyncTask;

import cn.nortaro.newsreader.AppConfig;
import cn.nortaro.newsreader.dd.dao.impl.DownloadQueueDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.FeedDaoImpl;
import cn.nortaro.newsreader.dd.model.Feed;
import cn.nortaro.newsreader.util.AppUtils;
import cn.nortaro.newsreader.util.WordSegmenter;

import java.io.File;
import java.util.List;

/**
 * Performs any self function cleanup and initialization any time the program is
 * first loaded.
 */
public class StartupTask extends AsyncTask<String, Integer, Boolean> {
	private Context context;

	public StartupTask(Context context) {
		this.context = context;
	}

	/**
	 * Creates media folders for each feed
	 */
	private void createMediaFolders() {
		FeedDaoImpl feedDao = new FeedDaoImpl(context);
		// The literal "true" matches how booleans are stored, the same value
		// Boolean.TRUE.toString() gives elsewhere.
		List<Feed> feeds = feedDao.find(new String[] { "Id" }, "IsActive = ?",
				new String[] { "true" }, null, null, null, null);
		for (int i = 0; i < feeds.size(); i++) {
			File feedFolder = new File(AppConfig.getMediaDirFor(feeds.get(i)
					.getId()));
			if (!feedFolder.exists()) {
				feedFolder.mkdirs();
			}
		}
	}

	protected Boolean doWork(String... params) {
		// reset download queue
		try {
			DownloadQueueDaoImpl dao = new DownloadQueueDaoImpl(context);
			// Any queue row still flagged as downloading and not suspended is reset to not
			// downloading.
			dao.execSql(
					"UPDATE DownloadQueue SET IsDownloading= ? WHERE IsDownloading= ? AND IsSuspended=?",
					new String[] { "false", "true", "false" });
			// Deletes every category that has no active feed. Because it checks active feeds only,
			// the deletion of inactive feeds below leaves its outcome unchanged.
			dao.execSql("DELETE FROM FeedCategory WHERE NOT EXISTS "
					+ "         (SELECT 1             FROM Feed            WHERE Feed.CategoryId = FeedCategory.Id AND Feed.IsActive='true' LIMIT 0,1)",
					null);
			// Feeds marked inactive are removed at every start.
			dao.execSql("DELETE  FROM Feed WHERE IsActive='false'", null);

		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.logError("Reset download queue", e);
		}

		// create media folders
		try {
			createMediaFolders();
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.logError("copyAssets", e);
		}

		// initialize word segmenter
		try {
			// Runs last, after the database cleanup and folder creation. A failure here is logged.
			WordSegmenter.initDictionary(context);
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.logError("WordSegmentation Initialize", e);
		}
		return Boolean.TRUE;
	}

	protected void onResult(Boolean isSuccess) {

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
	}
}
