/*
 * Runs the app's background data jobs under Robolectric against a fresh database and file tree:
 * upgrade, startup, backup export and import, clearing, archiving, moving the download folder and
 * a database version upgrade. The test class itself is the callback and context provider handed to
 * the tasks. It records what they report in finished and loadingState, and the tests assert on
 * those. setUp wipes the database and files before each test. The feed and article helpers insert
 * rows, and run executes a task to completion before any assertion.
 */
package cn.nortaro.newsreader.tasks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;

import cn.nortaro.newsreader.AppConfig;
import cn.nortaro.newsreader.AppPreferences;
import cn.nortaro.newsreader.R;
import cn.nortaro.newsreader.backup.ExportTask;
import cn.nortaro.newsreader.backup.ImportTask;
import cn.nortaro.newsreader.backup.TaskCallback;
import cn.nortaro.newsreader.dd.dao.impl.ArticleDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.DownloadQueueDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.FeedAndDigestersDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.FeedCategoryDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.FeedDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.WebPageDigesterDaoImpl;
import cn.nortaro.newsreader.dd.database.NewsDatabaseHelper;
import cn.nortaro.newsreader.dd.model.Article;
import cn.nortaro.newsreader.dd.model.DownloadQueue;
import cn.nortaro.newsreader.dd.model.Feed;
import cn.nortaro.newsreader.dd.model.FeedCategory;
import cn.nortaro.newsreader.dd.model.WebPageDigester;
import cn.nortaro.newsreader.digest.PageFetcher;
import cn.nortaro.newsreader.fragments.ContextProvider;
import cn.nortaro.newsreader.util.AppUtils;
import cn.nortaro.newsreader.util.WordSegmenter;

