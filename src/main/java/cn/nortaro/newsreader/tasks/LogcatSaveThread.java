/*
 * Runs the file cleanup for one feed after ClearOldDataTask deletes that feed's old rows. It
 * configures the HTTP cache, cleans the feed's media folder and the shared logs folder using the
 * feed's archive days, then starts a LogWriter. Any exception is logged and the thread ends.
 */
package cn.nortaro.newsreader.tasks;

import cn.nortaro.newsreader.AppConfig;
import cn.nortaro.newsreader.util.AppUtils;
import cn.nortaro.newsreader.util.LogWriter;

import java.io.File;

class LogcatSaveThread extends Thread {
	final ClearOldDataTask task;
	private final int feedId;
	private final int days;
	LogcatSaveThread(ClearOldDataTask clearOldDataTask, int feedId, int archiveDays) {
		this.task = clearOldDataTask;
		this.feedId = feedId;
		this.days = archiveDays;
	}

	@Override
	public void run() {
		try {
			AppUtils.configureHttpCache();

			File folder = new File(AppConfig.getMediaDirFor(feedId));
			
			AppUtils.cleanOldFiles(folder, days); 

			// The logs folder is shared, so every feed's thread cleans it again, each with its own
			// day count.
			folder = new File(AppConfig.LOGS_DIR);
			AppUtils.cleanOldFiles(folder, days);

			LogWriter logWriter = new LogWriter("droidlog", "", "");
			logWriter.startWriting();
		} catch (Exception e) {
			AppUtils.logError("Save logcat", e);
		}
	}
}
