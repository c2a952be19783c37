/*
 * Checks the settings, about and widget screens under Robolectric. Preferences are changed by
 * tapping their list rows and picking dialog entries, then read back through a fresh
 * AppPreferences. The download-folder tests hand FileDialog results back to SettingsActivity and
 * poll until the stored folder changes, because the move does not finish at once.
 */
package cn.nortaro.newsreader.forms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.nortaro.newsreader.AboutActivity;
import cn.nortaro.newsreader.AppConfig;
import cn.nortaro.newsreader.AppPreferences;
import cn.nortaro.newsreader.R;
import cn.nortaro.newsreader.SettingsActivity;
import cn.nortaro.newsreader.service.ResourceService;
import cn.nortaro.newsreader.widgets.FileDialog;
import cn.nortaro.newsreader.widgets.ReaderWidget;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		AppConfig.setSettings(new AppPreferences(context));
		context.deleteDatabase(AppConfig.DATA_DB_PATH);
		// The download directory must exist before the folder tests move files from it or compare
		// against it.
		new File(AppConfig.DOWNLOAD_DIR).mkdirs();
	}

	/** Taps the row of a preference, as the user does. */
	static void tap(PreferenceActivity activity, int keyId) {
		ListView list = activity.getListView();
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// A row matches when its item is the very Preference found by key; a key missing from
			// the list fails the test.
			if (rows.getItem(i) == activity.findPreference(activity.getString(keyId))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		fail("no preference " + activity.getString(keyId));
	}

	static void choose(int item) {
		// item is the zero-based entry of the latest list dialog; the looper is idled afterwards
		// so the choice is stored.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, item, item);
		dialog.dismiss(); // the list preference posts this to the dialog's window
		FeedFormsTest.idle(0);
	}

	@Test
	public void preferencesChosenOnTheScreenAreReadBackAndBackgroundSyncIsRescheduled() {
		// The service is created first so it is running while the preferences change, and is
		// destroyed at the end.
		ResourceService service = Robolectric.buildService(ResourceService.class).create().get();
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		tap(activity, R.string.pref_enable_background_sync);
		tap(activity, R.string.pref_sync_interval);
		// The third interval entry is stored as 10800000 ms, which is three hours.
		choose(2);
		tap(activity, R.string.pref_lookup_dictionary);
		choose(2);
		tap(activity, R.string.pref_night_reading_mode);
		// Night mode and download image are each tapped once; the reads below show the first
		// turned on and the second turned off.
		tap(activity, R.string.pref_download_image);

		AppPreferences settings = new AppPreferences(context);
		assertTrue(settings.isBackgroundSyncEnabled());
		assertEquals(10800000L, settings.getSyncInterval());
		assertEquals("MDICT", settings.getLookupDictionary());
		assertTrue(settings.isNightReadingMode());
		assertFalse(settings.isDownloadImage());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// The next alarm repeats at the chosen interval, so the preference change reached the
		// background sync schedule.
		assertEquals(10800000L, alarm.getIntervalMs());
		service.onDestroy();
	}

	@Test
	public void downloadFolderMovesToAFolderChosenInTheFileDialogThenToANewSiblingTypedThere() throws Exception {
		File media = new File(AppConfig.DOWNLOAD_DIR, "medias/3/1.html");
		media.getParentFile().mkdirs();
		Files.write(media.toPath(), "<p>story</p>".getBytes("UTF-8"));
		// To list moved/, going up one level from where FileDialog opens must reach ROOT_DIR.
		File target = new File(AppConfig.ROOT_DIR, "moved");
		target.mkdirs();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		tap(settings, R.string.pref_download_folder);
		Intent request = shadowOf(settings).getNextStartedActivity();
		assertEquals(new ComponentName(context, FileDialog.class), request.getComponent());

		FileDialog dialog = Robolectric.buildActivity(FileDialog.class, request).setup().get();
		ListView list = dialog.getListView();
		shadowOf(list).performItemClick(rowOf(list, ".."));
		shadowOf(list).performItemClick(rowOf(list, "moved/"));
		dialog.findViewById(R.id.file_dialog_select).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		Intent result = shadowOf(dialog).getResultIntent();
		// Select returns RESULT_OK with the chosen path, without a trailing slash, in RESULT_PATH.
		assertEquals(target.getPath(), result.getStringExtra("RESULT_PATH"));

		moveTo(settings, request, result);
		// The media file keeps its medias/3 path under the new folder, the old copy is gone, and
		// the stored folder gains a trailing slash.
		assertTrue(new File(target, "medias/3/1.html").isFile());
		assertFalse(media.exists());
		assertEquals(target.getPath() + "/", new AppPreferences(context).getDownloadFolder());

		File sibling = new File(AppConfig.ROOT_DIR, "moved2");
		// moved2 does not exist yet; passing it as the result path makes the app create it and
		// move the files again.
		moveTo(settings, request, new Intent().putExtra("RESULT_PATH", sibling.getPath()));
		assertTrue("a new folder next to the current one", new File(sibling, "medias/3/1.html").isFile());
	}

	private void moveTo(SettingsActivity settings, Intent request, Intent result) throws Exception {
		// The preference holds the path with a trailing slash, so the poll compares against that
		// form.
		String folder = result.getStringExtra("RESULT_PATH") + "/";
		shadowOf(settings).receiveResult(request, Activity.RESULT_OK, result);
		// Polls up to 100 rounds of 50 ms, about five seconds. On timeout it just returns, and the
		// callers' assertions report the failure.
		for (int i = 0; i < 100 && !folder.equals(new AppPreferences(context).getDownloadFolder()); i++) {
			Thread.sleep(50);
			FeedFormsTest.idle(0);
		}
	}

	private static int rowOf(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Returns the index of the first row whose item equals name, such as ".." or "moved/";
			// a missing name fails the test.
			if (name.equals(list.getAdapter().getItem(i))) return i;
		}
		throw new AssertionError(name);
	}

	@Test
	public void downloadFolderInsideTheCurrentOneIsRefused() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		tap(settings, R.string.pref_download_folder);
		Intent request = shadowOf(settings).getNextStartedActivity();
		shadowOf(settings).receiveResult(request, Activity.RESULT_OK,
				new Intent().putExtra("RESULT_PATH", AppConfig.DOWNLOAD_DIR + "inner"));
		FeedFormsTest.idle(0);
		assertEquals(context.getString(R.string.msg_new_download_folder_cannot_be_sub), ShadowToast.getTextOfLatestToast());
		assertEquals(AppConfig.DOWNLOAD_DIR, new AppPreferences(context).getDownloadFolder());
	}

	@Test
	public void aboutShowsTheVersionAndTheLicense() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
		String shown = shadowOf((android.webkit.WebView) about.findViewById(R.id.webView)).getLastLoadData().data;
		// The text passed to the web view's loadData must be longer than 100 characters.
		assertTrue(shown.length() > 100);
	}

	@Test
	public void homeScreenWidgetIsDeclaredWithItsProviderAndShowsItsInitialLayout() throws Exception {
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName());
		// The first broadcast receiver for widget updates in this package must be ReaderWidget,
		// with its provider XML named in its meta-data.
		ActivityInfo receiver = context.getPackageManager().queryBroadcastReceivers(update, PackageManager.GET_META_DATA)
				.get(0).activityInfo;
		assertEquals(ReaderWidget.class.getName(), receiver.name);
		XmlResourceParser provider = context.getResources().getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
		// Skips to the first start tag, the provider's root element. Its android:initialLayout
		// attribute gives the layout resource id, or 0 when it is absent.
		while (provider.next() != XmlResourceParser.START_TAG) {
		}
		int layout = provider.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
		AppWidgetManager widgets = AppWidgetManager.getInstance(context);
		int id = shadowOf(widgets).createWidget(ReaderWidget.class, layout);
		// A widget made with that layout must yield a view.
		assertNotNull(shadowOf(widgets).getViewFor(id));
	}
}
