/*
 * Covers the web-page digester screens: the list with its context menu, the detail screen that
 * tests a pattern on a page and saves it, the per-feed selector and QR sharing. In the selector,
 * checked rows are reordered by dragging. Digesters are inserted straight through the DAO into an
 * emptied database. Menus are built as RoboMenu items, wrapped in MenuWrapper where a screen takes
 * an ActionBarSherlock menu, and clicked directly.
 */
package cn.nortaro.newsreader.forms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.nortaro.mentity.util.JSONHelper;
import cn.nortaro.newsreader.AppConfig;
import cn.nortaro.newsreader.AppPreferences;
import cn.nortaro.newsreader.LocalHttpServer;
import cn.nortaro.newsreader.R;
import cn.nortaro.newsreader.WebPageDigesterDetailActivity;
import cn.nortaro.newsreader.WebPageDigesterListActivity;
import cn.nortaro.newsreader.WebPageDigesterListSelectorActivity;
import cn.nortaro.newsreader.dd.dao.impl.FeedAndDigestersDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.WebPageDigesterDaoImpl;
import cn.nortaro.newsreader.dd.model.FeedAndDigesters;
import cn.nortaro.newsreader.dd.model.WebPageDigester;
import cn.nortaro.newsreader.widgets.TouchListView;

