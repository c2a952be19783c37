package cn.nortaro.newsreader.forms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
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

import com.Zxing.CaptureActivity;
import com.actionbarsherlock.view.Menu;

import java.io.File;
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
		server.put("/feed.xml", "text/xml", "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Local</title>"
				+ "<item><title>Hello</title><link>BASE/a.html</link><description>first</description></item></channel></rss>");
		AppHost.bindRealService();
	}

	@After
	public void tearDown() {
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
		menu.getItem(0).getActionView().performClick();
		latest().findViewById(R.id.layout_add_feed_by_url).performClick();
		Dialog property = latest();

		property.findViewById(R.id.btn_add_feed_category).performClick();
		AlertDialog prompt = (AlertDialog) latest();
		((EditText) ReflectionHelpers.getField(ReflectionHelpers.getField(prompt, "mAlert"), "mView")).setText("Local");
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals("Local", ((Spinner) property.findViewById(R.id.feed_category)).getSelectedItem());

		property.findViewById(R.id.btn_select_template).performClick();
		ListView templates = ((AlertDialog) latest()).getListView();
		templates.performItemClick(null, 0, 0);
		assertEquals("template/template_article.html",
				((EditText) property.findViewById(R.id.feed_display_template)).getText().toString());

		type(property, R.id.feed_title, "Local news");
		property.findViewById(R.id.dialog_button_ok).performClick();
		AppHost.idle();
		assertEquals(AppHost.app().getString(R.string.msg_feed_url_cannot_blank), ShadowToast.getTextOfLatestToast());
		assertTrue(property.isShowing());
		type(property, R.id.feed_url, server.url("/feed.xml"));
		property.findViewById(R.id.dialog_button_ok).performClick();
		AppHost.idle();

		assertFalse(property.isShowing());
		Feed feed = feedDao.find("Url=?", new String[] {server.url("/feed.xml")}).get(0);
		assertEquals("template/template_article.html", feed.getTemplateFile());
		assertTrue(tree(main).contains("Local news"));
		assertTrue(AppHost.refresh(feed.getId()));
		assertEquals("Hello", new ArticleDaoImpl(AppHost.app()).find("FeedId=?", new String[] {String.valueOf(feed.getId())}).get(0).getTitle());
	}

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
}
