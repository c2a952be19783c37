/*
 * Moves the download data folder to a new location and keeps stored paths pointing at it. The
 * constructor creates a progress dialog, and onPreExecute shows it. doWork copies the tree,
 * empties the old folder, saves the new folder setting and rewrites article paths in the database,
 * then recreates the media folders of active feeds. onResult dismisses the dialog, shows a toast
 * and passes the result to the FolderMoveCallback.
 */
package cn.nortaro.newsreader.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.nortaro.newsreader.AppConfig;
import cn.nortaro.newsreader.AppPreferences;
import cn.nortaro.newsreader.dd.dao.impl.ArticleDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.FeedDaoImpl;
import cn.nortaro.newsreader.dd.model.Feed;
import cn.nortaro.newsreader.util.AppUtils;

import java.io.File;
import java.util.List;

/**
 * 后台任务, 移动基础数据目录到新的目录, 保持所有路径引用正常
 */
public class MoveFolderTask extends AsyncTask<String, Integer, Boolean> {

	private Context context;
	private FolderMoveCallback callback;
	private File sourceDir;
	private File targetDir;
	private ProgressDialog progressDialog;

	/**
	 * Both paths are stored as File objects. The dialog is built from the callback's context, so
	 * that context must be able to show dialogs.
	 */
	public MoveFolderTask(FolderMoveCallback callback, String sourceDir,
			String targetDir) {
		this.callback = callback;
		this.context = callback.getContext();
		this.sourceDir = new File(sourceDir);
		this.targetDir = new File(targetDir);

		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Movig folder data.....");
	}

	/**
	 * Creates media folders for each feed
	 */
	private void createMediaFolders() {
		// Loads only the Id column of active feeds and creates any of their media folders that are
		// missing.
		FeedDaoImpl feedDao = new FeedDaoImpl(context);
		List<Feed> feeds = feedDao.find(new String[] { "Id" }, "IsActive = ?",
				new String[] { Boolean.TRUE.toString() }, null, null, null,
				null);
		for (int i = 0; i < feeds.size(); i++) {
			File feedFolder = new File(AppConfig.getMediaDirFor(feeds.get(i)
					.getId()));
			if (!feedFolder.exists()) {
				feedFolder.mkdirs();
			}
		}
	}

	protected Boolean doWork(String... params) {

		// move folder
		try {
			// Both paths are given a trailing slash so that the SQL replace matches whole folder
			// prefixes. For example, "/sdcard/a" becomes "/sdcard/a/", which turns
			// "/sdcard/a/x.jpg" into "/sdcard/b/x.jpg" and leaves "/sdcard/ab/y.jpg" untouched.
			String oldPath = sourceDir.getPath();
			String newPath = targetDir.getPath();
			if (!oldPath.endsWith("/")) {
				oldPath = oldPath.concat("/");
			}
			if (!newPath.endsWith("/")) {
				newPath = newPath.concat("/");
			}

			AppPreferences settings = new AppPreferences(context);

			// The steps run in order: copy, empty the source, save the setting, rewrite the paths.
			// A failure at any step returns FALSE, and steps already done are not undone.
			AppUtils.copyRecursive(sourceDir, targetDir);

			// remove old folder
			AppUtils.cleanOldFiles(sourceDir, 0);
			
			settings.setDownloadFolder(newPath);

			// update pathes in database
			ArticleDaoImpl articleDao = new ArticleDaoImpl(context);
			// Runs without a WHERE clause, so every article row is updated and every occurrence of
			// the old prefix in both columns is replaced.
			String sql = "update article set LocalThumbnailUrl = replace(LocalThumbnailUrl,?, ?), LocalMediaContentUrl = replace(LocalMediaContentUrl,?, ?)";
			articleDao.execSql(sql, new String[] { oldPath, newPath, oldPath,
					newPath });
		} catch (Exception ex) {
			AppUtils.showToastText(context, AppUtils.errorMessage(ex));
			AppUtils.logError("Change download folder", ex);
			return Boolean.FALSE;
		}

		// create all media folders
		try {
			// A failure here is logged but does not change the TRUE result.
			createMediaFolders();
		} catch (Exception exp) {
			exp.printStackTrace();
			AppUtils.logError("createMediaFolders", exp);
		}

		return Boolean.TRUE;
	}

	protected void onResult(Boolean result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// The Boolean result is unboxed here to choose which toast to show.
		if (result) {
			AppUtils.showToastText(context, "Success");
		} else {
			AppUtils.showToastText(context, "Failed");
		}

		callback.onFinished(result);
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
