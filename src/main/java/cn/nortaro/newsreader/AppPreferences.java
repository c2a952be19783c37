/*
 * Wraps the app's SharedPreferences file with typed getters and setters for sync, dictionary,
 * display, text-to-speech and saved-state settings. The first instance built reads every key name
 * and most defaults from string resources into static fields, so all instances share one set of
 * keys and later instances skip that lookup. Each getter falls back to its static default when its
 * key is unset. Several numeric values are kept as strings and parsed on read, and every setter
 * writes synchronously with commit.
 */
package cn.nortaro.newsreader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

public class AppPreferences {

	// synchronize background
	public static String enableBackgroundSyncKey = null;
	public static String downloadOverWifiOnlyKey = null;
	public static String downloadImageKey = null;
	public static String downloadThreadsKey = null;
	public static String syncIntervalKey = null;

	// translate configuration
	public static String lookupDictionaryKey = null;
	public static String showMdictWindowBesideWordKey = null;

	// display configuration
	public static String landscapeModeKey = null;
	public static String downloadTimeoutKey = null;
	public static String fullScreenReadingModeKey = null;
	public static String articleFontKey = null;
	public static String showAnimationWhenViewArticleKey = null;
	public static String playVideoWithSystemPlayerKey = null;
	public static String downloadFolderKey = null;

	// reading and listening
	public static String ttsLocaleKey = null;
	public static String preferredTtsEngineKey = null;
	public static String ttsSpeechRateKey = null;
	public static String nightReadingModeKey = null;
	public static String addSearchedWordToWordbookKey = null;

	// synchronize background
	public static boolean defaultEnableBackgroundSync = false;
	public static boolean defaultDownloadOverWifiOnly = false;
	public static boolean defaultDownloadImage = false;
	/**
	 * Has no initializer, so it reads 0 until the first constructor call parses the resource
	 * default.
	 */
	public static long defaultDownloadThreads;
	public static long defaultSyncInterval;

	// translate configuration
	public static String defaultLookupDictionary;
	public static boolean defaultShowMdictWindowBesideWord = false;

	// display configuration
	public static boolean defaultLandscapeMode;
	/**
	 * Kept as the raw resource string; getDownloadTimeout parses it to an int only when the key is
	 * unset.
	 */
	public static String defaultDownloadTimeout;
	public static boolean defaultFullScreenReadingMode = false;
	public static String defaultArticleFont;
	public static boolean defaultShowAnimationWhenViewArticle;
	public static boolean defaultPlayVideoWithSystemPlayer;
	public static String defaultDownloadFolder;

	// reading and listening
	public static String defaultTtsLocale;
	/**
	 * Parsed with Float.parseFloat, then turned back into a string as the fallback for
	 * getTtsSpeechRate, because the rate itself is stored as a string.
	 */
	public static float defaultTtsSpeechRate;
	public static boolean defaultNightReadingMode = false;
	public static boolean defaultAddSearchedWordToWordbook;

	// keep status
	public static String lastLoadTimeKey = null;
	public static String lastReadFeedIdKey = null;
	public static String lastArchiveTimeKey = null;
	public static String articleTitleFontSizeKey = null;
	public static String articleFontSizeKey = null;
	public static String upgradeTaskDoneKey = null;
	public static String appVersionKey = null;

	// hide configuration
	public static long defaultLastLoadTime = 0;
	/**
	 * A string like the stored value; getLastReadFeedId hands it to Integer.parseInt when the key
	 * is unset, so it must be an integer literal.
	 */
	public static String defaultLastReadFeedId;
	public static long defaultLastArchiveTime = 0;
	/**
	 * The font size defaults are strings because both font sizes are stored as strings and parsed
	 * by their getters.
	 */
	public static String defaultArticleTitleFontSize;
	public static String defaultArticleFontSize;
	public static boolean defaultUpgradeTaskDone = false;
	public static long defaultAppVersion = 0;

	/**
	 * Doubles as the load-once flag: while it is null the constructor fills all static keys and
	 * defaults, and once set, new instances reuse them.
	 */
	public static String preferenceName = null;
	/**
	 * Per-instance handle to the file; all reads, writes and listener registrations go through it.
	 */
	SharedPreferences sharedPreferences = null;

