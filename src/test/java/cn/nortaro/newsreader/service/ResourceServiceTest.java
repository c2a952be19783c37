/*
 * Drives ResourceService as a bound service. bind builds it with Robolectric and registers its
 * binder so a ServiceClient connects to that same instance. Every reply's code and data are
 * appended in step to the codes and replies lists. Commands go out with sendCommand, and the tests
 * wait on codes with waitFor, which idles the main looper so replies are delivered. Meanwhile the
 * service's own threads fetch from the LocalHttpServer or from raw sockets the test answers by
 * hand. Refreshes are sent as command 4 and waited on until code 8; downloads as command 200,
 * waited on until 212 or 213, after which rows and files are read back.
 */
package cn.nortaro.newsreader.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import cn.nortaro.newsreader.AppConfig;
import cn.nortaro.newsreader.AppPreferences;
import cn.nortaro.newsreader.LocalHttpServer;
import cn.nortaro.newsreader.dd.dao.impl.ArticleDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.DownloadQueueDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.DownloadQueueThreadDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.FeedAndDigestersDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.FeedDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.WebPageDigesterDaoImpl;
import cn.nortaro.newsreader.dd.model.Article;
import cn.nortaro.newsreader.dd.model.DownloadQueue;
import cn.nortaro.newsreader.dd.model.DownloadQueueThread;
import cn.nortaro.newsreader.dd.model.FeedAndDigesters;
import cn.nortaro.newsreader.dd.model.Feed;
import cn.nortaro.newsreader.dd.model.WebPageDigester;
import cn.nortaro.newsreader.download.DownloadInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Drives the ResourceService the way the app does: bound through a ServiceClient, commands as
 * Messages, with feeds, pages, images and media served from 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceServiceTest {
	/**
	 * Three items, newest first by their dates: a thumbnail on the first, a media:content picture
	 * on the second and an audio enclosure on the third. BASE stands for the server's address.
	 */
	static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel>"
			+ "<title>Local</title><image><url>BASE/icon.png</url></image>"
			+ "<item><title>Fourth</title><link>BASE/page1.html</link><description>four</description>"
			+ "<pubDate>Wed, 04 Jan 2023 10:00:00 GMT</pubDate><media:thumbnail url=\"BASE/thumb.png\"/></item>"
			+ "<item><title>Third</title><link>BASE/page2.html</link><description>three</description>"
			+ "<dc:date>2023-01-03T10:00:00Z</dc:date><media:content url=\"BASE/pic.jpg\"/></item>"
			+ "<item><title>Second</title><link>BASE/talk.mp3</link><pubDate>Mon, 02 Jan 2023 10:00:00 GMT</pubDate>"
			+ "<enclosure url=\"BASE/talk.mp3\" type=\"audio/mpeg\"/></item>"
			+ "</channel></rss>";

	Application app;
	LocalHttpServer server;
	ServiceController<ResourceService> controller;
	ResourceService service;
	ServiceClient client;
	/**
	 * codes and replies are filled in step, so the reply at an index belongs to the code at the
	 * same index.
	 */
	final List<Integer> codes = new ArrayList<Integer>();
	final List<Bundle> replies = new ArrayList<Bundle>();
	final MessageListener listener = new MessageListener() {
		@Override
		public void onMessage(Message message) {
			codes.add(message.what);
			replies.add(message.getData());
		}
	};

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppConfig.setSettings(new AppPreferences(app));
		app.deleteDatabase(AppConfig.DATA_DB_PATH);
		// The media root must exist before downloads write under it.
		new File(AppConfig.getMediaRoot()).mkdirs();
		server = new LocalHttpServer();
		server.put("/feed.xml", "text/xml", FEED);
		server.put("/icon.png", "image/png", "icon-bytes");
		server.put("/thumb.png", "image/png", "thumb-bytes");
		server.put("/pic.jpg", "image/jpeg", "picture-bytes");
		// page1 has one body div and an image; page2 has two body divs, whose matches are joined.
		server.put("/page1.html", "text/html", "<div class=\"body\">Page one</div><img src=\"BASE/p1.png\">");
		server.put("/page2.html", "text/html", "<div class=\"body\">Page two</div><div class=\"body\">, more</div>");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	int addFeed(String url, int limit, boolean digested) {
		// As the tests below show, a limit of 0 or -1 stores all three items, 2 the newest two and
		// 1 only the newest.
		int feedId = new FeedDaoImpl(app).addOrUpdate(app, -1, "News", "Local", server.url(url), limit, 2, 1, null);
		// the second digester matches nothing: what the first one found is kept
		for (int i = 0; digested && i < 2; i++) {
			WebPageDigester digester = new WebPageDigester();
			digester.setName("body");
			digester.setUserAgent("test");
			digester.setContentPattern(i == 0 ? "<div class=\"body\">(.*?)</div>" : "<main>(.*?)</main>");
			digester.setImageUrlPattern("<img src=\"([^\"]+)\"");
			int digesterId = (int) new WebPageDigesterDaoImpl(app).insert(digester);
			FeedAndDigesters link = new FeedAndDigesters();
			link.setFeedId(feedId);
			link.setWebPageDigesterId(digesterId);
			// Sequence 0 puts the body-div digester before the main one.
			link.setSequence(i);
			new FeedAndDigestersDaoImpl(app).insert(link);
		}
		return feedId;
	}

	void bind() {
		// Only create() is run. The binder from onBind is registered with the shadow application,
		// so bindService hands this same instance to the client and tests can read its fields.
		controller = Robolectric.buildService(ResourceService.class).create();
		service = controller.get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ResourceService.class),
				service.onBind(null));
		client = new ServiceClient(app, listener);
		client.bind();
		// Binding counts as done once the service has sent code 3 to the listener.
		waitFor(() -> codes.contains(3));
	}

	void waitFor(BooleanSupplier done) {
		// The whole wait may take twenty seconds, and the assertion message lists the codes seen
		// so far.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out " + codes, System.currentTimeMillis() < end);
			// Replies reach the listener through the main looper, so it is idled on every pass;
			// the sleep gives the service's background threads time.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	void startRefresh(int feedId) {
		// Clearing first lets the waits and order checks see only this refresh's codes.
		codes.clear();
		Bundle data = new Bundle();
		data.putInt("feedId", feedId);
		// Command 4 with a feedId refreshes that feed. Sent without data, as the error test does,
		// it refreshes all feeds.
		client.sendCommand(4, data);
	}

	void refresh(int feedId) {
		startRefresh(feedId);
		waitFor(() -> codes.contains(8));
	}

	List<Article> articles(int feedId) {
		// Newest first, so index 0 is Fourth.
		return new ArticleDaoImpl(app).find(null, "FeedId = ?", new String[] { String.valueOf(feedId) }, null, null,
				"PublishDate DESC", null);
	}

	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	@Test
	public void refreshStoresNewArticlesOnceWithTheirResources() throws Exception {
		int feedId = addFeed("/feed.xml", 2, true);
		bind();

		refresh(feedId);
		// The replies must come in the order 16, 6, 10, 18.
		int registered = codes.indexOf(16);
		assertTrue(codes.toString(), registered >= 0 && codes.indexOf(6) > registered
				&& codes.indexOf(10) > codes.indexOf(6) && codes.indexOf(18) > codes.indexOf(10));
		List<Article> stored = articles(feedId);
		// The limit of 2 keeps Fourth and Third and drops Second.
		assertEquals(2, stored.size());
		Article fourth = stored.get(0), third = stored.get(1);
		assertEquals("Fourth", fourth.getTitle());
		// The digester replaced the description with the body div's text.
		assertEquals("Page one", fourth.getHtml().toString());
		// The thumbnail URL is the page's image found by the digester, while the local file holds
		// the bytes of the feed's media thumbnail.
		assertEquals(server.url("/p1.png"), fourth.getThumbnailUrl());
		assertEquals("thumb-bytes", read(fourth.getLocalThumbnailUrl()));
		// Both body divs on page2 match and are joined into Page two, more.
		assertEquals("Page two, more", third.getHtml().toString());
		assertTrue(third.getIsMediaContentDownloaded());
		assertEquals("picture-bytes", read(third.getLocalMediaContentUrl()));
		// The downloaded media picture doubles as the thumbnail.
		assertEquals(third.getLocalMediaContentUrl(), third.getLocalThumbnailUrl());
		Feed feed = new FeedDaoImpl(app).get(feedId);
		assertTrue(feed.getIsIconDownloaded());
		assertEquals("icon-bytes", read(feed.getIcon()));
		// The feed records the newest stored publish date.
		assertEquals(fourth.getPublishDate(), feed.getLastFeedPublishDate());

		// A second refresh adds no rows, so the count stays at 2 and the service stops loading.
		refresh(feedId);
		assertEquals(2, articles(feedId).size());
		assertFalse(service.loading);
	}

	@Test
	public void articlesWithoutDigestersKeepTheirOwnDescriptionAsHtml() {
		// With limit -1 and no digesters, every item is kept with its description as html.
		int feedId = addFeed("/feed.xml", -1, false);
		bind();
		refresh(feedId);
		List<Article> stored = articles(feedId);
		assertEquals(3, stored.size());
		assertEquals("four", stored.get(0).getHtml().toString());
		assertEquals("three", stored.get(1).getHtml().toString());
		// The audio enclosure marks Second as media content, but the refresh does not download it.
		assertTrue(stored.get(2).getIsVideoContent());
		assertFalse(stored.get(2).getIsMediaContentDownloaded());
	}

	@Test
	public void withDownloadImagesOffARefreshLeavesThumbnailsAndPictures() {
		// Turns the download_image preference off in the app's preference file before the service
		// is bound.
		app.getSharedPreferences("news_reader_prefs", Context.MODE_PRIVATE).edit().putBoolean("download_image", false).commit();
		int feedId = addFeed("/feed.xml", 2, false);
		bind();
		refresh(feedId);
		List<Article> stored = articles(feedId);
		assertNull(stored.get(0).getLocalThumbnailUrl());
		assertFalse(stored.get(1).getIsMediaContentDownloaded());
		assertTrue("icons still come", new FeedDaoImpl(app).get(feedId).getIsIconDownloaded());
	}

	@Test
	public void refreshEndsWhenAnArticleIsClearedWhileItsThumbnailDownloads() throws Exception {
		// A raw socket acts as the thumbnail host, so the test decides when the reply comes.
		try (ServerSocket slow = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			slow.setSoTimeout(20000);
			// The icon is removed and the limit is 1, so Fourth's thumbnail is the request this
			// socket waits for.
			server.put("/slow.xml", "text/xml", FEED.replace("<image><url>BASE/icon.png</url></image>", "")
					.replace("BASE/thumb.png", "http://127.0.0.1:" + slow.getLocalPort() + "/t.png"));
			int feedId = addFeed("/slow.xml", 1, false);
			bind();
			startRefresh(feedId);
			waitFor(() -> codes.contains(16));
			try (Socket thumbnail = slow.accept()) {
				// All articles are deleted while the thumbnail request is held open, and only then
				// is the reply sent. The refresh must still reach code 8 and stop loading.
				new ArticleDaoImpl(app).execSql("DELETE FROM Article", new Object[0]);
				thumbnail.getInputStream().read(new byte[4096]);
				thumbnail.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 5\r\n\r\nthumb".getBytes("UTF-8"));
			}
			waitFor(() -> codes.contains(8));
			assertFalse(service.loading);
		}
	}

	@Test
	public void aThumbnailCutOffMidwayIsNotStored() throws Exception {
		try (ServerSocket cut = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			cut.setSoTimeout(20000);
			// The thumbnail host declares 100 bytes but sends 5 before closing.
			server.put("/cut.xml", "text/xml", FEED.replace("BASE/thumb.png", "http://127.0.0.1:" + cut.getLocalPort() + "/t.png"));
			int feedId = addFeed("/cut.xml", 1, false);
			bind();
			startRefresh(feedId);
			waitFor(() -> codes.contains(16));
			try (Socket thumbnail = cut.accept()) {
				thumbnail.getInputStream().read(new byte[4096]);
				thumbnail.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 100\r\n\r\nthumb".getBytes("UTF-8"));
			}
			waitFor(() -> codes.contains(8));
			// The short body leaves the article with no local thumbnail.
			assertNull(articles(feedId).get(0).getLocalThumbnailUrl());
		}
	}

	@Test
	public void repliesToACollectedListenerAreDropped() {
		int feedId = addFeed("/feed.xml", 0, false);
		bind();
		// Only a weak reference holds the second listener, so garbage collection can clear it.
		WeakReference<MessageListener> gone = new WeakReference<MessageListener>(new MessageListener() {
			@Override
			public void onMessage(Message message) {
			}
		});
		new ServiceClient(app, gone.get()).bind();
		// Waits until the service holds both clients.
		waitFor(() -> service.clients.size() == 2);
		// Runs up to 50 collections, stopping once the reference is cleared.
		for (int i = 0; gone.get() != null && i < 50; i++) {
			System.gc();
		}
		// The refresh must still finish and store all three items with one listener gone.
		refresh(feedId);
		assertEquals(3, articles(feedId).size());
	}

	@Test
	public void feedErrorsReachClientsAndRelativeIconsAreDropped() {
		// The icon becomes a path relative to the server root, broken.xml is malformed, and
		// missing.xml is not served.
		server.put("/relative.xml", "text/xml", FEED.replace("BASE/icon.png", "/icon.png"));
		server.put("/broken.xml", "text/xml", "<rss><channel><item><title>x</channel>");
		int relative = addFeed("/relative.xml", 0, false);
		addFeed("/broken.xml", 0, false);
		addFeed("/missing.xml", 0, false);
		bind();
		codes.clear();
		client.sendCommand(4);
		waitFor(() -> codes.contains(8));
		int errors = 0;
		for (int code : codes) {
			errors += code == 7 ? 1 : 0;
		}
		// The broken feed and the missing feed each send one 7.
		assertEquals(2, errors);
		Feed feed = new FeedDaoImpl(app).get(relative);
		// The relative icon is marked as handled with no icon stored, and the feed's items are
		// still kept.
		assertTrue(feed.getIsIconDownloaded());
		assertNull(feed.getIcon());
		assertEquals(3, articles(relative).size());
	}

	@Test
	public void cancelEndsTheRefreshWithoutResourceDownloads() {
		int feedId = addFeed("/feed.xml", 0, true);
		bind();
		startRefresh(feedId);
		// Command 9 sent right after the start cancels the refresh.
		client.sendCommand(9);
		waitFor(() -> codes.contains(8));
		// No 10 arrives and the icon is never downloaded.
		assertFalse(codes.contains(10));
		assertFalse(service.loading);
		assertFalse(new FeedDaoImpl(app).get(feedId).getIsIconDownloaded());
	}

	@Test
	public void alarmRefreshesAllFeeds() {
		// With background sync on, create() schedules an alarm.
		app.getSharedPreferences("news_reader_prefs", Context.MODE_PRIVATE).edit()
				.putBoolean("enable_background_sync", true).commit();
		int feedId = addFeed("/feed.xml", 0, false);
		controller = Robolectric.buildService(ResourceService.class).create();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		// Starting the service with the alarm's intent refreshes every feed. No client is bound,
		// so the test waits on the loading flag instead of a code.
		controller.withIntent(shadowOf(alarm.operation).getSavedIntent()).startCommand(0, 1);
		waitFor(() -> !controller.get().loading);
		assertEquals(3, articles(feedId).size());
	}

	@Test
	public void mediaDownloadStopsAndResumesFromItsSavedBlocks() throws Exception {
		// Each byte is i times 31 cut to a byte, so a block written at a wrong offset would change
		// the file.
		byte[] media = new byte[90000];
		for (int i = 0; i < media.length; i++) {
			media[i] = (byte) (i * 31);
		}
		server.put("/talk.mp3", "audio/mpeg", media);
		DownloadInfo info = mediaDownload(server.url("/talk.mp3"));
		int itemId = info.getItemId();
		Bundle data = new Bundle();
		data.putSerializable("DownloadMessage", info);
		bind();

		// Command 200 starts the download, and 210 must come before 211.
		client.sendCommand(200, data);
		waitFor(() -> codes.contains(211));
		assertTrue(codes.indexOf(210) < codes.indexOf(211));
		// Command 299 stops the download. The 213 reply carries the info titled User stopped, and
		// the queue row stays for the resume.
		client.sendCommand(299);
		waitFor(() -> codes.contains(213));
		DownloadInfo stopped = (DownloadInfo) replies.get(codes.indexOf(213)).getSerializable("DownloadMessage");
		assertEquals("User stopped", stopped.getTitle());
		assertEquals(1, new DownloadQueueDaoImpl(app).find().size());

		// Only ranges requested from now on are recorded, so the check below sees just the resume.
		server.ranges.clear();
		client.sendCommand(200, data);
		waitFor(() -> codes.contains(212));
		// No request starts at byte 0, so the resumed blocks continue from their saved lengths.
		assertFalse(server.ranges.toString(), server.ranges.toString().contains("bytes=0-"));
		// The file must match byte for byte, the queue row must be gone and the article must point
		// at the file.
		assertArrayEquals(media, Files.readAllBytes(new File(info.getSaveTo(), info.getLocalFileName()).toPath()));
		assertTrue(new DownloadQueueDaoImpl(app).find().isEmpty());
		Article done = new ArticleDaoImpl(app).get(itemId);
		assertTrue(done.getIsMediaContentDownloaded());
		assertEquals(new File(info.getSaveTo(), info.getLocalFileName()).getPath(), done.getLocalMediaContentUrl());
	}

	/** A download of url for a new article, as the article's download button asks for it. */
	DownloadInfo mediaDownload(String url) {
		// The feed only gives the article a feed id and a media directory.
		int feedId = addFeed("/feed.xml", 0, false);
		Article article = new Article();
		article.setFeedId(feedId);
		article.setTitle("Talk");
		article.setMediaContentUrl(url);
		int itemId = (int) new ArticleDaoImpl(app).insert(article);
		DownloadInfo info = new DownloadInfo();
		info.setItemId(itemId);
		info.setDescription("Talk");
		info.setDownloadUrl(url);
		info.setSaveTo(AppConfig.getMediaDirFor(feedId));
		// The file is named after the item id.
		info.setLocalFileName(itemId + "_media");
		return info;
	}

	/** Sends the download to the service and waits for its end, 212 or 213. */
	DownloadInfo download(DownloadInfo info) {
		Bundle data = new Bundle();
		data.putSerializable("DownloadMessage", info);
		codes.clear();
		replies.clear();
		client.sendCommand(200, data);
		waitFor(() -> codes.contains(212) || codes.contains(213));
		// The last reply received is taken as the ending info.
		return (DownloadInfo) replies.get(codes.size() - 1).getSerializable("DownloadMessage");
	}

	/** A paused download as a stop leaves it: its queue row with the file size, and each block's saved length. */
	DownloadInfo pausedDownload(String url, long size, long... saved) {
		DownloadInfo info = mediaDownload(url);
		DownloadQueue queue = new DownloadQueue();
		queue.setItemId(info.getItemId());
		queue.setDownloadUrl(url);
		queue.setFileSize(size);
		queue.setSaveTo(info.getSaveTo());
		queue.setLocalFileName(info.getLocalFileName());
		queue.setIsDownloading(false);
		queue.setIsSuspended(true);
		// Each block row gets id i + 1 and the saved length given for it.
		int queueId = (int) new DownloadQueueDaoImpl(app).insert(queue);
		for (int i = 0; i < saved.length; i++) {
			DownloadQueueThread block = new DownloadQueueThread();
			block.setQueueId(queueId);
			block.setDownloadUrl(url);
			block.setDownloadThreadId(i + 1);
			block.setDownloadLength(saved[i]);
			new DownloadQueueThreadDaoImpl(app).insert(block);
		}
		return info;
	}

	@Test
	public void downloadsEndOnAnErrorStatusAndKeepTheirBlocksInPlace() throws Exception {
		// Uses 89999 bytes, one short of 90000, so the last of the three blocks is the shorter
		// one.
		byte[] media = new byte[89999];
		for (int i = 0; i < media.length; i++) {
			media[i] = (byte) (i * 31);
		}
		bind();
		// a resumed download whose file is gone from the server ends with the error, paused
		DownloadInfo gone = download(pausedDownload(server.url("/gone.mp3"), 90000, 0, 0, 0));
		// The missing file ends the resumed download with 213 and a title that mentions not found.
		assertTrue(codes.toString(), codes.contains(213) && gone.getTitle().contains("not found"));
		// The row stays suspended for a later resume.
		assertTrue(new DownloadQueueDaoImpl(app).find().get(0).getIsSuspended());
		// The row is removed before the next download sets up its own.
		new DownloadQueueDaoImpl(app).execSql("DELETE FROM DownloadQueue", new Object[0]);

		// the shorter last block, already complete, is not asked for again
		server.put("/talk.mp3", "audio/mpeg", media);
		// Blocks one and two have saved 0 bytes and block three has saved 29999.
		DownloadInfo resumed = pausedDownload(server.url("/talk.mp3"), media.length, 0, 0, 29999);
		byte[] saved = media.clone();
		// The first 60000 bytes are zeroed, so the file holds real data only from byte 60000 on,
		// the 29999 bytes the third block saved. The final comparison shows that the first two
		// blocks were fetched again.
		Arrays.fill(saved, 0, 60000, (byte) 0);
		Files.write(new File(resumed.getSaveTo(), resumed.getLocalFileName()).toPath(), saved);
		download(resumed);
		assertTrue(codes.toString(), codes.contains(212));
		// A request from byte 89999, which is 60000 plus the 29999 saved, would ask again for the
		// already complete last block.
		assertFalse(server.ranges.toString(), server.ranges.toString().contains("bytes=89999-"));
		assertArrayEquals(media, Files.readAllBytes(new File(resumed.getSaveTo(), resumed.getLocalFileName()).toPath()));

		// a server that ignores Range sends the whole file to each block
		HttpServer whole = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// This handler answers every request with status 200 and the whole body, whatever Range
		// asks for.
		whole.createContext("/", ex -> {
			ex.sendResponseHeaders(200, media.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(media);
			}
		});
		whole.setExecutor(Executors.newCachedThreadPool());
		whole.start();
		try {
			DownloadInfo info = download(mediaDownload("http://127.0.0.1:" + whole.getAddress().getPort() + "/whole.mp3"));
			assertTrue(codes.toString(), codes.contains(212));
			// Length and content still come out as the 89999 bytes sent.
			assertEquals(media.length, (long) info.getDownloadLength());
			assertArrayEquals(media, Files.readAllBytes(new File(info.getSaveTo(), info.getLocalFileName()).toPath()));
		} finally {
			// stop(0) closes the server at once, even when an assertion has failed.
			whole.stop(0);
		}
	}
}