import com.Zxing.CaptureActivity;
import com.actionbarsherlock.internal.view.menu.MenuWrapper;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebDigestersTest {
	private Context context;
	private WebPageDigesterDaoImpl dao;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		AppConfig.setSettings(new AppPreferences(context));
		context.deleteDatabase(AppConfig.DATA_DB_PATH);
		dao = new WebPageDigesterDaoImpl(context);
	}

	private int digester(String name, String type) {
		WebPageDigester d = new WebPageDigester();
		d.setName(name);
		d.setDescription(name + " pages");
		// (?is) makes the match case-insensitive and lets the dot cross line ends. The lazy group
		// captures each paragraph's text up to its first closing tag.
		d.setContentPattern("(?is)<p>(.*?)</p>");
		d.setDigesterType(type);
		// insert returns a long id, cast to int because the link setters and assertions here take
		// int.
		return (int) dao.insert(d);
	}

	/** Picks a context menu item for a list row, as a long press and a choice do. */
	private static RoboMenuItem contextItem(int id, final int position) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// The info carries the row position as both position and id, with no target view.
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	@Test
	public void listShowsDigestersAndDeletesAUserOneButRefusesASystemOne() {
		digester("System", "SYS");
		digester("Mine", "USER");
		WebPageDigesterListActivity activity = Robolectric.buildActivity(WebPageDigesterListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		assertEquals(2, list.getAdapter().getCount());

		// Item 60 on the SYS row at position 0 is refused with a toast. On the USER row at
		// position 1 it asks for confirmation and, once confirmed, removes that one.
		activity.onContextItemSelected(contextItem(60, 0));
		FeedFormsTest.idle(0);
		assertEquals(context.getString(R.string.msg_cannot_remove_sys_digester), ShadowToast.getTextOfLatestToast());
		activity.onContextItemSelected(contextItem(60, 1));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling 600 ms of virtual time runs work posted with a delay, after which the list shows
		// a single row.
		FeedFormsTest.idle(600);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("System", dao.find().get(0).getName());
	}

	@Test
	public void addedDigesterIsTestedOnAPageAndSaved() throws Exception {
		LocalHttpServer page = new LocalHttpServer();
		page.put("/story.html", "text/html", "<html><body><p>First part.</p><p>Second part.</p></body></html>");
		try {
			WebPageDigesterListActivity list = Robolectric.buildActivity(WebPageDigesterListActivity.class).setup().get();
			MenuWrapper listMenu = new MenuWrapper(new RoboMenu(list));
			list.onCreateOptionsMenu(listMenu);
			// The add item starts the detail screen, and its intent is replayed into a real detail
			// activity.
			list.onOptionsItemSelected(listMenu.findItem(R.id.menuItemAdd));
			Intent started = shadowOf(list).getNextStartedActivity();
			WebPageDigesterDetailActivity detail = Robolectric.buildActivity(WebPageDigesterDetailActivity.class, started).setup().get();
			((EditText) detail.findViewById(R.id.digester_name)).setText("Paragraphs");
			((EditText) detail.findViewById(R.id.digester_content_pattern)).setText("(?is)<p>(.*?)</p>");
			((EditText) detail.findViewById(R.id.digester_url_for_test)).setText(page.url("/story.html"));
			((android.widget.Spinner) detail.findViewById(R.id.digester_user_agent_choice)).setSelection(1);
			FeedFormsTest.idle(0);
			RoboMenu menu = new RoboMenu(detail);
			detail.onCreateOptionsMenu(new MenuWrapper(menu));

			// The web view is polled, up to 100 rounds of 50 ms, until the digested text has been
			// loaded into it.
			menu.findMenuItem(context.getString(R.string.menu_digester_test)).click();
			ShadowWebView web = shadowOf((android.webkit.WebView) detail.findViewById(R.id.digester_web_view));
			for (int i = 0; i < 100 && web.getLastLoadDataWithBaseURL() == null; i++) {
				Thread.sleep(50);
				FeedFormsTest.idle(0);
			}
			// Both paragraph captures are joined with no separator.
			assertEquals("First part.Second part.", web.getLastLoadDataWithBaseURL().data);

			// Save closes with RESULT_OK and stores the digester as USER with its test URL and
			// user agent.
			menu.findMenuItem(context.getString(R.string.menu_digester_save)).click();
			assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
			WebPageDigester saved = dao.find().get(0);
			assertEquals("Paragraphs", saved.getName());
			assertEquals("USER", saved.getDigesterType());
			assertEquals(page.url("/story.html"), saved.getUrlForTest());
			assertTrue(saved.getUserAgent().contains("Android"));
		} finally {
			// Stops the page server even when an assertion failed.
			page.stop();
		}
	}

	@Test
	public void digestersChosenForAFeedAreSavedOnBackInTheDraggedOrder() {
		int a = digester("A", "SYS");
		int b = digester("B", "SYS");
		int c = digester("C", "USER");
		FeedAndDigestersDaoImpl links = new FeedAndDigestersDaoImpl(context);
		FeedAndDigesters link = new FeedAndDigesters();
		// Feed 7 is already linked to B at sequence 0, and the selector lists B first.
		link.setFeedId(7);
		link.setWebPageDigesterId(b);
		link.setSequence(0);
		links.insert(link);

		WebPageDigesterListSelectorActivity activity = Robolectric.buildActivity(WebPageDigesterListSelectorActivity.class,
				new Intent(context, WebPageDigesterListSelectorActivity.class).putExtra("FeedId", 7)).setup().get();
		TouchListView list = (TouchListView) activity.findViewById(android.R.id.list);
		assertEquals("B", ((WebPageDigester) list.getAdapter().getItem(0)).getName());
		// Clicking the third row adds C to the chosen digesters; A is never clicked and is not
		// saved.
		shadowOf(list).performItemClick(2);
		// The drag starts 5 pixels into the third row and ends 5 pixels into the first. Down, move
		// and up events at x 5 lift C above B.
		int from = list.getChildAt(2).getTop() + 5, to = list.getChildAt(0).getTop() + 5;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, from, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 5, to, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 5, to, 0));
		// Back saves the chosen digesters in list order, with sequences from 0: C at 0 and B at 1.
		activity.onBackPressed();

		List<FeedAndDigesters> saved = links.listByFeedId(7);
		assertEquals(2, saved.size());
		assertEquals(c, saved.get(0).getWebPageDigesterId());
		assertEquals(0, saved.get(0).getSequence());
		assertEquals(b, saved.get(1).getWebPageDigesterId());
		assertEquals(1, saved.get(1).getSequence());
	}

	@Test
	public void sharedDigesterQrCodeScansBackToItsJson() throws Exception {
		digester("Mine", "USER");
		new File(AppConfig.TEMP_DIR).mkdirs();
		WebPageDigesterListActivity activity = Robolectric.buildActivity(WebPageDigesterListActivity.class).setup().get();
		activity.onContextItemSelected(contextItem(70, 0));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

		// The scanner is built with no intent while the property names TEMP_DIR QR.png. It answers
		// RESULT_OK with the payload JSON in its qrcode extra; the property is cleared in finally.
		System.setProperty("zxing.picture", AppConfig.TEMP_DIR + "QR.png");
		try {
			CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
			assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
			JSONObject payload = new JSONObject(shadowOf(scanner).getResultIntent().getStringExtra("qrcode"));
			assertEquals("Digester", payload.getString("Type"));
			// The Json member parses back into a WebPageDigester with the shared name.
			assertEquals("Mine", JSONHelper.parseObject(payload.getJSONObject("Json"), WebPageDigester.class).getName());
		} finally {
			System.clearProperty("zxing.picture");
		}
	}
}
