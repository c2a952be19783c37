/*
 * Exercises the article reader end to end under Robolectric. setUp clears the database, serves a
 * three-item RSS feed from a LocalHttpServer, launches the main screen, adds the feed and
 * refreshes it, so each test starts with three stored articles. A test opens one with open(index),
 * which starts ArticleActivity and finds its ArticleFragment, then reads the rendered HTML through
 * page(). It acts through AppHost.click on action-bar items, popup(entry) on the popup menu, touch
 * events on the web view, or the WebFormUtil object the page exposes as mtsinfo. Results are
 * checked in the page, the DAO rows, the settings, toasts and started intents.
 */
package cn.nortaro.newsreader.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.VideoView;

import cn.nortaro.newsreader.AppConfig;
import cn.nortaro.newsreader.AppHost;
import cn.nortaro.newsreader.ArticleActivity;
import cn.nortaro.newsreader.LocalHttpServer;
import cn.nortaro.newsreader.R;
import cn.nortaro.newsreader.VideoPlayerActivity;
import cn.nortaro.newsreader.WebBrowseActivity;
import cn.nortaro.newsreader.WebFormUtil;
import cn.nortaro.newsreader.dd.dao.impl.ArticleDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.FeedDaoImpl;
import cn.nortaro.newsreader.dd.model.Article;
import cn.nortaro.newsreader.photoviewer.PhotoViewActivity;
import cn.nortaro.newsreader.photoviewer.touchview.ImageViewTouch;
import cn.nortaro.newsreader.util.AppUtils;
import cn.nortaro.newsreader.widgets.SwipeWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The reader's jobs, on articles that a refresh from a feed on 127.0.0.1 stored. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	/**
	 * BASE in the links stands for the server's address, as the link assertions under server.url
	 * show. The first description is escaped HTML that reaches the page as real tags. The third
	 * carries a script calling mtsinfo.viewPicture, so the security-policy test can show that feed
	 * script gets no nonce.
	 */
	static final String RSS = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Local</title>"
			+ "<item><title>First &amp; one</title><link>BASE/a1</link><description>&lt;p&gt;Body one&lt;p&gt;More</description><pubDate>Mon, 07 Dec 2026 10:00:00 GMT</pubDate></item>"
			+ "<item><title>Second</title><link>BASE/a2</link><description>Body two</description><pubDate>Tue, 08 Dec 2026 10:00:00 GMT</pubDate></item>"
			+ "<item><title>Third</title><link>BASE/a3</link><description>Body three&lt;script&gt;mtsinfo.viewPicture('x')&lt;/script&gt;</description><pubDate>Wed, 09 Dec 2026 10:00:00 GMT</pubDate></item>"
			+ "</channel></rss>";
	LocalHttpServer server;
	ArticleDaoImpl articleDao;
	/**
	 * These are the stored rows of the feed in Id order, so index 0, 1 and 2 are First, Second and
	 * Third as open(index) uses them.
	 */
	List<Article> articles;
	/**
	 * Both are set by each open call, so a test that opens twice works on the second article's
	 * activity and fragment.
	 */
	ArticleActivity reader;
	ArticleFragment fragment;

	@Before
	public void setUp() throws Exception {
		// Dropping the database first leaves each test with only this feed's three articles,
		// whatever an earlier test stored.
		AppHost.app().deleteDatabase(AppConfig.DATA_DB_PATH);
		AppHost.bindRealService();
		server = new LocalHttpServer();
		server.put("/rss", "application/rss+xml", RSS);
		AppHost.launch(); // the main screen loads the settings and the dictionary, as it does before any article opens
		int feedId = new FeedDaoImpl(AppHost.app()).addOrUpdate(AppHost.app(), -1, "Tech", "Local", server.url("/rss"), 10, 2, 1, null);
		// The refresh must succeed here, otherwise no test would have articles to open.
		assertTrue(AppHost.refresh(feedId));
		articleDao = new ArticleDaoImpl(AppHost.app());
		articles = articleDao.find(null, "FeedId = ?", new String[] { String.valueOf(feedId) }, null, null, "Id ASC", null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	void open(int index) {
		// The activity finds the article by the itemId extra, which is the stored row's id, not
		// the list index.
		reader = AppHost.start(new Intent(AppHost.app(), ArticleActivity.class).putExtra("itemId", articles.get(index).getId()));
		fragment = (ArticleFragment) reader.getSupportFragmentManager().findFragmentById(R.id.articleFragment);
		// Takes one started intent off the record, so later nextStarted checks, such as the null
		// one for an article without a link, see only what the test itself triggers.
		AppHost.nextStarted();
	}

	SwipeWebView webView() {
		// The flipper holds the article pages and the current child is the one showing. After next
		// or previous that is the newly loaded page, so callers fetch it again instead of keeping
		// a reference.
		SwipeWebView view = (SwipeWebView) ((android.widget.ViewFlipper) fragment.getView().findViewById(R.id.viewFlipper)).getCurrentView();
		view.setClickable(true); // as the platform's WebView is; Robolectric's stand-in is not
		return view;
	}

	String page() {
		// Returns the data of the last loadDataWithBaseURL call, which is the filled template
		// rather than a URL.
		return shadowOf(webView()).getLastLoadDataWithBaseURL().data;
	}

	/** Opens the popup from its action view and clicks its entry. */
	void popup(int entry) {
		// The popup exists only after its action view is clicked, so the latest popup window is
		// the one just opened. Entry 0 is night mode, 1 favourite, 2 share, 3 browser and 4 read
		// aloud.
		reader.findViewById(R.id.sat_main).performClick();
		PopupWindow window = shadowOf(AppHost.app()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		((ViewGroup) window.getContentView().findViewById(R.id.tracks)).getChildAt(entry).performClick();
		// Lets the work the click posted run before the caller asserts.
		AppHost.idle();
	}

	@Test
	public void readsAnArticleInTheTemplateAndStoresTheReadDate() {
		open(0);
		String html = page();
		// The title keeps its &amp; escape inside the heading, while the description's escaped
		// markup is inserted as real tags.
		assertTrue(html.contains("<h1>First &amp; one</h1>"));
		assertTrue(html.contains("Local ·"));
		assertTrue(html.contains("<p>Body one<p>More"));
		// Template placeholders have the form $NAME$ in capitals and underscores, so any match
		// means one was not replaced.
		assertFalse("a token is left: " + html, html.matches("(?s).*\\$[A-Z_]+\\$.*"));
		// Opening the article marks it read by storing a positive read date.
		assertTrue(articleDao.get(articles.get(0).getId()).getReadDate() > 0);
	}

	@Test
	public void onlyTheAppsOwnScriptsReachTheNativeInterface() throws Exception {
		open(2);
		String html = page();
		// Group 1 is the nonce, group 2 the rest of script-src, which holds the hash sources, and
		// group 3 the remaining directives.
		Matcher policy = Pattern.compile("<meta http-equiv=\"Content-Security-Policy\" content=\"script-src 'nonce-([^']+)'([^;]*);([^\"]*)\">").matcher(html);
		// The policy must come before the first script tag so that it is in force when scripts are
		// parsed.
		assertTrue(html, policy.find() && policy.start() < html.indexOf("<script"));
		assertTrue("the template's script runs", html.contains("<script nonce=\"" + policy.group(1) + "\" type=\"text/javascript\">"));
		// The third article's own script tag is copied without a nonce, so the policy keeps it
		// from running.
		assertTrue("the feed's does not", html.contains("Body three<script>mtsinfo"));
		assertTrue("nor does a frame", policy.group(3).contains("frame-src 'none'"));
		Matcher onload = Pattern.compile("<body onload=\"([^\"]+)\"").matcher(html);
		assertTrue(onload.find());
		// The inline onload handler is allowed by hash: the SHA-256 of its text, Base64-encoded,
		// must appear as a 'sha256-...' source in script-src.
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(onload.group(1).getBytes(StandardCharsets.UTF_8));
		assertTrue("the body's onload runs", policy.group(2).contains("'sha256-" + Base64.getEncoder().encodeToString(hash) + "'"));

		// from the target on, script reaches only the annotated methods: those that the app's scripts call
		assertTrue(AppHost.app().getApplicationInfo().targetSdkVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1);
		// TreeSets make a failing assertEquals print both sets sorted.
		Set<String> called = new TreeSet<String>(), annotated = new TreeSet<String>();
		// Collects every method name that the template script and the JS interface file call on
		// mtsinfo or AndroidJsInterface.
		Matcher call = Pattern.compile("(?:mtsinfo|AndroidJsInterface)\\.(\\w+)\\(").matcher(AppUtils.readAssetFile(AppHost.app(), "template_script.htm")
				.append(AppUtils.readAssetFile(AppHost.app(), "WebJsInterface.js")));
		while (call.find())
			called.add(call.group(1));
		for (Method method : WebFormUtil.class.getMethods())
			if (method.isAnnotationPresent(JavascriptInterface.class))
				annotated.add(method.getName());
		// Equality means every called method is annotated and no other public method of
		// WebFormUtil is exposed to page script.
		assertEquals(called, annotated);
	}

	@Test
	public void nextAndPreviousFromTheActionBarAndBySwipe() {
		open(1);
		AppHost.click(reader, "NextArticle");
		assertTrue(page().contains("Third"));
		long t = SystemClock.uptimeMillis();
		// A down at x 400 and an up at x 200 a tenth of a second later make a 200-pixel swipe to
		// the left, which takes the reader back from Third to Second.
		webView().onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		webView().onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 300, 0));
		assertTrue(page().contains("Second"));
		AppHost.click(reader, "PrevArticle");
		assertTrue(page().contains("First"));
	}

	@Test
	public void nextAndPreviousStopAtTheEndsOfTheFeed() {
		open(2);
		// Third is the last article, so next only toasts and leaves it showing.
		AppHost.click(reader, "NextArticle");
		assertEquals("No newer article found", ShadowToast.getTextOfLatestToast());
		assertTrue(page().contains("Third"));
		// First is the oldest article, so previous has nothing to show.
		open(0);
		AppHost.click(reader, "PrevArticle");
		assertEquals("No old article found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fontSizeGrowsAndShrinksWithinItsBounds() {
		open(0);
		// auto is the size the fragment computes. The first FontAdd stores auto + 1 and re-renders
		// the page at that size.
		int auto = fragment.getArticleTextSize();
		AppHost.click(reader, "FontAdd");
		assertEquals(auto + 1, AppConfig.getSettings().getArticleFontSize());
		assertTrue(page().contains("font-size: " + (auto + 1) + "px"));
		// 48 is the upper bound: growing from it stores 48 again.
		AppConfig.getSettings().setArticleFontSize(48);
		AppHost.click(reader, "FontAdd");
		assertEquals(48, AppConfig.getSettings().getArticleFontSize());
		AppConfig.getSettings().setArticleFontSize(1);
		AppHost.click(reader, "FontMinus");
		assertEquals("0 means the size from the screen", -1, AppConfig.getSettings().getArticleFontSize());
	}

	@Test
	public void popupMenuTogglesFavouriteAndNightMode() {
		open(0);
		// Entry 1 toggles favourite, so two clicks first set and then clear it in the stored row.
		popup(1);
		assertTrue(articleDao.get(articles.get(0).getId()).getIsFavorite());
		popup(1);
		assertFalse(articleDao.get(articles.get(0).getId()).getIsFavorite());
		// Entry 0 turns night mode on, and the page is rendered again with the dark #282828
		// colour.
		popup(0);
		assertTrue(AppConfig.getSettings().isNightReadingMode());
		assertTrue(page().contains("#282828"));
	}

	@Test
	public void popupMenuSharesTheLink() {
		open(0);
		// Entry 2 shares through a chooser whose wrapped intent is the ACTION_SEND.
		popup(2);
		Intent chooser = AppHost.nextStarted();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Only the start is checked: the shared text begins with the article's link.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(server.url("/a1")));
	}

	@Test
	public void popupMenuOpensTheLinkInTheBrowserWhichCopiesIt() {
		open(0);
		// Entry 3 starts the in-app browser with the link in the webUrl extra.
		popup(3);
		Intent intent = AppHost.nextStarted();
		assertEquals(server.url("/a1"), intent.getStringExtra("webUrl"));
		WebBrowseActivity browser = AppHost.start(intent);
		assertEquals(server.url("/a1"), shadowOf((android.webkit.WebView) browser.findViewById(R.id.web_browser)).getLastLoadedUrl());
		// button1 in the browser copies the loaded address to the clipboard.
		browser.findViewById(android.R.id.button1).performClick();
		ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(server.url("/a1"), clipboard.getText().toString());
		// a link tapped in the article's own text opens there too
		shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), server.url("/other"));
		assertEquals(server.url("/other"), AppHost.nextStarted().getStringExtra("webUrl"));

		Article noLink = articles.get(1);
		// Clearing the second article's link in its row before it opens exercises entry 3 with no
		// link.
		noLink.setLink("");
		articleDao.update(noLink);
		open(1);
		popup(3);
		assertNull("an article without a link opens no browser", AppHost.nextStarted());
	}

	@Test
	public void popupMenuReadsTheArticleAloud() {
		open(0);
		popup(4);
		TextToSpeech tts = ReflectionHelpers.getField(fragment, "tts");
		// The description <p>Body one<p>More is spoken in pieces split at the paragraph tags: an
		// empty piece before the first tag, then Body one, then More.
		assertEquals(java.util.Arrays.asList("", "Body one", "More"), shadowOf(tts).getSpokenTextList());
	}

	@Test
	public void speechEngineThatFailsToStartIsShutDownAndSpeakSaysItIsNotReady() {
		open(0);
		TextToSpeech tts = ReflectionHelpers.getField(fragment, "tts");
		// Reports a failed engine start through the listener the fragment registered.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.ERROR);
		AppHost.idle();
		assertTrue(shadowOf(tts).isShutdown());
		popup(4);
		// Reading aloud with no ready engine only shows a toast.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("TTS Engine not ready"));
	}

	@Test
	public void doubleTapTogglesFullScreen() {
		open(0);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 2; i++) {
			// Two taps at the same point, 100 ms apart and each 10 ms long, form a double tap,
			// which hides the action bar for full screen.
			webView().onTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_DOWN, 100, 100, 0));
			webView().onTouchEvent(MotionEvent.obtain(t, t + i * 100 + 10, MotionEvent.ACTION_UP, 100, 100, 0));
		}
		assertFalse(reader.getActionBar().isShowing());
	}

	@Test
	public void wordLookupAsksToInstallADictionaryThenSendsTheWordToIt() {
		// The dictionary is chosen through the app's preference key before open, so the page's
		// lookups use it.
		AppHost.app().getSharedPreferences(AppHost.app().getString(R.string.preference_name), 0).edit()
				.putString(AppHost.app().getString(R.string.pref_lookup_dictionary), "COLORDICT").commit();
		open(0);
		WebFormUtil page = (WebFormUtil) shadowOf(webView()).getJavascriptInterface("mtsinfo");
		page.loopDictionary("10", "10", "news's");
		String message = "ColorDict is not installed. Install it from the market?";
		// With the chosen dictionary not installed, a lookup leads to an install prompt that
		// appears later, hence the wait.
		assertTrue(AppHost.waitFor(() -> message.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())), 10));
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		// Accepting the prompt starts an intent for the dictionary's store page.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals("market://details?id=com.socialnmobile.colordict", AppHost.nextStarted().getDataString());

		PackageInfo colorDict = new PackageInfo();
		colorDict.packageName = "com.socialnmobile.colordict";
		// Registering the package makes the app find the dictionary installed.
		shadowOf(AppHost.app().getPackageManager()).installPackage(colorDict);
		// The text comes in two pieces around the tap. The query is the longest word across the
		// join: the last character of the first piece followed by the whole second piece.
		page.loopDictionaryForChinese("10", "10", "我喜欢阅", "读器");
		// The lookup intent is started later, so the test waits until one is recorded.
		AppHost.waitFor(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 10);
		Intent lookup = AppHost.nextStarted();
		assertEquals("colordict.intent.action.SEARCH", lookup.getAction());
		assertEquals("the longest word at the tap", "阅读器", lookup.getStringExtra("EXTRA_QUERY"));
	}

	@Test
	public void pictureOpensFullScreenAndZoomsOnDoubleTap() throws Exception {
		// A real 40 by 30 PNG is written so the viewer has an image to decode.
		File picture = new File(AppConfig.TEMP_DIR, "pic.png");
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		open(0);
		((WebFormUtil) shadowOf(webView()).getJavascriptInterface("mtsinfo")).viewPicture("file://" + picture.getPath());
		// viewPicture recorded an intent for the photo viewer, and the viewer is launched here
		// from it.
		PhotoViewActivity viewer = AppHost.start(AppHost.nextStarted());
		ImageViewTouch photo = (ImageViewTouch) viewer.findViewById(R.id.photo);
		// The bitmap loads in the background, and the viewer is ready once its drawable is a
		// BitmapBackedDrawable.
		AppHost.waitFor(() -> photo.getDrawable() instanceof cn.nortaro.newsreader.photoviewer.drawable.BitmapBackedDrawable, 10);
		long t = SystemClock.uptimeMillis();
		// Two taps 100 ms apart at the same point are a double tap, which zooms past scale 1.
		for (int i = 0; i < 2; i++) {
			photo.onTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_DOWN, 50, 50, 0));
			photo.onTouchEvent(MotionEvent.obtain(t, t + i * 100 + 10, MotionEvent.ACTION_UP, 50, 50, 0));
		}
		AppHost.idle();
		assertTrue(photo.getScale() > 1f);
	}

	@Test
	public void httpsPictureIsFetchedFromItsAddress() throws Exception {
		// A plain socket on an ephemeral loopback port acts as the https host. No TLS is spoken,
		// because the test only needs the viewer to connect.
		try (ServerSocket https = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			// If nothing connects within ten seconds, accept throws and the test fails.
			https.setSoTimeout(10000);
			open(0);
			((WebFormUtil) shadowOf(webView()).getJavascriptInterface("mtsinfo")).viewPicture("https://127.0.0.1:" + https.getLocalPort() + "/pic.png");
			AppHost.start(AppHost.nextStarted());
			// An accepted connection shows the viewer fetched from the given address, and the
			// connection is closed at once.
			https.accept().close();
		}
	}

	@Test
	public void videoPlaysInTheBuiltInPlayer() {
		VideoPlayerActivity player = AppHost.start(new Intent(AppHost.app(), VideoPlayerActivity.class).putExtra("fileToPlay", "/sdcard/v.mp4"));
		VideoView video = (VideoView) player.findViewById(R.id.surfaceView);
		assertEquals("/sdcard/v.mp4", shadowOf(video).getVideoPath());
		player.findViewById(R.id.pauseBtn).performClick();
		assertFalse(video.isPlaying());
		player.findViewById(R.id.playBtn).performClick();
		assertTrue(video.isPlaying());
	}

	@Test
	public void volumeIsSetBeforeTheVideoIsPreparedAndTheUpdateLoopsEndWithThePlayer() throws Exception {
		// The activity is built through a controller so the test can later pause, stop and destroy
		// it.
		ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class,
				new Intent(AppHost.app(), VideoPlayerActivity.class).putExtra("fileToPlay", "/sdcard/v.mp4")).setup();
		VideoPlayerActivity player = controller.get();
		SeekBar soundBar = (SeekBar) player.findViewById(R.id.soundBar);
		soundBar.setProgress(70);
		// The listener is called directly, as a change from the user, so the volume code runs.
		shadowOf(soundBar).getOnSeekBarChangeListener().onProgressChanged(soundBar, 70, true);
		// Progress 70 sets the music stream to 7.
		assertEquals(7, ((AudioManager) player.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

		// Registers a 60-second media for that path so the shadow MediaPlayer can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/v.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		MediaPlayer media = new MediaPlayer();
		media.setDataSource("/sdcard/v.mp4");
		media.prepare();
		// Calling the VideoView's prepared listener with that player starts the update loops.
		shadowOf((VideoView) player.findViewById(R.id.surfaceView)).getOnPreparedListener().onPrepared(media);
		Handler loops = ReflectionHelpers.getField(player, "handler");
		// The player's handler carries the loops as messages with what 1 and 2.
		assertTrue(loops.hasMessages(1) && loops.hasMessages(2));
		// Tearing the activity down must remove both messages, so no loop runs after the player is
		// gone.
		controller.pause().stop().destroy();
		assertFalse("the loops end with the player", loops.hasMessages(1) || loops.hasMessages(2));
	}
}
