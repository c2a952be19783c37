package cn.nortaro.newsreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.nortaro.newsreader.dd.model.FeedCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: `mvn -B -q test -Dtest=StartApp` launches the app in Robolectric as its host (see AppHost)
 * and prints what the main screen shows. Surefire's default pattern leaves it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		// The service is bound before the launch, so the main screen comes up with it already
		// attached.
		AppHost.bindRealService();
		Activity main = AppHost.launch();
		System.out.println(describe(main));
	}

	/** The title, the status line, the feed tree, the article list and an open dialog, as text. */
	public static String describe(Activity main) {
		StringBuilder out = new StringBuilder("== ").append(main.getClass().getSimpleName()).append('\n');
		out.append("title: ").append(main.getActionBar().getTitle()).append('\n');
		// The status view is a private field read by reflection; if it is still null, the status
		// prints as an empty line.
		TextView status = ReflectionHelpers.getField(main, "messageView");
		out.append("status: ").append(status == null ? "" : status.getText().toString().trim()).append('\n');
		ExpandableListView tree = (ExpandableListView) main.findViewById(R.id.exList);
		ExpandableListAdapter feeds = tree.getExpandableListAdapter();
		out.append("feed tree:\n");
		for (int g = 0; g < feeds.getGroupCount(); g++) {
			// Groups are cast to FeedCategory, but children are printed through their toString.
			out.append("  ").append(((FeedCategory) feeds.getGroup(g)).getName()).append('\n');
			for (int c = 0; c < feeds.getChildrenCount(g); c++)
				out.append("    ").append(feeds.getChild(g, c)).append('\n');
		}
		ListView list = (ListView) main.findViewById(R.id.list_article);
		// If the layout has no article list, the article section stays empty instead of failing.
		ListAdapter articles = list == null ? null : list.getAdapter();
		out.append("articles:\n");
		for (int i = 0; articles != null && i < articles.getCount(); i++)
			out.append("  ").append(((cn.nortaro.newsreader.dd.model.Article) articles.getItem(i)).getTitle()).append('\n');
		// Only the most recent dialog is reported, and only while it is an AlertDialog that is
		// still showing.
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof AlertDialog && dialog.isShowing())
			out.append("dialog: ").append(shadowOf((AlertDialog) dialog).getMessage()).append('\n');
		return out.toString();
	}
}