	/**
	 * Any Context works. Resources come from it, and the preferences are opened through its
	 * application context, so every instance reads and writes the same file named by
	 * preferenceName.
	 */
	public AppPreferences(Context context) {
		Resources resources = context.getResources();
		if (preferenceName == null) {
			preferenceName = resources.getString(R.string.preference_name);
			// Switch to enable/disable background sync
			enableBackgroundSyncKey = resources.getString(R.string.pref_enable_background_sync);
			// Whether only download feeds through wifi connection
			downloadOverWifiOnlyKey = resources.getString(R.string.pref_download_over_wifi_only);
			// Whether download images when sync feeds
			downloadImageKey = resources.getString(R.string.pref_download_image);
			// Download thread count
			downloadThreadsKey = resources.getString(R.string.pref_download_threads);
			// Sync interval
			syncIntervalKey = resources.getString(R.string.pref_sync_interval);
			// Dictionary to use in word lookup
			lookupDictionaryKey = resources.getString(R.string.pref_lookup_dictionary);
			// Whether to show the Mdict window beside the word
			showMdictWindowBesideWordKey = resources.getString(R.string.pref_show_mdict_window_beside_word);
			// Whether show in landscape mode or portrait mode
			landscapeModeKey = resources.getString(R.string.pref_landscape_mode);
			// Download timeout
			downloadTimeoutKey = resources.getString(R.string.pref_download_timeout);
			// Whether using full screen mode to view articles
			fullScreenReadingModeKey = resources.getString(R.string.pref_full_screen_reading_mode);
			// The font used to show articles
			articleFontKey = resources.getString(R.string.pref_article_font);
			// Whether show animation when view feed
			showAnimationWhenViewArticleKey = resources
					.getString(R.string.pref_show_animation_when_view_article);
			// Article title font size
			articleTitleFontSizeKey = resources.getString(R.string.pref_article_title_font_size);
			// Article font size
			articleFontSizeKey = resources.getString(R.string.pref_article_font_size);
			// Play video attachment with system player
			playVideoWithSystemPlayerKey = resources
					.getString(R.string.pref_play_video_with_system_player);
			// Download folder
			downloadFolderKey = resources.getString(R.string.pref_download_folder);
			// The language and country that will be used to spell a word
			ttsLocaleKey = resources.getString(R.string.pref_tts_locale);
			// Preferred text-to-speech engine
			preferredTtsEngineKey = resources.getString(R.string.pref_preferred_tts_engine);
			// Text-to-speech speech rate
			ttsSpeechRateKey = resources.getString(R.string.pref_tts_speech_rate);
			// Whether to view articles in day mode or night mode
			nightReadingModeKey = resources.getString(R.string.pref_night_reading_mode);
			// Whether to add searched word automatically to wordbook
			addSearchedWordToWordbookKey = resources
					.getString(R.string.pref_add_searched_word_to_wordbook);

			// Boolean.parseBoolean yields true only for "true" in any letter case and false for
			// anything else, so a malformed resource value becomes false without an error.
			defaultEnableBackgroundSync = Boolean.parseBoolean(resources.getString(R.string.pref_default_enable_background_sync));
			defaultDownloadOverWifiOnly = Boolean.parseBoolean(resources.getString(R.string.pref_default_download_over_wifi_only));
			defaultDownloadImage = Boolean.parseBoolean(resources.getString(R.string.pref_default_download_image));
			defaultSyncInterval = Long.parseLong(resources.getString(R.string.pref_default_download_threads));
			defaultSyncInterval = Long.parseLong(resources.getString(R.string.pref_default_sync_interval));
			defaultLookupDictionary = resources.getString(R.string.pref_default_lookup_dictionary);
			defaultShowMdictWindowBesideWord = Boolean.parseBoolean(resources.getString(R.string.pref_default_show_mdict_window_beside_word));
			defaultLandscapeMode = Boolean.parseBoolean(resources.getString(R.string.pref_default_landscape_mode));
			defaultDownloadTimeout = resources.getString(R.string.pref_default_download_timeout);
			defaultDownloadThreads = Long.parseLong(resources.getString(R.string.pref_default_download_threads));
			defaultArticleFont = resources.getString(R.string.pref_default_article_font);
			defaultShowAnimationWhenViewArticle = Boolean.parseBoolean(resources.getString(R.string.pref_default_show_animation_when_view_article));
			defaultFullScreenReadingMode = Boolean.parseBoolean(resources.getString(R.string.pref_default_full_screen_reading_mode));
			defaultArticleTitleFontSize = resources.getString(R.string.pref_default_article_title_font_size);
			defaultArticleFontSize = resources.getString(R.string.pref_default_article_font_size);
			defaultPlayVideoWithSystemPlayer = Boolean.parseBoolean(resources.getString(R.string.pref_default_play_video_with_system_player));
			// The download folder default comes from AppConfig.DOWNLOAD_DIR, not from a resource.
			defaultDownloadFolder = AppConfig.DOWNLOAD_DIR;
			defaultTtsLocale = resources.getString(R.string.pref_default_tts_locale);
			// Float.parseFloat here and Long.parseLong below throw NumberFormatException on a
			// malformed resource, which fails the constructor.
			defaultTtsSpeechRate = Float.parseFloat(resources.getString(R.string.pref_default_tts_speech_rate));
			defaultNightReadingMode = Boolean.parseBoolean(resources.getString(R.string.pref_default_night_reading_mode));
			defaultAddSearchedWordToWordbook = Boolean.parseBoolean(resources.getString(R.string.pref_default_add_searched_word_to_wordbook));

			// Saved-state keys; the two article font size keys belong with them but are loaded
			// above with the display keys.
			lastLoadTimeKey = resources.getString(R.string.pref_last_load_time);
			lastReadFeedIdKey = resources.getString(R.string.pref_last_readed_feed_id);
			lastArchiveTimeKey = resources.getString(R.string.pref_last_archive_time);
			upgradeTaskDoneKey = resources.getString(R.string.pref_is_upgrade_task_done);
			appVersionKey = resources.getString(R.string.pref_app_version);

			defaultLastLoadTime = Long.parseLong(resources.getString(R.string.pref_default_last_load_time));
			defaultLastReadFeedId = resources.getString(R.string.pref_default_last_read_feed_id);
			defaultLastArchiveTime = Long.parseLong(resources.getString(R.string.pref_default_last_archive_time));
			defaultUpgradeTaskDone = Boolean.parseBoolean(resources.getString(R.string.pref_default_is_upgrade_task_done));
			defaultAppVersion = Long.parseLong(resources.getString(R.string.pref_default_app_version));
		}

		// Runs on every construction, not just the first; MODE_PRIVATE limits the file to this
		// app.
		sharedPreferences = context.getApplicationContext().getSharedPreferences(preferenceName,
				android.content.Context.MODE_PRIVATE);
	}