import java.io.File;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The data tasks run as the app runs them, on rows and files made here. */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest implements ClearDataCallback, FolderMoveCallback, TaskCallback, ContextProvider {
	/**
	 * One day in milliseconds (24 × 60 × 60 × 1000); article ages and file times are given in days
	 * and scaled by this.
	 */
	private static final long DAY = 86400000L;
	private Activity activity;
	/**
	 * Boxed so it stays null until a task reports; asserting on it while still null throws a
	 * NullPointerException when it is unboxed, instead of passing.
	 */
	private Boolean finished;
	/**
	 * Holds the two setLoadingState arguments in call order, success first, so assertArrayEquals
	 * can compare against { success, allDataCleared }.
	 */
	private boolean[] loadingState;

	public Context getContext() { return activity; }
	public void onFinished(boolean isSuccess) { finished = isSuccess; }
	public void setLoadingState(boolean success, boolean allDataCleared) { loadingState = new boolean[] { success, allDataCleared }; }

	@Before
	public void setUp() {
		// A fully set-up activity, so it can serve as the Context for DAOs and tasks and can show
		// toasts.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The settings are installed before any test reads them through AppConfig, for example
		// isUpgradeTaskDone or getDownloadFolder.
		AppConfig.setSettings(new AppPreferences(activity));
		// Each test starts with no database file and an emptied ROOT_DIR; a cut-off of 0 days
		// removes every file but keeps the root folder, as UtilRulesTest checks.
		activity.deleteDatabase(AppConfig.DATA_DB_PATH);
		AppUtils.cleanOldFiles(new File(AppConfig.ROOT_DIR), 0);
	}

	private void run(AsyncTask<String, Integer, Boolean> task) {
		// With Runnable::run as the executor, the background work runs on the calling thread and
		// has finished when this returns; the result callback is posted to the main looper, which
		// the next line drains so callbacks have fired.
		task.executeOnExecutor(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Inserts a feed in category 1, named after its URL; the last publish date is 5, not 0, so
	 * clearing and database upgrade tests can see it reset to 0.
	 */
	private int feed(String url, int lifeTime, boolean active) {
		Feed feed = new Feed();
		feed.setName(url);
		feed.setUrl(url);
		feed.setCategoryId(1);
		feed.setArticleLifeTime(lifeTime);
		feed.setIsActive(active);
		feed.setLastFeedPublishDate(5L);
		return (int) new FeedDaoImpl(activity).insert(feed);
	}

	/** Inserts an article with its html file and thumbnail in the feed's media folder. */
	private Article article(int feedId, String title, int ageDays, boolean favorite) {
		Article a = new Article();
		a.setFeedId(feedId);
		a.setTitle(title);
		a.setIsFavorite(favorite);
		// ageDays is multiplied by the long DAY, so 30 days gives 2592000000 ms without int
		// overflow.
		a.setCreatedDate(System.currentTimeMillis() - ageDays * DAY);
		a.setPublishDate(a.getCreatedDate());
		// Thumbnail and media content share one file in the feed's media folder, so deleting or
		// moving it shows through either stored path.
		String thumb = AppConfig.getMediaDirFor(feedId) + title + ".jpg";
		AppUtils.writeTextFile(thumb, "jpg");
		a.setLocalThumbnailUrl(thumb);
		a.setLocalMediaContentUrl(thumb);
		a.setMediaContentSize(ageDays);
		ArticleDaoImpl dao = new ArticleDaoImpl(activity);
		a.setId((int) dao.insert(a));
		// The html is set only after insert has given the article its id.
		a.setHtml("<p>" + title + "</p>");
		return a;
	}

	@Test
	public void upgraderSetsUpFilesDictionaryAndDigesters() {
		int bbc = feed("https://feeds.bbci.co.uk/news/world/rss.xml", 7, true);
		AppUpgrader.upgrade(activity);

		for (String path : new String[] { AppConfig.ROOT_DIR_SLASH + "feeds.json", AppConfig.TEMPLATE_DIR + "template_article.html",
				AppConfig.TEMPLATE_DIR + "style.css", AppConfig.FONTS_DIR + "Roboto-Regular.ttf", AppConfig.DICTS_DIR + "Words.idx",
				AppConfig.BACKUP_DIR, AppConfig.USER_TEMPLATE_DIR, AppConfig.getMediaRoot() })
			assertTrue(path, new File(path).exists());
		assertTrue(AppConfig.getSettings().isUpgradeTaskDone());
		// The upgrader links two digesters to the BBC feed inserted before it ran.
		assertEquals(2, new FeedAndDigestersDaoImpl(activity).getCount("FeedId = " + bbc));

		// Digester 1's content pattern keeps only the p elements, dropping the div and img, and
		// extractAll joins them; its image pattern yields the first img src.
		WebPageDigester digester = new WebPageDigesterDaoImpl(activity).get(1);
		String page = "<html><body><div>menu</div><p>First paragraph.</p><img src=\"http://127.0.0.1/a.jpg\" alt=\"A\"><p class=\"x\">Second.</p></body></html>";
		assertEquals("<p>First paragraph.</p><p class=\"x\">Second.</p>",
				PageFetcher.extractAll(Pattern.compile(digester.getContentPattern()), page).toString());
		assertEquals("http://127.0.0.1/a.jpg", PageFetcher.extractFirst(Pattern.compile(digester.getImageUrlPattern()), page).toString());
	}

	@Test
	public void upgradeStaysUndoneWhileTheDictionaryCannotBeCopied() {
		// A plain file at the dictionary folder's path stops the folder from being made, so the
		// copy fails and the done flag must stay false.
		AppUtils.writeTextFile(new File(AppConfig.DICTS_DIR).getPath(), ""); // a file where the folder goes
		AppUpgrader.upgrade(activity);
		assertFalse(AppConfig.getSettings().isUpgradeTaskDone());
	}

	@Test
	public void startupResetsQueueDropsInactiveFeedsAndLoadsDictionary() {
		AppUpgrader.upgrade(activity);
		int active = feed("http://127.0.0.1/a", 7, true);
		feed("http://127.0.0.1/b", 7, false);
		// Feed inserts in this class use category id 1; the check below requires Used to survive
		// and Empty to be removed.
		FeedCategoryDaoImpl categoryDao = new FeedCategoryDaoImpl(activity);
		categoryDao.insert(new FeedCategory("Used"));
		categoryDao.insert(new FeedCategory("Empty"));
		DownloadQueue queue = new DownloadQueue();
		queue.setIsDownloading(true);
		queue.setIsSuspended(false);
		DownloadQueueDaoImpl queueDao = new DownloadQueueDaoImpl(activity);
		int queueId = (int) queueDao.insert(queue);

		// Startup must clear a queue left marked downloading, delete the inactive feed, drop the
		// empty category, create the active feed's media folder and load the dictionary.
		run(new StartupTask(activity));

		assertFalse(queueDao.get(queueId).getIsDownloading());
		assertEquals(1, new FeedDaoImpl(activity).getCount(null));
		assertEquals("Used", categoryDao.find().get(0).getName());
		assertEquals(1, categoryDao.getCount(null));
		assertTrue(new File(AppConfig.getMediaDirFor(active)).isDirectory());
		// Segmentation here depends on the dictionary the upgrade copied and startup loaded.
		assertEquals(Arrays.asList("中华人民共和国", "发布", "新闻"), new WordSegmenter().segmentForward("中华人民共和国发布新闻"));
		assertTrue(AppUtils.isAppInstalled(activity.getPackageName()));
	}

	@Test
	public void backupAndRestoreBringBackEveryRow() throws Exception {
		new FeedCategoryDaoImpl(activity).insert(new FeedCategory("News"));
		int feedId = feed("https://feeds.bbci.co.uk/news/world/rss.xml", 7, true);
		AppUpgrader.upgrade(activity);
		article(feedId, "old", 10, true);
		article(feedId, "new", 0, false);
		// A snapshot of all five tables before export, compared as text after the round trip.
		String before = snapshot();

		run(new ExportTask(this));
		assertTrue(finished);
		assertTrue(new File(AppConfig.BACKUP_DIR + "UserExp_Article.json").exists());
		activity.deleteDatabase(AppConfig.DATA_DB_PATH);
		// Five empty arrays prove the database really was emptied before import.
		assertEquals("[][][][][]", snapshot());

		run(new ImportTask(this));
		// Equal text means every row of every table, ids included, came back unchanged.
		assertEquals(before, snapshot());
	}

	@Test
	public void backupAndRestoreReportFailures() {
		File feeds = new File(AppConfig.BACKUP_DIR + "UserExp_Feed.json");
		// Truncated JSON makes the import fail; the task must report false and toast the
		// import-failed message.
		AppUtils.writeTextFile(feeds.getPath(), "[{\"Name\":"); // a backup file cut short
		run(new ImportTask(this));
		assertFalse(finished);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.msg_import_failed)));

		feeds.delete();
		// A folder at the backup file's path makes the export's write fail.
		feeds.mkdirs(); // a folder in the way: the file can't be written
		run(new ExportTask(this));
		assertFalse(finished);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.msg_export_failed)));
	}

	private String snapshot() throws Exception {
		// The tables are concatenated in fixed order, so one string comparison checks both content
		// and table order.
		JSONArray[] tables = { new FeedCategoryDaoImpl(activity).getJsonArray(), new FeedDaoImpl(activity).getJsonArray(),
				new ArticleDaoImpl(activity).getJsonArray(), new WebPageDigesterDaoImpl(activity).getJsonArray(),
				new FeedAndDigestersDaoImpl(activity).getJsonArray() };
		StringBuilder all = new StringBuilder();
		for (JSONArray table : tables)
			all.append(table.toString());
		return all.toString();
	}

	@Test
	public void clearNewsKeepsFeedsAndClearAllRemovesThem() {
		int feedId = feed("http://127.0.0.1/a", 7, true);
		article(feedId, "a", 0, true);
		FeedDaoImpl feedDao = new FeedDaoImpl(activity);

		// true clears news only: articles and media files go, the feed stays with its last publish
		// date reset from 5 to 0, and loadingState reports allDataCleared false.
		run(new ClearAllDataTask(this, true));
		assertEquals(0, new ArticleDaoImpl(activity).getCount(null));
		assertEquals(0L, feedDao.get(feedId).getLastFeedPublishDate().longValue());
		assertEquals(0, new File(AppConfig.getMediaDirFor(feedId)).list().length);
		assertArrayEquals(new boolean[] { true, false }, loadingState);

		// false clears everything: feeds too and the whole media root, with allDataCleared true.
		run(new ClearAllDataTask(this, false));
		assertEquals(0, feedDao.getCount(null));
		assertEquals(0, new File(AppConfig.getMediaRoot()).list().length);
		assertArrayEquals(new boolean[] { true, true }, loadingState);
	}

	@Test
	public void archiveRemovesArticlesPastTheFeedLifetime() throws Exception {
		// Lifetime 7 days; the second feed's lifetime of -1 must keep its 30-day-old article.
		int feedId = feed("http://127.0.0.1/a", 7, true);
		int keepAll = feed("http://127.0.0.1/b", -1, true);
		// 8 days is past the 7-day lifetime, so it is removed unless it is a favorite; the 6-day
		// article stays.
		Article expired = article(feedId, "expired", 8, false);
		Article favorite = article(feedId, "favorite", 8, true);
		Article recent = article(feedId, "recent", 6, false);
		Article kept = article(keepAll, "kept", 30, false);
		File oldMedia = new File(AppConfig.getMediaDirFor(feedId) + "old.mp4");
		AppUtils.writeTextFile(oldMedia.getPath(), "mp4");
		// Backdated 8 days so the media cleanup treats it as old.
		oldMedia.setLastModified(System.currentTimeMillis() - 8 * DAY);

		run(new ClearOldDataTask(this, false));
		assertTrue(finished);
		ArticleDaoImpl dao = new ArticleDaoImpl(activity);
		assertNull(dao.get(expired.getId()));
		assertFalse(new File(expired.getHtmlFileName()).exists());
		assertFalse(new File(expired.getLocalThumbnailUrl()).exists());
		assertTrue(new File(favorite.getHtmlFileName()).exists());
		assertNotNull(dao.get(favorite.getId()));
		assertNotNull(dao.get(recent.getId()));
		assertNotNull(dao.get(kept.getId()));
		assertTrue(AppConfig.getSettings().getLastArchiveTime() > 0);
		// Polls up to 50 × 100 ms, five seconds, since this deletion happens off the test thread.
		for (int i = 0; i < 50 && oldMedia.exists(); i++)
			Thread.sleep(100); // LogcatSaveThread cleans the feed's media folder on its own thread
		assertFalse(oldMedia.exists());
		// The recent thumbnail was just written, so its file time is new and it survives the
		// cleanup.
		assertTrue(new File(recent.getLocalThumbnailUrl()).exists());

		run(new SplashDataExportTask(activity));
		JSONArray splash = new JSONArray(AppUtils.readText(AppConfig.DATA_DIR + "SplashData.json").toString());
		// The splash export's first entry is checked to be the article from the keep-all feed.
		assertEquals("kept", splash.getJSONObject(0).getString("Title"));
	}

	@Test
	public void moveFolderMovesFilesAndStoredPaths() {
		int feedId = feed("http://127.0.0.1/a", 7, true);
		Article a = article(feedId, "a", 0, false);
		String source = AppConfig.getSettings().getDownloadFolder();
		String target = AppConfig.ROOT_DIR + "/moved";

		run(new MoveFolderTask(this, source, target));
		assertTrue(finished);
		// The setting is stored with a trailing slash added to the target.
		assertEquals(target + "/", AppConfig.getSettings().getDownloadFolder());
		String moved = new ArticleDaoImpl(activity).get(a.getId()).getLocalThumbnailUrl();
		// The stored thumbnail path is rewritten: getMediaDirFor now resolves under the new
		// folder, and the file exists there.
		assertEquals(AppConfig.getMediaDirFor(feedId) + "a.jpg", moved);
		assertTrue(new File(moved).exists());
		// The source folder still exists but is empty; list would give null if it were gone.
		assertEquals(0, new File(source).list().length);
	}

	@Test
	public void databaseUpgradeKeepsFeedsAndDigesters() {
		AppUpgrader.upgrade(activity);
		int feedId = feed("http://127.0.0.1/a", 7, true);
		article(feedId, "a", 0, false);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfig.DATA_DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
		// Lowering the stored version by one makes the next open through the helper run its
		// upgrade.
		db.setVersion(NewsDatabaseHelper.DB_VERSION - 1);
		db.close();

		// Opening a writable database forces the upgrade now. Afterwards articles are gone, the
		// feed is kept with its publish date reset to 0, and the two digesters remain.
		new NewsDatabaseHelper(activity).getWritableDatabase().close();
		assertEquals(0, new ArticleDaoImpl(activity).getCount(null));
		assertEquals(0L, new FeedDaoImpl(activity).get(feedId).getLastFeedPublishDate().longValue());
		assertEquals(2, new WebPageDigesterDaoImpl(activity).getCount(null));
	}
}
