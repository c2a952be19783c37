/*
 * Drives MainActivity under Robolectric against two RSS feeds and a PNG icon served by
 * LocalHttpServer. Before each test the database is deleted and the real service is bound;
 * feedsStored adds both feeds and refreshes them before the screen is launched. Tests act through
 * views, key events, dialogs and private fields read by reflection. They assert on article titles,
 * the status line, dialogs and the intents that were started. The helpers that act on the screen
 * end with AppHost.idle so that queued UI work has run before the next assertion.
 */
package cn.nortaro.newsreader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.nortaro.newsreader.dd.dao.impl.ArticleDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.FeedDaoImpl;
import cn.nortaro.newsreader.dd.model.Article;
import cn.nortaro.newsreader.dd.model.Feed;
import cn.nortaro.newsreader.fragments.ArticleFragment;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main screen's jobs, with feeds served on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	LocalHttpServer server;
	/**
	 * Ids returned by addOrUpdate, used to check which feed was read last.
	 */
	int alpha, beta;
	MainActivity main;

	/**
	 * Each item's link is BASE/ plus the title with spaces turned into underscores. An item's
	 * pubDate day is its index plus one, so later titles are newer, and the lists are expected
	 * newest first. The day is written as "0" plus a number, so it stays two digits only for up to
	 * nine titles.
	 */
	static String rss(String name, String... titles) {
		StringBuilder rss = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>" + name
				+ "</title><image><url>BASE/icon.png</url></image>");
		for (int i = 0; i < titles.length; i++)
			rss.append("<item><title>" + titles[i] + "</title><link>BASE/" + titles[i].replace(' ', '_') + "</link><description>text "
					+ titles[i] + "</description><pubDate>Mon, 0" + (i + 1) + " Dec 2026 10:00:00 GMT</pubDate></item>");
		return rss.append("</channel></rss>").toString();
	}

	@Before
	public void setUp() throws Exception {
		// Every test starts with no feeds, which is what makes the fresh-install test see the
		// choose-feeds dialog.
		AppHost.app().deleteDatabase(AppConfig.DATA_DB_PATH);
		AppHost.bindRealService();
		server = new LocalHttpServer();
		server.put("/alpha", "text/xml", rss("Alpha", "Alpha one", "Alpha two"));
		server.put("/beta", "text/xml", rss("Beta", "Beta one", "Beta two", "Beta three"));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 16×16 PNG, so the icon URL in each channel's <image> resolves; the feed-tree icon
		// test relies on it.
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		server.put("/icon.png", "image/png", png.toByteArray());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Two feeds of one category, refreshed, as a user who chose them has them. */
	void feedsStored() {
		AppConfig.setSettings(new AppPreferences(AppHost.app()));
		FeedDaoImpl feeds = new FeedDaoImpl(AppHost.app());
		// Id -1 adds a new feed and returns its id (DataLayerTest checks this behaviour of
		// addOrUpdate).
		alpha = feeds.addOrUpdate(AppHost.app(), -1, "Tech", "Alpha", server.url("/alpha"), 10, 2, 1, null);
		beta = feeds.addOrUpdate(AppHost.app(), -1, "Tech", "Beta", server.url("/beta"), 10, 2, 1, null);
		// Refreshing with -1 fetched both feeds here: the favourites test later finds Beta's
		// articles in the database and the unread list holds both feeds' items.
		assertTrue(AppHost.refresh(-1));
	}

	void start() {
		main = (MainActivity) AppHost.launch();
	}

	List<String> articles() {
		ListAdapter adapter = ((ListView) main.findViewById(R.id.list_article)).getAdapter();
		List<String> titles = new ArrayList<String>();
		// A list with no adapter yet counts as empty.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			titles.add(((Article) adapter.getItem(i)).getTitle());
		return titles;
	}

	void clickFeed(int group, int child) {
		ExpandableListView tree = (ExpandableListView) main.findViewById(R.id.exList);
		// performItemClick takes a flat position. Group 0 holds Favourites (child 0), Unread
		// (child 1) and Search (child 2); group 1 is "Tech", with Alpha at child 0 and Beta at
		// child 1.
		int position = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		tree.performItemClick(null, position, 0);
		AppHost.idle();
	}

	String status() {
		// messageView is private, so it is read by reflection.
		return ((TextView) ReflectionHelpers.getField(main, "messageView")).getText().toString().trim();
	}

	static AlertDialog dialog() {
		// This is the latest dialog created, which may already be dismissed.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		AppHost.idle();
	}

	void key(int code) {
		// A down event followed by an up event, as a real key press sends them.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		AppHost.idle();
	}

	@Test
	public void freshInstallStartsOnTheMainScreenAndAsksToChooseFeeds() {
		start();
		String screen = StartApp.describe(main);
		assertTrue(screen, screen.contains("Favorites") && screen.contains("Search"));
		assertEquals(main.getText(R.string.msg_choose_feeds), shadowOf(dialog()).getMessage());
		// Confirming the choose-feeds prompt opens the add-feed dialog.
		press(DialogInterface.BUTTON_POSITIVE);
		assertNotNull("the add-feed choices", dialog().findViewById(R.id.layout_add_feed_by_recommend));
	}

	@Test
	public void startShowsTheLastSplashPictureThenOpensTheMainScreen() throws Exception {
		JSONArray splashData = new JSONArray();
		int[] colours = { Color.RED, Color.BLUE };
		for (int colour : colours) {
			File picture = new File(AppConfig.TEMP_DIR, colour + ".png");
			picture.getParentFile().mkdirs();
			Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(colour);
			try (FileOutputStream out = new FileOutputStream(picture)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			splashData.put(new JSONObject().put("LocalMediaContentUrl", picture.getPath()));
		}
		new File(AppConfig.DATA_DIR).mkdirs();
		// Two pictures are listed, red first and blue last.
		Files.write(new File(AppConfig.DATA_DIR, "SplashData.json").toPath(), splashData.toString().getBytes("UTF-8"));
		Activity splash = AppHost.start(AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName()));
		ImageView top = (ImageView) splash.findViewById(R.id.news_img_top);
		// Blue at pixel (0,0) shows that the last entry of SplashData.json is the one displayed.
		assertEquals(Color.BLUE, ((BitmapDrawable) top.getDrawable()).getBitmap().getPixel(0, 0));
		// The splash screen starts the main screen for a result; that recorded intent is started
		// by hand.
		main = (MainActivity) AppHost.start(shadowOf(splash).getNextStartedActivityForResult().intent);
		assertTrue(StartApp.describe(main).contains("Favorites"));
	}

	@Test
	public void homeBackAndMenuKeysMoveBetweenTheFeedTreeTheArticlesAndTheSideMenu() {
		feedsStored();
		start();
		SlidingMenu menu = main.getSlidingMenu();
		View home = main.findViewById(android.R.id.home);
		// The click listener may sit on a parent of android.R.id.home, so the loop climbs until it
		// finds one.
		while (!home.hasOnClickListeners())
			home = (View) home.getParent();
		home.performClick();
		AppHost.idle();
		assertTrue(menu.isMenuShowing() && !menu.isSecondaryMenuShowing());
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(menu.isMenuShowing());
		// Menu toggles the secondary (side) menu, and a second Menu closes it.
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(menu.isSecondaryMenuShowing());
		key(KeyEvent.KEYCODE_MENU);
		assertFalse(menu.isMenuShowing());
		// Back with no menu open shows the feed tree.
		key(KeyEvent.KEYCODE_BACK);
		assertTrue("Back on the articles opens the feed tree", menu.isMenuShowing() && !menu.isSecondaryMenuShowing());
		clickFeed(1, 1);
		assertFalse("a picked feed shows its articles", menu.isMenuShowing());

		main.showSecondaryMenu();
		ListView side = (ListView) main.findViewById(android.R.id.list);
		// The row view is built so the click has a view; position 4 of the side menu starts
		// SettingsActivity.
		side.performItemClick(side.getAdapter().getView(4, null, side), 4, 0);
		AppHost.idle();
		assertEquals(SettingsActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
		assertFalse(menu.isMenuShowing());
	}

	@Test
	public void feedsAreBrowsedFromTheTreeAndTheActionBarListAndTheLastOneIsKept() {
		feedsStored();
		start();
		// Alpha has the lower id and is shown first, newest item on top.
		assertEquals("the lowest feed id at first", List.of("Alpha two", "Alpha one"), articles());
		clickFeed(1, 1);
		assertEquals(List.of("Beta three", "Beta two", "Beta one"), articles());
		assertEquals("Tech", main.getActionBar().getTitle());
		// Navigation index 0 of the action bar list is Alpha.
		main.getActionBar().setSelectedNavigationItem(0);
		AppHost.idle();
		assertEquals(List.of("Alpha two", "Alpha one"), articles());

		clickFeed(1, 1);
		// The activity is finished and relaunched to check that the last feed read is restored
		// from settings.
		main.finish();
		AppHost.idle();
		start();
		assertEquals("Beta is read last", beta, AppConfig.getSettings().getLastReadFeedId());
		assertEquals(List.of("Beta three", "Beta two", "Beta one"), articles());
	}

	@Test
	public void favouritesUnreadAndTitleSearchListTheirArticles() {
		feedsStored();
		ArticleDaoImpl articleDao = new ArticleDaoImpl(AppHost.app());
		Article favourite = articleDao.find("Title=?", new String[] { "Beta two" }).get(0);
		favourite.setIsFavorite(true);
		// A nonzero read date marks Beta two as read, so Unread shows the other four articles.
		favourite.setReadDate(1L);
		articleDao.update(favourite);
		start();
		clickFeed(0, 0);
		assertEquals(List.of("Beta two"), articles());
		clickFeed(0, 1);
		assertEquals("the feeds load side by side, so only the set is fixed",
				Set.of("Beta three", "Beta one", "Alpha two", "Alpha one"), Set.copyOf(articles()));
		clickFeed(0, 2);
		// The search dialog's EditText sits in the private mView of its mAlert controller, reached
		// by reflection.
		EditText query = (EditText) ReflectionHelpers.getField(ReflectionHelpers.getField(dialog(), "mAlert"), "mView");
		query.setText("two");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Set.of("Beta two", "Alpha two"), Set.copyOf(articles()));
	}

	@Test
	public void aFeedKeepsItsThumbnailListModeAfterFavourites() {
		feedsStored();
		FeedDaoImpl feeds = new FeedDaoImpl(AppHost.app());
		Feed feed = feeds.get(beta);
		// List mode 2 is the mode that the asserts expect to draw 160 dp thumbnails, both before
		// and after a visit to Favourites.
		feed.setListMode(2);
		feeds.update(feed);
		start();
		clickFeed(1, 1);
		assertEquals(160, thumbnailWidthDp());
		clickFeed(0, 0);
		clickFeed(1, 1);
		assertEquals("the thumbnail view again", 160, thumbnailWidthDp());
	}

	int thumbnailWidthDp() {
		ListView list = (ListView) main.findViewById(R.id.list_article);
		View row = list.getAdapter().getView(0, null, list);
		// The width in pixels is divided by the screen density and rounded to get dp.
		return Math.round(row.findViewById(R.id.articl_thumbnail_layout).getLayoutParams().width / main.getResources().getDisplayMetrics().density);
	}

	@Test
	public void refreshWarnsOffWifiAsksCurrentOrAllAndShowsTheStatus() {
		AppConfig.setSettings(new AppPreferences(AppHost.app()));
		// Only Alpha is stored, and it is not refreshed, so the list stays empty until this
		// refresh runs.
		alpha = new FeedDaoImpl(AppHost.app()).addOrUpdate(AppHost.app(), -1, "Tech", "Alpha", server.url("/alpha"), 10, 2, 1, null);
		start();
		ImageView refresh = ReflectionHelpers.getField(main, "refreshButton");
		refresh.performClick();
		assertEquals(main.getText(R.string.msg_wifi_not_available), shadowOf(dialog()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(main.getText(R.string.msg_please_select), shadowOf(dialog()).getMessage());
		// The negative answer in the second dialog still loads Alpha's two articles.
		press(DialogInterface.BUTTON_NEGATIVE);
		// waitFor polls the condition until it holds or the limit runs out.
		assertTrue(AppHost.waitFor(() -> articles().size() == 2, 20));
		assertTrue(AppHost.waitFor(() -> status().equals(main.getString(R.string.msg_updated_just_new)), 20));
		// Once loading ends, the button shows the refresh icon again.
		assertEquals(R.drawable.ic_refresh, shadowOf(refresh.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void refreshOfTheCurrentFeedEndsWhileFavouritesAreShown() {
		start();
		// With Favourites shown and no feeds stored, the refresh of the current view must still
		// end and clear the loading status.
		clickFeed(0, 0);
		((ImageView) ReflectionHelpers.getField(main, "refreshButton")).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppHost.waitFor(() -> !main.loading, 10));
		assertNotEquals(main.getString(R.string.msg_loading_feeds), status());
	}

	@Test
	public void runningRefreshIsCancelledFromItsButton() throws Exception {
		// The socket is bound with a backlog of 5 but never accepts, so the feed request connects
		// and then gets no reply, which keeps the refresh loading.
		try (ServerSocket silent = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"))) {
			AppConfig.setSettings(new AppPreferences(AppHost.app()));
			alpha = new FeedDaoImpl(AppHost.app()).addOrUpdate(AppHost.app(), -1, "Tech", "Slow",
					"http://127.0.0.1:" + silent.getLocalPort() + "/slow", 10, 2, 1, null);
			start();
			ImageView refresh = ReflectionHelpers.getField(main, "refreshButton");
			refresh.performClick();
			press(DialogInterface.BUTTON_POSITIVE);
			press(DialogInterface.BUTTON_POSITIVE);
			assertTrue(AppHost.waitFor(() -> main.loading, 10));
			assertEquals(R.drawable.ic_stop_loading, shadowOf(refresh.getDrawable()).getCreatedFromResId());
			// Clicking while loading stops the refresh, and the icon switches back at once.
			refresh.performClick();
			assertEquals(R.drawable.ic_refresh, shadowOf(refresh.getDrawable()).getCreatedFromResId());
			// Closing the socket makes the blocked request fail, so the stopped load can finish.
			silent.close();
			assertTrue("the stopped load ends", AppHost.waitFor(() -> !main.loading, 20));
		}
	}

	@Test
	public void statusLineTellsHowLongAgoTheLastUpdateWas() {
		start();
		long now = System.currentTimeMillis() / 1000;
		String[] expected = { main.getString(R.string.msg_never_updated), main.getString(R.string.msg_updated_just_new),
				String.format(main.getString(R.string.msg_updated_mins_ago), 2), String.format(main.getString(R.string.msg_updated_hours_ago), 2),
				main.getString(R.string.msg_updated_yesterday), main.getString(R.string.msg_no_update_recently) };
		// Stamps are in seconds. 0 reads as never, 59 s ago as just now, 150 s as 2 minutes, 7200
		// s as 2 hours, 30 h as yesterday and 49 h as no recent update.
		long[] stamps = { 0, now - 59, now - 150, now - 7200, now - 30 * 3600, now - 49 * 3600 };
		for (int i = 0; i < stamps.length; i++) {
			main.showLastUpdated(stamps[i]);
			assertEquals(expected[i], status());
		}
	}

	@Test
	public void statusLineShowsProgressAndErrorsByLevel() {
		start();
		// Message 18 carries totalItems 5 and itemsDownloaded 2, which the status line is expected
		// to show as progress 2 of 5.
		main.onMessage(message(18, "totalItems", 5, "itemsDownloaded", 2));
		assertEquals(String.format(main.getString(R.string.msg_download_process_status), 2, 5), status());
		// An error of type 1 is shown as a toast; type 2 opens an "Error: " dialog, and a second
		// type 2 error while that dialog is up does not open another.
		Message warning = message(7, "type", 1, null, 0);
		warning.getData().putString("error", "Feed not found");
		main.onMessage(warning);
		AppHost.idle();
		assertEquals("Feed not found", ShadowToast.getTextOfLatestToast());
		Message fatal = message(7, "type", 2, null, 0);
		fatal.getData().putString("error", "Disk full");
		main.onMessage(fatal);
		AlertDialog shown = dialog();
		assertEquals("Error: Disk full", shadowOf(shown).getMessage());
		fatal.getData().putString("error", "Again");
		main.onMessage(fatal);
		assertSame("one error dialog at a time", shown, dialog());
	}

	static Message message(int what, String key, int value, String key2, int value2) {
		// The message has no target; the tests hand it straight to onMessage.
		Message m = Message.obtain(null, what);
		Bundle data = new Bundle();
		data.putInt(key, value);
		if (key2 != null)
			data.putInt(key2, value2);
		m.setData(data);
		return m;
	}

	@Test
	public void articleOpensInTheReaderTheSecondPaneOrTheVideoPlayer() throws Exception {
		feedsStored();
		start();
		ListView list = (ListView) main.findViewById(R.id.list_article);
		// A plain article opens ArticleActivity with the article id in "itemId".
		list.performItemClick(null, 0, 0);
		Intent reader = AppHost.nextStarted();
		assertEquals(ArticleActivity.class.getName(), reader.getComponent().getClassName());
		int id = ((Article) list.getAdapter().getItem(0)).getId();
		assertEquals(id, reader.getIntExtra("itemId", 0));

		ArticleDaoImpl articleDao = new ArticleDaoImpl(AppHost.app());
		Article video = articleDao.get(id);
		video.setMediaContentUrl(server.url("/clip.mp4"));
		// Once an article has a local media file, the same click opens VideoPlayerActivity with
		// that path.
		video.setLocalMediaContentUrl(AppConfig.TEMP_DIR + "clip.mp4");
		articleDao.update(video);
		list.performItemClick(null, 0, 0);
		Intent player = AppHost.nextStarted();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(AppConfig.TEMP_DIR + "clip.mp4", player.getStringExtra("fileToPlay"));
		// The system-player preference makes the next click start an intent of type video/mp4.
		// With landscape mode set, the relaunched screen also holds the article_frame pane used
		// below.
		AppHost.app().getSharedPreferences(main.getString(R.string.preference_name), 0).edit()
				.putBoolean(main.getString(R.string.pref_play_video_with_system_player), true)
				.putBoolean(main.getString(R.string.pref_landscape_mode), true).commit();
		main.finish();
		start();
		((ListView) main.findViewById(R.id.list_article)).performItemClick(null, 0, 0);
		assertEquals("video/mp4", AppHost.nextStarted().getType());

		ListView twoPane = (ListView) main.findViewById(R.id.list_article);
		twoPane.performItemClick(null, 1, 0);
		ArticleFragment pane = (ArticleFragment) main.getSupportFragmentManager().findFragmentById(R.id.article_frame);
		android.widget.ViewFlipper flipper = (android.widget.ViewFlipper) pane.getView().findViewById(R.id.viewFlipper);
		// The article pane loads its HTML into the WebView currently shown by the flipper; the
		// page must contain the clicked title.
		String page = shadowOf((android.webkit.WebView) flipper.getCurrentView()).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains(((Article) twoPane.getAdapter().getItem(1)).getTitle()));
	}

	@Test
	public void quitFromTheSideMenuEndsTheApp() {
		start();
		main.showSecondaryMenu();
		ListView side = (ListView) main.findViewById(android.R.id.list);
		// Position 8 of the side menu finishes the activity and kills the process.
		side.performItemClick(side.getAdapter().getView(8, null, side), 8, 0);
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void feedTreeShowsAFeedIconOnceItIsDownloaded() {
		AppConfig.setSettings(new AppPreferences(AppHost.app()));
		alpha = new FeedDaoImpl(AppHost.app()).addOrUpdate(AppHost.app(), -1, "Tech", "Alpha", server.url("/alpha"), 10, 2, 1, null);
		start();
		ExpandableListView tree = (ExpandableListView) main.findViewById(R.id.exList);
		// Before any download, the feed row shows the default icon_rss drawable.
		assertEquals(R.drawable.icon_rss, shadowOf(icon(tree)).getCreatedFromResId());
		assertTrue(AppHost.refresh(-1));
		assertTrue(AppHost.waitFor(() -> shadowOf(icon(tree)).getCreatedFromResId() != R.drawable.icon_rss, 10));
	}

	static android.graphics.drawable.Drawable icon(ExpandableListView tree) {
		// Group 1, child 0 is Alpha's row in the tree.
		View row = tree.getExpandableListAdapter().getChildView(1, 0, false, null, tree);
		return ((ImageView) row.findViewById(R.id.icon)).getDrawable();
	}
}
