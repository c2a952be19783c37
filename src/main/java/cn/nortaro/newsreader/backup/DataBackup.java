/*
 * Backs up the app's five tables as JSON text files in the backup directory and restores them from
 * those files. exportAll asks each DAO for its rows as a JSONArray and writes the array's text to
 * a file named by the given prefix plus a table suffix. importAll reads the same names back
 * through readFile, parses each text into a JSONArray, turns it into rows with the matching DAO
 * and batch-inserts them. Both walk the tables in one fixed order, and both log an exception
 * before throwing it on to the caller.
 */
package cn.nortaro.newsreader.backup;

import android.content.Context;

import cn.nortaro.mentity.util.DaoActionResult;
import cn.nortaro.newsreader.AppConfig;
import cn.nortaro.newsreader.dd.dao.impl.ArticleDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.FeedAndDigestersDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.FeedCategoryDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.FeedDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.WebPageDigesterDaoImpl;
import cn.nortaro.newsreader.util.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONArray;

public class DataBackup {

	/**
	 * Returns the file's text with line breaks dropped, since each line is appended bare. Returns
	 * null, not an empty buffer, when the file does not exist; importAll takes that null to mean
	 * "skip this table".
	 */
	public static StringBuffer readFile(String fileName) throws IOException {
		StringBuffer buffer = new StringBuffer();

		// The name is appended to BACKUP_DIR as plain text, so BACKUP_DIR must end with a path
		// separator for the file to land inside that directory.
		File file = new File(AppConfig.BACKUP_DIR.concat(fileName));
		if (file.exists()) {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
			} finally {
				// Closing in finally releases the file even when readLine throws.
				reader.close();
			}

			return buffer;
		}

		return null;
	}

	/**
	 * Writes one JSON file per table named fileName plus a table suffix, e.g. "UserExp_Feed.json".
	 * The first exception stops the remaining tables, leaving earlier files written and later ones
	 * untouched; it is logged and thrown on, as is a file that could not be written.
	 */
	public static void exportAll(Context context, String fileName) throws IOException {
		JSONArray array;
		// Each write result is folded in with &=, which evaluates both sides, so a failed write
		// does not stop the later tables. For example, results true, false, true, true, true leave
		// written false, and the IOException below is thrown only after all five files were
		// attempted.
		boolean written = true;
		try {
			FeedCategoryDaoImpl feedCategoryDao = new FeedCategoryDaoImpl(context);
			array = feedCategoryDao.getJsonArray();
			written &= AppUtils.writeTextFile(AppConfig.BACKUP_DIR.concat(fileName + "_FeedCategory.json"), array.toString());

			FeedDaoImpl feedDao = new FeedDaoImpl(context);
			array = feedDao.getJsonArray();
			written &= AppUtils.writeTextFile(AppConfig.BACKUP_DIR.concat(fileName + "_Feed.json"), array.toString());

			ArticleDaoImpl articleDao = new ArticleDaoImpl(context);
			array = articleDao.getJsonArray();
			written &= AppUtils.writeTextFile(AppConfig.BACKUP_DIR.concat(fileName + "_Article.json"), array.toString());

			WebPageDigesterDaoImpl webPageDigesterDao = new WebPageDigesterDaoImpl(context);
			array = webPageDigesterDao.getJsonArray();
			written &= AppUtils.writeTextFile(AppConfig.BACKUP_DIR.concat(fileName + "_WebPageDigester.json"), array.toString());

			FeedAndDigestersDaoImpl feedAndDigestersDao = new FeedAndDigestersDaoImpl(context);
			array = feedAndDigestersDao.getJsonArray();
			written &= AppUtils.writeTextFile(AppConfig.BACKUP_DIR.concat(fileName + "_FeedAndDigesters.json"), array.toString());
			if (!written) {
				throw new IOException("Backup files not written");
			}
		} catch (Exception e) {
			// Logging here keeps a record of the failure, since the caller only gets the
			// exception.
			AppUtils.logError("Export data", e);
			throw e;
		}
	}

	/**
	 * Reads the files exportAll writes, in the same order: categories and feeds before the
	 * articles and link tables that may refer to them. A missing file skips only that table; a file
	 * that can't be read or parsed stops the rest, and the error is logged and thrown on.
	 */
	public static void importAll(Context context, String fileName) throws Exception {
		try {
			StringBuffer buffer;

			buffer = readFile(fileName + "_FeedCategory.json");
			if (buffer != null) {
				FeedCategoryDaoImpl feedCategoryDao = new FeedCategoryDaoImpl(context);
				// A batch insert that fails returns a result and does not throw.
				DaoActionResult result = feedCategoryDao.insertBatch(feedCategoryDao.fromJsonArray(new JSONArray(buffer.toString())), true, true);
				// That failure is only shown as a toast, and the later tables still import.
				// importAll therefore returns normally even though this table was not restored.
				if (!result.isSuccess()) {
					AppUtils.showToastText(context, result.getErrorMessage());
				}
			}

			buffer = readFile(fileName + "_Feed.json");
			if (buffer != null) {
				FeedDaoImpl feedDao = new FeedDaoImpl(context);
				DaoActionResult result = feedDao.insertBatch(feedDao.fromJsonArray(new JSONArray(buffer.toString())), true, true);
				if (!result.isSuccess()) {
					AppUtils.showToastText(context, result.getErrorMessage());
				}
			}

			buffer = readFile(fileName + "_Article.json");
			if (buffer != null) {
				ArticleDaoImpl articleDao = new ArticleDaoImpl(context);
				DaoActionResult result = articleDao.insertBatch(articleDao.fromJsonArray(new JSONArray(buffer.toString())), true, true);
				if (!result.isSuccess()) {
					AppUtils.showToastText(context, result.getErrorMessage());
				}
			}

			buffer = readFile(fileName + "_WebPageDigester.json");
			if (buffer != null) {
				WebPageDigesterDaoImpl webPageDigesterDao = new WebPageDigesterDaoImpl(context);
				DaoActionResult result = webPageDigesterDao.insertBatch(webPageDigesterDao.fromJsonArray(new JSONArray(buffer.toString())), true, true);
				if (!result.isSuccess()) {
					AppUtils.showToastText(context, result.getErrorMessage());
				}

			}

			buffer = readFile(fileName + "_FeedAndDigesters.json");
			if (buffer != null) {
				FeedAndDigestersDaoImpl feedAndDigestersDao = new FeedAndDigestersDaoImpl(context);
				DaoActionResult result = feedAndDigestersDao.insertBatch(feedAndDigestersDao.fromJsonArray(new JSONArray(buffer.toString())), true, true);
				if (!result.isSuccess()) {
					AppUtils.showToastText(context, result.getErrorMessage());
				}

			}
		} catch (Exception e) {
			AppUtils.logError("Restore data", e);
			throw e;
		}

	}
}
