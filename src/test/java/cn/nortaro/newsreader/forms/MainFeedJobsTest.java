/*
 * Drives the launched main screen through its feed jobs: adding a feed in a new category, the feed
 * tree's context menu, and sharing and scanning QR pictures. A LocalHttpServer serves a one-item
 * RSS document, so refreshes fetch real content, and the database is deleted before each test.
 * Helpers read the tree, pick context-menu items by packed position, confirm the latest dialog and
 * run the scanner activity on a chosen picture. Each helper idles AppHost afterwards so posted
 * work finishes before the next assertion.
 */
package cn.nortaro.newsreader.forms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ContextMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import cn.nortaro.newsreader.AppConfig;
import cn.nortaro.newsreader.AppHost;
import cn.nortaro.newsreader.AppPreferences;
import cn.nortaro.newsreader.LocalHttpServer;
import cn.nortaro.newsreader.R;
import cn.nortaro.newsreader.WebPageDigesterDetailActivity;
import cn.nortaro.newsreader.dd.dao.impl.ArticleDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.FeedCategoryDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.FeedDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.WebPageDigesterDaoImpl;
import cn.nortaro.newsreader.dd.model.Feed;
import cn.nortaro.newsreader.dd.model.FeedCategory;
import cn.nortaro.newsreader.dd.model.WebPageDigester;
import cn.nortaro.newsreader.fragments.FeedListFragment;
import cn.nortaro.newsreader.util.StringUtils;

import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;

import com.Zxing.CaptureActivity;
import com.Zxing.QRCodeEncoder;
import com.actionbarsherlock.view.Menu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The feed jobs of the main screen: the add-feed dialog, the feed tree's context menu, QR share and scan. */
@RunWith(RobolectricTestRunner.class)
public class MainFeedJobsTest {
	private LocalHttpServer server;
	private FeedDaoImpl feedDao;

	@Before
	public void setUp() throws Exception {
		AppConfig.setSettings(new AppPreferences(AppHost.app()));
		AppHost.app().deleteDatabase(AppConfig.DATA_DB_PATH);
		feedDao = new FeedDaoImpl(AppHost.app());
		server = new LocalHttpServer();
		// The served feed has one item titled Hello, which the refresh in the first test must
		// store as an article.
		server.put("/feed.xml", "text/xml", "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Local</title>"
				+ "<item><title>Hello</title><link>BASE/a.html</link><description>first</description></item></channel></rss>");
		AppHost.bindRealService();
	}

	@After
	public void tearDown() {
		// Stops the server even when a test failed, so the next setUp can start a new one.
		server.stop();
	}

	static Dialog latest() {
		return ShadowDialog.getLatestDialog();
	}

	static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	@Test
	public void feedAddedByUrlInANewCategoryWithATemplateIsShownAndRefreshed() {
		Activity main = AppHost.launch();
		Menu menu = ReflectionHelpers.getField(main, "optionsMenu");
		// The first options-menu item's action view opens a dialog, and its by-URL row opens the
		// feed property dialog. The menu comes from the activity's optionsMenu field by
		// reflection.
		menu.getItem(0).getActionView().performClick();
		latest().findViewById(R.id.layout_add_feed_by_url).performClick();
		Dialog property = latest();

		property.findViewById(R.id.btn_add_feed_category).performClick();
		AlertDialog prompt = (AlertDialog) latest();
		((EditText) ReflectionHelpers.getField(ReflectionHelpers.getField(prompt, "mAlert"), "mView")).setText("Local");
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		// Saving the prompt adds the category and selects it in the property dialog's spinner.
		assertEquals("Local", ((Spinner) property.findViewById(R.id.feed_category)).getSelectedItem());

		property.findViewById(R.id.btn_select_template).performClick();
		ListView templates = ((AlertDialog) latest()).getListView();
		// The first entry of the template list fills the template field with its path.
		templates.performItemClick(null, 0, 0);
		assertEquals("template/template_article.html",
				((EditText) property.findViewById(R.id.feed_display_template)).getText().toString());

		type(property, R.id.feed_title, "Local news");
		property.findViewById(R.id.dialog_button_ok).performClick();
		AppHost.idle();
		// OK with a blank URL only shows a toast and keeps the dialog open; once a URL is typed,
		// OK saves and closes it.
		assertEquals(AppHost.app().getString(R.string.msg_feed_url_cannot_blank), ShadowToast.getTextOfLatestToast());
		assertTrue(property.isShowing());
		type(property, R.id.feed_url, server.url("/feed.xml"));
		property.findViewById(R.id.dialog_button_ok).performClick();
		AppHost.idle();

		assertFalse(property.isShowing());
		Feed feed = feedDao.find("Url=?", new String[] {server.url("/feed.xml")}).get(0);
		assertEquals("template/template_article.html", feed.getTemplateFile());
		assertTrue(tree(main).contains("Local news"));
		// refresh fetches the served RSS, so its single item becomes the feed's first article.
		assertTrue(AppHost.refresh(feed.getId()));
		assertEquals("Hello", new ArticleDaoImpl(AppHost.app()).find("FeedId=?", new String[] {String.valueOf(feed.getId())}).get(0).getTitle());
	}

