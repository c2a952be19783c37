/*
 * Holds the app's fixed storage layout and a few adjustable defaults as statics, together with the
 * shared AppPreferences. Every directory constant hangs off ROOT_DIR, which is computed once, when
 * the class loads, from the external storage root. The download and media paths are instead
 * derived from the settings on each call. setSettings must therefore run before
 * getDownloadDirWithSlash, getMediaRoot or getMediaDirFor, since those dereference settings.
 */
package cn.nortaro.newsreader;

import android.os.Environment;

public class AppConfig {
	private static AppPreferences settings;
	public static final String ROOT_DIR = Environment.getExternalStorageDirectory() + "/nortaro/news_reader";
	public static final String ROOT_DIR_SLASH = ROOT_DIR + "/";
	public static final String DATA_DIR = ROOT_DIR + "/data/";
	public static final String DATA_DB_PATH = DATA_DIR + "data.db";
	public static final String FONTS_DIR = ROOT_DIR + "/fonts/";
	public static final String DOWNLOAD_DIR = ROOT_DIR + "/download/";
	public static final String IMAGES_DIR = ROOT_DIR + "/images/";
	public static final String TEMP_DIR = ROOT_DIR + "/temp/";
	public static final String DOWNLOAD_TEMP_DIR = TEMP_DIR + "download/";
	public static final String BACKUP_DIR = ROOT_DIR + "/backup/";
	public static final String ARCHIVE_DIR = ROOT_DIR + "/archive/";
	public static final String LOGS_DIR = ROOT_DIR + "/logs/";
	public static final String DICTS_DIR = ROOT_DIR + "/dicts/";
	public static final String TEMPLATE_DIR = ROOT_DIR + "/template/";
	public static final String USER_TEMPLATE_DIR = ROOT_DIR + "/user_template/";
	/**
	 * A format pattern whose %s is filled by String.format to name one log file under LOGS_DIR.
	 */
	public static final String LOG_FILE_PATTERN = LOGS_DIR + "log_%s.txt";	
	public static int DOWNLOAD_TIMEOUT = 10000;
	public static int DEFAULT_DOWNLOAD_LIMIT = 10;
	public static int DEFAULT_ARTICLE_LIFE_TIME = 2;
	public static int STATUS_BAR_OFFSET = 0;
	
	public static AppPreferences getSettings() {
		return settings;
	}
	
	/**
	 * Builds the per-id media folder under the download folder; with download folder "/sdcard/dl"
	 * and id 7 the result is "/sdcard/dl/medias/7/".
	 */
	public static final String getMediaDirFor(int id) {
		return getMediaRoot() + String.valueOf(id) + "/";
	}
	
	public static void setSettings(AppPreferences settings) {
		AppConfig.settings = settings;
	}
	
	/**
	 * Adds a slash only when the configured folder lacks one, so both "/sdcard/dl" and
	 * "/sdcard/dl/" give "/sdcard/dl/" and callers can append names directly.
	 */
	public static final String getDownloadDirWithSlash() {
		return settings.getDownloadFolder() + (settings.getDownloadFolder().endsWith("/")?"":"/");
	}
	
	public static final String getMediaRoot() {
		return getDownloadDirWithSlash() + "medias/";
	} 
}
