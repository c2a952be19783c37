/*
 * Checks the data layer on a fresh SQLite database: the schema that NewsDatabaseHelper creates,
 * add, find, update, count and delete through the feed, category and article DAOs, batch inserts
 * with explicit ids, and a JSON export followed by an import. setUp installs AppPreferences and
 * deletes the database file, so each test starts empty and its exact counts hold.
 */
package cn.nortaro.newsreader.dd;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.nortaro.mentity.util.JSONHelper;
import cn.nortaro.newsreader.AppConfig;
import cn.nortaro.newsreader.AppPreferences;
import cn.nortaro.newsreader.dd.dao.impl.ArticleDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.FeedCategoryDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.FeedDaoImpl;
import cn.nortaro.newsreader.dd.database.NewsDatabaseHelper;
import cn.nortaro.newsreader.dd.model.Article;
import cn.nortaro.newsreader.dd.model.Feed;
import cn.nortaro.newsreader.dd.model.FeedCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		AppConfig.setSettings(new AppPreferences(context));
		context.deleteDatabase(AppConfig.DATA_DB_PATH);
	}

	private Article article(int feedId, String title, boolean favorite) {
		Article a = new Article();
		a.setFeedId(feedId);
		a.setTitle(title);
		a.setLink("http://127.0.0.1/" + title);
		a.setIsFavorite(favorite);
		a.setPublishDate(System.currentTimeMillis());
		return a;
	}

	@Test
	public void freshDatabaseHasEveryModelTableAndIndex() {
		SQLiteDatabase db = new NewsDatabaseHelper(context).getReadableDatabase();
		// sqlite_master lists every table and index that the helper created.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type IN ('table','index')", null);
		Set<String> names = new HashSet<String>();
		while (c.moveToNext())
			names.add(c.getString(0));
		c.close();
		db.close();
		assertTrue(names.toString(), names.containsAll(Arrays.asList("Feed", "FeedCategory", "Article", "DownloadQueue",
				"DownloadQueueThread", "WebPageDigester", "FeedAndDigesters", "FeedCategory_Idx01")));
	}

	@Test
	public void feedsAndArticlesGoThroughTheDaos() {
		FeedDaoImpl feedDao = new FeedDaoImpl(context);
		// Id -1 adds the feed and creates category "Tech" by name, which getByName then finds.
		int feedId = feedDao.addOrUpdate(context, -1, "Tech", "Local", "http://127.0.0.1/rss", 10, 2, 1, null);
		assertTrue(feedId > 0);
		Feed feed = feedDao.get(feedId);
		FeedCategory category = new FeedCategoryDaoImpl(context).getByName("Tech");
		assertEquals(category.getId().intValue(), feed.getCategoryId());
		assertTrue(feed.getIsActive());

		ArticleDaoImpl articleDao = new ArticleDaoImpl(context);
		articleDao.insert(article(feedId, "one", false));
		articleDao.insert(article(feedId, "two", true));
		// IsFavorite is compared with the text "true", so only "two" matches at first.
		List<Article> favorites = articleDao.find(null, "FeedId = ? AND IsFavorite = ?",
				new String[] { String.valueOf(feedId), "true" }, null, null, "Id DESC", null);
		assertEquals(1, favorites.size());
		assertEquals("two", favorites.get(0).getTitle());

		Article one = articleDao.findFirst("Title = ?", new String[] { "one" });
		one.setIsFavorite(true);
		articleDao.update(one);
		// After "one" is updated, both articles match IsFavorite = 'true'.
		assertEquals(2, articleDao.getCount("IsFavorite = 'true'"));

		articleDao.delete(one.getId());
		assertEquals(1, articleDao.getCount(null));
		// An existing id updates that feed in place and returns the same id, so there is still one
		// feed.
		assertEquals(feedId, feedDao.addOrUpdate(context, feedId, "News", "Renamed", "http://127.0.0.1/rss2", 20, 5, 2, null));
		assertEquals("Renamed", feedDao.get(feedId).getName());
		assertEquals(1, feedDao.getCount(null));
		// An id with no row returns -1 and adds nothing.
		assertEquals(-1, feedDao.addOrUpdate(context, feedId + 1, "News", "Gone", "http://127.0.0.1/gone", 20, 5, 2, null));
	}

	@Test
	public void insertBatchKeepsIdsAndSkipsRejectedRows() {
		FeedCategoryDaoImpl dao = new FeedCategoryDaoImpl(context);
		List<FeedCategory> batch = new ArrayList<FeedCategory>();
		for (String name : new String[] { "A", "B" }) {
			FeedCategory c = new FeedCategory(name);
			// The id is the character code, so "A" gets 65 and "B" gets 66, which is why get('B')
			// finds it.
			c.setId(name.charAt(0));
			batch.add(c);
		}
		assertTrue(dao.insertBatch(batch, true, true).isSuccess());
		assertEquals("B", dao.get('B').getName());

		batch.add(new FeedCategory("A")); // rejected by the unique name index, the rest of the batch stays
		assertTrue(dao.insertBatch(batch, true, false).isSuccess());
		// The rejected duplicate "A" adds no row, so the count stays 2.
		assertEquals(2, dao.getCount(null));
		assertFalse(dao.updateBatch(batch).isSuccess()); // the new "A" has no id
	}

	@Test
	public void jsonExportImportsBack() throws Exception {
		ArticleDaoImpl dao = new ArticleDaoImpl(context);
		dao.insert(article(3, "json", true));
		JSONArray exported = dao.getJsonArray();
		assertEquals(1, exported.length());

		// The table is emptied so the reimport must recreate the row from the JSON alone.
		dao.execSql("DELETE FROM Article", new Object[0]);
		assertTrue(dao.insertBatch(dao.fromJsonArray(exported), true, true).isSuccess());
		Article back = dao.find().get(0);
		// The imported row keeps the exported id instead of getting a new one.
		assertEquals(exported.getJSONObject(0).getInt("Id"), back.getId().intValue());
		assertEquals("json", back.getTitle());
		assertTrue(back.getIsFavorite());

		// A single article survives toJsonString and parseObject with its link, publish date and
		// favourite flag.
		Article copy = JSONHelper.parseObject(new JSONObject(back.toJsonString()), Article.class);
		assertEquals(back.getLink(), copy.getLink());
		assertEquals(back.getPublishDate(), copy.getPublishDate());
		assertEquals(Boolean.TRUE, copy.getIsFavorite());
	}
}