	/**
	 * Flattens the tree into one string: each category as [Name], then its feeds, each ending in a
	 * comma. Three feeds in two categories give "[Local]First,Second,[Other]Third,". The trailing
	 * comma lets a test check a whole feed name.
	 */
	static String tree(Activity main) {
		ExpandableListAdapter feeds = ((ExpandableListView) main.findViewById(R.id.exList)).getExpandableListAdapter();
		StringBuilder names = new StringBuilder();
		for (int g = 0; g < feeds.getGroupCount(); g++) {
			names.append('[').append(((FeedCategory) feeds.getGroup(g)).getName()).append(']');
			for (int c = 0; c < feeds.getChildrenCount(g); c++)
				names.append(((Feed) feeds.getChild(g, c)).getName()).append(',');
		}
		return names.toString();
	}

	/** Long-presses a row of the feed tree and picks a context menu item. */
	static void feedMenu(Activity main, String category, String feed, int item) {
		ExpandableListAdapter tree = ((ExpandableListView) main.findViewById(R.id.exList)).getExpandableListAdapter();
		for (int g = 0; g < tree.getGroupCount(); g++) {
			if (!((FeedCategory) tree.getGroup(g)).getName().equals(category))
				continue;
			int child = -1;
			for (int c = 0; feed != null && c < tree.getChildrenCount(g); c++)
				if (((Feed) tree.getChild(g, c)).getName().equals(feed))
					child = c;
			final long packed = feed == null ? ExpandableListView.getPackedPositionForGroup(g)
					: ExpandableListView.getPackedPositionForChild(g, child);
			Fragment fragment = ReflectionHelpers.getField(main, "feedListFragment");
			fragment.onContextItemSelected(new RoboMenuItem(item) {
				@Override
				public ContextMenu.ContextMenuInfo getMenuInfo() {
					return new ExpandableListView.ExpandableListContextMenuInfo(null, packed, 0);
				}
			});
			AppHost.idle();
			return;
		}
		throw new AssertionError(category);
	}

