/*
 * Runs the real download service against LocalHttpServer, which serves three identical 300000-byte
 * files. A ServiceClient asks for downloads a, b and c, and DownloadQueueListActivity then shows
 * them as rows. The test deletes c through the row's context menu, pauses a with its control
 * button and resumes b. It then resumes a and checks the database rows, the Range headers the
 * server logged and the bytes of the saved file.
 */
package cn.nortaro.newsreader.forms;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.nortaro.newsreader.AppConfig;
import cn.nortaro.newsreader.AppHost;
import cn.nortaro.newsreader.AppPreferences;
import cn.nortaro.newsreader.DownloadQueueListActivity;
import cn.nortaro.newsreader.LocalHttpServer;
import cn.nortaro.newsreader.R;
import cn.nortaro.newsreader.dd.dao.impl.DownloadQueueDaoImpl;
import cn.nortaro.newsreader.dd.model.DownloadQueue;
import cn.nortaro.newsreader.download.DownloadInfo;
import cn.nortaro.newsreader.service.MessageListener;
import cn.nortaro.newsreader.service.ServiceClient;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadQueueScreenTest {
	private LocalHttpServer server;
	/**
	 * The body is large enough that a download is still running when the queue screen is checked.
	 */
	private final byte[] media = new byte[300000];
	private final MessageListener replies = new MessageListener() {
		public void onMessage(Message m) {
		}
	};
	/**
	 * DownloadQueueDaoImpl reads the queue rows in the database directly, apart from the screen's
	 * adapter.
	 */
	private final DownloadQueueDaoImpl queueDao = new DownloadQueueDaoImpl(AppHost.app());

	@Before
	public void setUp() throws Exception {
		AppConfig.setSettings(new AppPreferences(AppHost.app()));
		AppHost.app().deleteDatabase(AppConfig.DATA_DB_PATH);
		new File(AppConfig.getMediaRoot()).mkdirs();
		for (int i = 0; i < media.length; i++)
			media[i] = (byte) (i * 7);
		server = new LocalHttpServer();
		server.put("/a.mp3", "audio/mpeg", media);
		server.put("/b.mp3", "audio/mpeg", media);
		server.put("/c.mp3", "audio/mpeg", media);
		AppHost.bindRealService();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Asks the service for a download, as an article's download button does. */
	private DownloadInfo download(ServiceClient client, String name) {
		DownloadInfo info = new DownloadInfo();
		info.setDescription(name);
		info.setDownloadUrl(server.url("/" + name));
		info.setSaveTo(AppConfig.getMediaRoot());
		info.setLocalFileName(name);
		Bundle data = new Bundle();
		data.putSerializable("DownloadMessage", info);
		// The DownloadInfo travels to the service in the bundle under "DownloadMessage".
		client.sendCommand(200, data);
		return info;
	}

	private DownloadQueue row(ListView list, int position) {
		return (DownloadQueue) list.getAdapter().getItem(position);
	}

	private void control(ListView list, int position) {
		list.getAdapter().getView(position, null, list).findViewById(R.id.btn_download_control).performClick();
		AppHost.idle();
	}

	/** The control button of a row that is not downloading, with the mobile-network warning confirmed. */
	private void resume(ListView list, int position) {
		control(list, position);
		AlertDialog wifi = (AlertDialog) ShadowDialog.getLatestDialog();
		// The mobile-network warning is not always raised; the latest dialog may be an old one, so
		// it is confirmed only if it is showing.
		if (wifi.isShowing())
			wifi.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void queueScreenDeletesAWaitingDownloadAndPausesTheRunningOneUntilItIsResumed() throws Exception {
		ServiceClient client = new ServiceClient(AppHost.app(), replies);
		client.bind();
		download(client, "a.mp3");
		// Waiting until a.mp3 is queued keeps it first, so it is the row that starts downloading.
		assertTrue(AppHost.waitFor(() -> queueDao.getCount(null) == 1, 10));
		download(client, "b.mp3");
		download(client, "c.mp3");
		DownloadQueueListActivity activity = AppHost.start(new Intent(AppHost.app(), DownloadQueueListActivity.class));
		ListView list = (ListView) activity.findViewById(R.id.list_download_queue);
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 3 && row(list, 0).getIsDownloading(), 10));
		assertEquals("c.mp3", row(list, 2).getDescription());

		Fragment queue = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_download_queue);
		// Menu item 60 with a menu info at position 2 targets the c.mp3 row, and the positive
		// button confirms that it is removed.
		queue.onContextItemSelected(new RoboMenuItem(60) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 2, 2);
			}
		});
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 2, 10));

		// The control button on the running row pauses it before the whole body has arrived.
		control(list, 0);
		assertTrue(AppHost.waitFor(() -> !row(list, 0).getIsDownloading(), 10));
		assertTrue(row(list, 0).getDownloadLength() < media.length);
		// b.mp3, now at position 1, is resumed and leaves the list when it finishes.
		resume(list, 1);
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 1, 20));
		// For two seconds a must not restart by itself after b finishes.
		assertFalse("the paused download stays paused when another ends",
				AppHost.waitFor(() -> queueDao.find().get(0).getIsDownloading(), 2));
		// Clearing the log leaves only the ranges requested while a is resumed.
		server.ranges.clear();
		resume(list, 0);
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 0, 20));
		// No request starts at byte 0, so the resumed download carried on from the length already
		// saved.
		assertFalse(server.ranges.toString(), server.ranges.toString().contains("bytes=0-"));
		// The saved file equals the served bytes, so the parts before and after the pause join
		// correctly.
		assertArrayEquals(media, Files.readAllBytes(new File(AppConfig.getMediaRoot(), "a.mp3").toPath()));
		client.unbind();
	}
}
