/*
 * Exercises two feed-adding screens under Robolectric against an emptied database: the
 * recommended-feed chooser and the keyword search. The search tests write a tab-separated
 * catalogue and serve it from a local FeedSearchSite on a free port. They point the app's search
 * URL preference at that site before the search screen is built. The main looper is driven by
 * hand, and background searches are awaited by polling the progress dialog.
 */
package cn.nortaro.newsreader.forms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.nortaro.newsreader.AppConfig;
import cn.nortaro.newsreader.AppPreferences;
import cn.nortaro.newsreader.FeedChooserActivity;
import cn.nortaro.newsreader.R;
import cn.nortaro.newsreader.SearchAddFeedActivity;
import cn.nortaro.newsreader.dd.dao.impl.FeedAndDigestersDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.FeedDaoImpl;
import cn.nortaro.newsreader.dd.model.Feed;

import feedsearch.FeedSearchSite;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FeedFormsTest {
	private Context context;
	private FeedDaoImpl feedDao;
	private FeedSearchSite site;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Settings go into AppConfig before any DAO is made, and deleting the database means every
		// test sees only the rows it adds itself.
		AppConfig.setSettings(new AppPreferences(context));
		context.deleteDatabase(AppConfig.DATA_DB_PATH);
		feedDao = new FeedDaoImpl(context);
	}

	@After
	public void tearDown() {
		// Only the search tests start a site; stopping it here frees the port even when an
		// assertion failed.
		if (site != null) site.stop();
	}

	static void idle(long ms) {
		// Runs main-looper work due within ms of virtual time; 0 runs only what is already due.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private Feed stored(String url) {
		// Returns the first feed whose Url column equals url, or null when none is stored.
		List<Feed> feeds = feedDao.find("Url=?", new String[] {url});
		return feeds.isEmpty() ? null : feeds.get(0);
	}

	@Test
	public void recommendedFeedsCheckedInTheChooserAreAddedOnBackAndStoredOnesAreNotOffered() {
		// Stored up front so the chooser has a feed it must leave out of its list.
		feedDao.addOrUpdate(context, -1, "News", "NPR", "https://feeds.npr.org/1001/rss.xml", 10, 2, 1, null);
		FeedChooserActivity activity = Robolectric.buildActivity(FeedChooserActivity.class).setup().get();
		GridView categories = (GridView) activity.findViewById(R.id.categoryList);
		assertEquals(3, categories.getAdapter().getCount());
		shadowOf(categories).performItemClick(0);
		idle(200);
		GridView feeds = (GridView) activity.findViewById(R.id.feedList);
		assertEquals(1, feeds.getAdapter().getCount());
		View row = feeds.getAdapter().getView(0, null, feeds);
		// The check box is the row's third child; clicking it only marks the feed, and the back
		// press is what saves it.
		CheckBox check = (CheckBox) ((ViewGroup) row).getChildAt(2);
		check.performClick();
		idle(0);
		activity.onBackPressed();

		Feed bbc = stored("https://feeds.bbci.co.uk/news/world/rss.xml");
		assertEquals("BBC News - World", bbc.getName());
		assertEquals(2, new FeedAndDigestersDaoImpl(context).listByFeedId(bbc.getId()).size());
		// The table holds the feed stored at the start plus the one added from the chooser.
		assertEquals(2, feedDao.find().size());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());

		FeedChooserActivity again = Robolectric.buildActivity(FeedChooserActivity.class).setup().get();
		// A new chooser starts with an empty feed list until a category is picked again.
		assertEquals("no feeds of the last visit", 0, ((GridView) again.findViewById(R.id.feedList)).getAdapter().getCount());
	}

	private SearchAddFeedActivity search(int matches, String keyword) throws Exception {
		return search(matches, keyword, true);
	}

	private SearchAddFeedActivity search(int matches, String keyword, boolean focused) throws Exception {
		Path dir = Files.createTempDirectory("feedsearch");
		// Each row holds name, feed URL, site URL, an empty field and a description, separated by
		// tabs. The two fixed rows check that a keyword matches only its own rows. The second row
		// carries an ampersand and a non-ASCII letter, written as UTF-8.
		StringBuilder catalogue = new StringBuilder("Other\thttp://127.0.0.1/other.xml\thttp://127.0.0.1/\t\tunrelated\n"
				+ "R&D caf\u00e9\thttp://127.0.0.1/rd.xml\thttp://127.0.0.1/\t\tResearch notes\n");
		for (int i = 0; i < matches; i++) {
			catalogue.append("Local feed ").append(i).append("\thttp://127.0.0.1/feed").append(i)
					.append(".xml\thttp://127.0.0.1/\t\tA local test feed\n");
		}
		Files.write(dir.resolve("catalogue.tsv"), catalogue.toString().getBytes("UTF-8"));
		site = new FeedSearchSite(dir.resolve("catalogue.tsv"));
		// Port 0 lets the site bind any free port, and start returns the bound one. That port goes
		// into the search URL preference, which is committed before the activity is built.
		int port = site.start(0);
		context.getSharedPreferences(context.getString(R.string.preference_name), 0).edit()
				.putString(context.getString(R.string.pref_feed_search_url), "http://127.0.0.1:" + port + "/feeds/").commit();

		SearchAddFeedActivity activity = Robolectric.buildActivity(SearchAddFeedActivity.class).setup().get();
		EditText text = (EditText) activity.findViewById(R.id.txt_view_search_text);
		text.setText(keyword);
		// With focused false no view holds focus, and the search must still run from the button.
		if (focused)
			shadowOf(activity).setCurrentFocus(text);
		activity.findViewById(R.id.img_view_search_feed).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Waits up to 100 rounds of 100 ms, about ten seconds. Each round idles the looper so
		// results posted from the background reach the list and close the progress dialog.
		for (int i = 0; i < 100 && progress.isShowing(); i++) {
			Thread.sleep(100);
			idle(0);
		}
		assertFalse(progress.isShowing());
		return activity;
	}

	@Test
	public void searchListsTheResultPagesAndAddsAFeedThroughItsPropertyDialog() throws Exception {
		SearchAddFeedActivity activity = search(13, "local feed");
		ListView list = (ListView) activity.findViewById(R.id.list_view_feed);
		assertEquals(13, list.getAdapter().getCount());

		View row = list.getAdapter().getView(12, null, list);
		row.findViewById(R.id.btn_add_feed).performClick();
		idle(0);
		Dialog property = ShadowDialog.getLatestDialog();
		assertEquals("http://127.0.0.1/feed12.xml",
				((EditText) property.findViewById(R.id.feed_url)).getText().toString());
		// The digester button stays hidden because the feed is not stored until OK saves it.
		assertEquals("no digesters before the feed is saved", View.GONE, property.findViewById(R.id.dialog_button_digester).getVisibility());
		property.findViewById(R.id.dialog_button_ok).performClick();
		assertEquals("Local feed 12", stored("http://127.0.0.1/feed12.xml").getName());
		assertFalse(property.isShowing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void searchReadsAtMostFivePages() throws Exception {
		SearchAddFeedActivity activity = search(64, "local");
		// 64 matches are capped at 50 rows; 50 rows over five pages is ten rows a page.
		assertEquals(50, ((ListView) activity.findViewById(R.id.list_view_feed)).getAdapter().getCount());
	}

	@Test
	public void searchSendsTheKeywordEncodedAndRunsWhenNoViewHoldsFocus() throws Exception {
		// The keyword holds an ampersand, a space and an accented letter. A single match for the
		// rd.xml row shows the keyword reached the site whole.
		ListView list = (ListView) search(0, "R&D caf\u00e9", false).findViewById(R.id.list_view_feed);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("http://127.0.0.1/rd.xml", ((Feed) list.getAdapter().getItem(0)).getUrl());
	}
}