	/**
	 * Confirms the latest AlertDialog with its positive button, then idles so the effects land.
	 */
	static void yes() {
		((AlertDialog) latest()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	/** Scans a picture through the side menu's "Scan QR code" and hands the scanner's result back. */
	static void scan(Activity main, String picture) {
		ListFragment menu = ReflectionHelpers.getField(main, "menuFragment");
		ListView rows = menu.getListView();
		// Side-menu rows are matched by their tag against the string id of the scan entry, and the
		// matching row is clicked.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			if (row.getTag().equals(R.string.menu_scan_qrcode))
				rows.performItemClick(row, i, i);
		}
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// The zxing.picture property is set only while the scanner is built and is cleared in
		// finally. The scanner's result code and intent are then handed back to main as the answer
		// to its request.
		System.setProperty("zxing.picture", picture);
		try {
			Activity scanner = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
			shadowOf(main).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		} finally {
			System.clearProperty("zxing.picture");
		}
		AppHost.idle();
	}

	@Test
	public void feedsInTheTreeAreEditedSharedScannedBackAndDeletedWithTheirCategory() throws Exception {
		Activity main = AppHost.launch();
		String url = server.url("/feed.xml");
		int id = feedDao.addOrUpdate(AppHost.app(), -1, "Local", "First", url, 10, 2, 1, null);
		feedDao.addOrUpdate(AppHost.app(), -1, "Local", "Second", server.url("/2.xml"), 10, 2, 1, null);
		feedDao.addOrUpdate(AppHost.app(), -1, "Other", "Third", server.url("/3.xml"), 10, 2, 1, null);
		// First is refreshed so it has articles, and a media file is placed in its media folder.
		// The tree is then reloaded to show all three feeds.
		assertTrue(AppHost.refresh(id));
		File media = new File(AppConfig.getMediaDirFor(id), "1.html");
		media.createNewFile();
		((FeedListFragment) ReflectionHelpers.getField(main, "feedListFragment")).reloadFeeds(true);
		AppHost.idle();

		// Item 40 on First opens its property dialog, where the title is changed and saved.
		feedMenu(main, "Local", "First", 40);
		type(latest(), R.id.feed_title, "Renamed");
		latest().findViewById(R.id.dialog_button_ok).performClick();
		AppHost.idle();
		assertEquals("Renamed", feedDao.get(id).getName());
		assertTrue(tree(main).contains("Renamed,"));

		new File(AppConfig.TEMP_DIR).mkdirs();
		// After item 70 starts a chooser, the picture at TEMP_DIR QR.png is scanned. Confirming
		// the prompt then shows a property dialog with the shared feed's URL.
		feedMenu(main, "Local", "Renamed", 70);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
		scan(main, AppConfig.TEMP_DIR + "QR.png");
		yes();
		assertEquals(url, ((EditText) latest().findViewById(R.id.feed_url)).getText().toString());
		// Two rows now carry the URL: the renamed feed and the one added from the scan.
		assertEquals(2, feedDao.find("Url=?", new String[] {url}).size());

		// Item 60 on the feed, once confirmed, removes the feed, its articles and its media file.
		// On a category row it removes the category and its feed.
		feedMenu(main, "Local", "Renamed", 60);
		yes();
		assertNull(feedDao.get(id));
		assertEquals(0, new ArticleDaoImpl(AppHost.app()).getCount("FeedId=" + id));
		assertFalse(media.exists());
		feedMenu(main, "Other", null, 60);
		yes();
		assertEquals(0, feedDao.getCount("Name='Third'"));
		assertEquals(0, new FeedCategoryDaoImpl(AppHost.app()).getCount("Name='Other'"));
	}

	static String qr(JSONObject payload) throws Exception {
		String picture = AppConfig.TEMP_DIR + "camera.png";
		new File(AppConfig.TEMP_DIR).mkdirs();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// The payload JSON is compressed with StringUtils.compress and drawn as a QR code of
			// size 350. It is saved as PNG at quality 90 in TEMP_DIR, where scan reads it.
			QRCodeEncoder.encode(StringUtils.compress(payload.toString()), 350).compress(Bitmap.CompressFormat.PNG, 90, out);
		}
		return picture;
	}

	@Test
	public void scannedDigesterIsImportedAsAUserOneAndOpenedWhileAnUnknownTypeIsIgnored() throws Exception {
		Activity main = AppHost.launch();
		Dialog before = latest();
		// A payload of Type Video is ignored: the latest dialog is still the one shown before the
		// scan.
		scan(main, qr(new JSONObject().put("Type", "Video").put("Description", "clip").put("Json", new JSONObject())));
		assertSame(before, latest());

		// The digester arrives marked SYS, yet once confirmed it is stored as USER. Its detail
		// screen then opens with the new id as RecordId.
		JSONObject digester = new JSONObject().put("Name", "Shared").put("ContentPattern", "<p>(.*?)</p>").put("DigesterType", "SYS");
		scan(main, qr(new JSONObject().put("Type", "Digester").put("Description", "Shared").put("Json", digester)));
		yes();
		WebPageDigester imported = new WebPageDigesterDaoImpl(AppHost.app()).findFirst("Name=?", new String[] {"Shared"});
		assertEquals("USER", imported.getDigesterType());
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(WebPageDigesterDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals((int) imported.getId(), detail.getIntExtra("RecordId", -1));
	}
}