	public void setLastReadFeedId(int lastReadFeedId) {
		sharedPreferences.edit()
				.putString(AppPreferences.lastReadFeedIdKey, String.valueOf(lastReadFeedId))
				.commit();
	}

	/**
	 * commit writes to disk synchronously on the calling thread, and its boolean result is
	 * discarded; every setter here does the same.
	 */
	public void setLastLoadTime(long lastLoadTime) {
		sharedPreferences.edit().putLong(AppPreferences.lastLoadTimeKey, lastLoadTime).commit();
	}

	/**
	 * Register an OnSharedPreferenceChangeListener for changed preference
	 *
	 * @param listener The listener, {@link SharedPreferences.OnSharedPreferenceChangeListener}.
	 * @see {@link SharedPreferences#registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener)}
	 */
	public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		// SharedPreferences keeps no strong reference to the listener, so the caller must hold one
		// for callbacks to keep arriving; changes made through any setter of any instance are
		// reported.
		sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * Overrides the AppConfig.DOWNLOAD_DIR default returned by getDownloadFolder; the path is
	 * stored as given.
	 */
	public void setDownloadFolder(String downloadFolder) {
		sharedPreferences.edit()
				.putString(AppPreferences.downloadFolderKey, downloadFolder)
				.commit();
	}

	public void setEnableBackgroundSync(boolean enableBackgroundSync) {
		sharedPreferences.edit()
				.putBoolean(AppPreferences.enableBackgroundSyncKey, enableBackgroundSync)
				.commit();
	}

	/**
	 * Boolean getters read values written with putBoolean; getBoolean throws ClassCastException if
	 * the key holds another type.
	 */
	public boolean isLandscapeMode() {
		return sharedPreferences.getBoolean(AppPreferences.landscapeModeKey, defaultLandscapeMode);
	}

	/**
	 * Stored as a string, for example 18 becomes "18", so getArticleTitleFontSize must parse it;
	 * setArticleFontSize works the same way.
	 */
	public void setArticleTitleFontSize(int articleTitleFontSize) {
		sharedPreferences.edit()
				.putString(AppPreferences.articleTitleFontSizeKey, String.valueOf(articleTitleFontSize))
				.commit();
	}

	/**
	 * Stored as a long; while it is unset, getLastArchiveTime returns the resource default.
	 */
	public void setLastArchiveTime(long lastArchiveTime) {
		sharedPreferences.edit()
				.putLong(AppPreferences.lastArchiveTimeKey, lastArchiveTime)
				.commit();
	}

	/**
	 * Unregister an OnSharedPreferenceChangeListener for changed preference.
	 *
	 * @param listener The listener, {@link SharedPreferences.OnSharedPreferenceChangeListener}.
	 * @see {@link SharedPreferences#unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener)}
	 */
	public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		// Pass the same instance that was registered; a listener that was never registered is
		// ignored.
		sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
	}

	public void setNightReadingMode(boolean nightReadingMode) {
		sharedPreferences.edit()
				.putBoolean(AppPreferences.nightReadingModeKey, nightReadingMode)
				.commit();
	}

	public boolean isBackgroundSyncEnabled() {
		return sharedPreferences.getBoolean(AppPreferences.enableBackgroundSyncKey,
				defaultEnableBackgroundSync);
	}

	public void setArticleFontSize(int articleFontSize) {
		sharedPreferences.edit()
				.putString(AppPreferences.articleFontSizeKey, String.valueOf(articleFontSize))
				.commit();
	}

	/**
	 * Read back by getAppVersion, which returns defaultAppVersion until this is called.
	 */
	public void setAppVersion(long appVersion) {
		sharedPreferences.edit().putLong(AppPreferences.appVersionKey, appVersion).commit();
	}

	/**
	 * Read back by isUpgradeTaskDone, which returns defaultUpgradeTaskDone until this is called.
	 */
	public void setUpgradeTaskDone(boolean upgradeTaskDone) {
		sharedPreferences.edit().putBoolean(AppPreferences.upgradeTaskDoneKey, upgradeTaskDone).commit();
	}

	public boolean isDownloadOverWifiOnly() {
		return sharedPreferences.getBoolean(AppPreferences.downloadOverWifiOnlyKey,
				defaultDownloadOverWifiOnly);
	}

	public boolean isDownloadImage() {
		return sharedPreferences.getBoolean(AppPreferences.downloadImageKey,
				defaultDownloadImage);
	}

	/**
	 * The value is stored as a string and parsed to a long. If the key is unset, the default is
	 * formatted and parsed back. Any failure, such as "abc" or a non-string value, leaves the
	 * default in place.
	 */
	public long getSyncInterval() {
		long syncInterval = defaultSyncInterval;
		try {
			syncInterval = Long.parseLong(sharedPreferences.getString(AppPreferences.syncIntervalKey,
					String.valueOf(defaultSyncInterval)));
		} catch (Exception e) {
			// ignore exception and return default sync interval
		}
		return syncInterval;
	}

	public boolean isFullScreenReadingMode() {
		return sharedPreferences.getBoolean(AppPreferences.fullScreenReadingModeKey,
				defaultFullScreenReadingMode);
	}

	public String getArticleFont() {
		return sharedPreferences.getString(AppPreferences.articleFontKey, defaultArticleFont);
	}

	public Boolean isShowAnimationWhenViewArticle() {
		return sharedPreferences.getBoolean(AppPreferences.showAnimationWhenViewArticleKey,
				defaultShowAnimationWhenViewArticle);
	}

	public String getLookupDictionary() {
		return sharedPreferences.getString(AppPreferences.lookupDictionaryKey, defaultLookupDictionary);
	}

	public boolean isShowMdictWindowBesideWord() {
		return sharedPreferences.getBoolean(AppPreferences.showMdictWindowBesideWordKey,
				defaultShowMdictWindowBesideWord);
	}

	/**
	 * Unlike getSyncInterval there is no catch: a stored value that is not an int makes
	 * Integer.parseInt throw NumberFormatException to the caller.
	 */
	public int getDownloadTimeout() {
		return Integer.parseInt(sharedPreferences.getString(AppPreferences.downloadTimeoutKey,
				String.valueOf(defaultDownloadTimeout)));
	}

	/**
	 * Same fallback as getSyncInterval: a stored "4" returns 4, while "four" or an unset key
	 * returns defaultDownloadThreads.
	 */
	public long getDownloadThreads() {
		long downloadThreads = defaultDownloadThreads;
		try {
			downloadThreads = Long.parseLong(sharedPreferences.getString(AppPreferences
							.downloadThreadsKey,
					String.valueOf(defaultDownloadThreads)));
		} catch (Exception e) {
			// ignore exception and return default download threads
		}
		return downloadThreads;
	}

	public long getLastLoadTime() {
		return sharedPreferences.getLong(AppPreferences.lastLoadTimeKey, defaultLastLoadTime);
	}

	/**
	 * Parses the string written by setLastReadFeedId, so "42" gives 42; if the key is unset it
	 * parses defaultLastReadFeedId, and a non-integer throws NumberFormatException.
	 */
	public int getLastReadFeedId() {
		return Integer.parseInt(sharedPreferences.getString(AppPreferences.lastReadFeedIdKey,
				defaultLastReadFeedId));
	}

	public long getLastArchiveTime() {
		return sharedPreferences.getLong(AppPreferences.lastArchiveTimeKey, defaultLastArchiveTime);
	}

	/**
	 * The string default only passes through String.valueOf; a non-integer stored value throws
	 * NumberFormatException.
	 */
	public int getArticleTitleFontSize() {
		return Integer.parseInt(sharedPreferences.getString(AppPreferences.articleTitleFontSizeKey,
				String.valueOf(AppPreferences.defaultArticleTitleFontSize)));
	}

	public int getArticleFontSize() {
		return Integer.parseInt(sharedPreferences.getString(AppPreferences.articleFontSizeKey,
				String.valueOf(AppPreferences.defaultArticleFontSize)));
	}

	public boolean isPlayVideoWithSystemPlayer() {
		return sharedPreferences.getBoolean(AppPreferences.playVideoWithSystemPlayerKey,
				defaultPlayVideoWithSystemPlayer);
	}

	public String getDownloadFolder() {
		// Falls back to AppConfig.DOWNLOAD_DIR, which the constructor copied into
		// defaultDownloadFolder.
		return sharedPreferences.getString(downloadFolderKey, defaultDownloadFolder);
	}

	/**
	 * @return the TTS locale string
	 */
	public String getTtsLocale() {
		return sharedPreferences.getString(AppPreferences.ttsLocaleKey, defaultTtsLocale);
	}

	/**
	 * @return the preferred text-to-speech engine
	 */
	public String getPreferredTtsEngine() {
		return sharedPreferences.getString(AppPreferences.preferredTtsEngineKey, "");
	}

	/**
	 * The rate is kept as a string, so "1.5" gives 1.5f; if the key is unset the float default is
	 * formatted and parsed back, and a malformed stored value throws NumberFormatException.
	 */
	public float getTtsSpeechRate() {
		return Float.parseFloat(sharedPreferences.getString(AppPreferences.ttsSpeechRateKey,
				String.valueOf(defaultTtsSpeechRate)));
	}

	public boolean isNightReadingMode() {
		return sharedPreferences.getBoolean(AppPreferences.nightReadingModeKey,
				defaultNightReadingMode);
	}

	public boolean isAddSearchedWordToWordbook() {
		return sharedPreferences.getBoolean(AppPreferences.addSearchedWordToWordbookKey,
				defaultAddSearchedWordToWordbook);
	}

	public boolean isUpgradeTaskDone() {
		return sharedPreferences.getBoolean(AppPreferences.upgradeTaskDoneKey,
				defaultUpgradeTaskDone);
	}

	/**
	 * Long written by setAppVersion; defaultAppVersion applies until then.
	 */
	public long getAppVersion() {
		return sharedPreferences.getLong(AppPreferences.appVersionKey, defaultAppVersion);
	}
}
