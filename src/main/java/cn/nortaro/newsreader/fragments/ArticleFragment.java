/*
 * Shows one feed article at a time in a WebView inside a ViewFlipper, rendering it by filling an
 * HTML template with reader settings, article metadata and the article body under a content
 * security policy. showArticle loads a chosen article, while showNextArticle and
 * showPreviousArticle page through downloaded articles of the same feed by id, keeping at most two
 * web views so the old one can slide out. Action bar items and a popup menu, handled by listener
 * classes, drive font size, favourites, sharing, opening the link and speech. currentArticleId and
 * currentFeedId are shared by all these actions, so onCreate must run first, and the options menu
 * must exist before paging because it supplies the previous and next items. A full wake lock is
 * held between onResume and onPause.
 */
package cn.nortaro.newsreader.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import cn.nortaro.newsreader.AppConfig;
import cn.nortaro.newsreader.AppPreferences;
import cn.nortaro.newsreader.LinkWebViewClient;
import cn.nortaro.newsreader.R;
import cn.nortaro.newsreader.WebBrowseActivity;
import cn.nortaro.newsreader.WebFormUtil;
import cn.nortaro.newsreader.dd.dao.impl.ArticleDaoImpl;
import cn.nortaro.newsreader.dd.model.Article;
import cn.nortaro.newsreader.dd.model.Feed;
import cn.nortaro.newsreader.dd.model.FeedCategory;
import cn.nortaro.newsreader.dialog.InstallPromptHandler;
import cn.nortaro.newsreader.menu.ActionItem;
import cn.nortaro.newsreader.menu.QuickAction;
import cn.nortaro.newsreader.util.AppUtils;
import cn.nortaro.newsreader.util.StringUtils;
import cn.nortaro.newsreader.widgets.SwipeWebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

@SuppressWarnings("deprecation")
public class ArticleFragment extends SherlockFragment {
	
	/**
	 * Anchor view for the popup menu; it is taken from the action view of the "Open Link" item, so
	 * it is only set once the options menu has been created.
	 */
	ImageView menuLinkView;
	private ViewFlipper flipper;
	private ActionBar actionBar;
	private TextToSpeech tts = null;
	/**
	 * -1 means no article; onCreate sets -10, which showArticle treats as "show nothing". Queries
	 * and actions read this id, so it must be updated before a new view is built.
	 */
	int currentArticleId = -1;
	/**
	 * Feed of the current article, set by showArticle; paging only moves between articles of this
	 * feed.
	 */
	private int currentFeedId = -1;
	/**
	 * Screen size in pixels, read once in onCreate and used only by calcTextSize for automatic
	 * font sizes.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	private ArticleDaoImpl articleDao = null;

	private AppPreferences settings;
	/**
	 * Null until onCreateOptionsMenu runs; paging enables or disables these items to show whether
	 * more articles exist in each direction.
	 */
	private MenuItem prevArticleItem = null;
	private MenuItem nextArticleItem = null;

	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;
	QuickAction popupMenu = null;

	private final TextToSpeech.OnInitListener ttsInitListener = new TtsInitListener(this);

	final Handler handler = new ArticleHandler(this);

	/**
	 * The page runs only the scripts that carry its nonce, the template's own, and the body's
	 * onload handler (the two hashes are those of "ResizeImages();" and "windows_load();"): the
	 * feed's content gets no script and no frame, so it cannot reach the native interface.
	 */
	private static final String PAGE_POLICY = "<meta http-equiv=\"Content-Security-Policy\" content=\"script-src 'nonce-%s'"
			+ " 'unsafe-hashes' 'sha256-6DWPzMptIDwOCdb68HUriIWUBj5tpOtvjGJ2xZgPg18=' 'sha256-j7240VBGdaiLjzSdK1PF7/H3hePVmfG3w6/hIqJ5Gzw=';"
			+ " frame-src 'none'\">";

	/**
	 * Scales baseSize by the longer screen side against a 320 px baseline, with 13 as the floor.
	 * Example: base 4 on 1280x720 gives 4*1280/320 = 16; base 4 on 480x320 gives 6, which is
	 * raised to 13.
	 */
	private int calcTextSize(int baseSize, int width, int height) {

		// use the larger of width and height
		int screenSize = height;
		if (width > height)
			screenSize = width;

		// 320 is the baseline screen size.
		int textSize = (int) ((float) baseSize * screenSize / 320);
		if (textSize < 13)
			textSize = 13;

		return textSize;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Every child of the flipper is cast to WebView, so only web views may be added to it.
	 * Destroyed views are hidden first; paused views also get the page's pauseVideoAndAudio script
	 * so media stops playing.
	 */
	private void pauseOrDestroyWebViews(boolean destroy) {

		for (int i = 0; i < flipper.getChildCount(); i++) {

			WebView webView = (WebView) flipper.getChildAt(i);
			if (destroy) {
				webView.setVisibility(View.GONE);
				webView.destroy();
			} else {
				webView.onPause();
				webView.loadUrl("javascript:pauseVideoAndAudio();");
			}
		}
	}

	/**
	 * Shifts both sizes by factor, capping them at 48. A size that reaches exactly 0 is stored as
	 * -1, which getArticleTextSize and getTitleTextSize read as "compute from screen size".
	 * Example: article size 16 and factor -2 stores 14; the article is then re-rendered with the
	 * new sizes.
	 */
	final void changeFontSize(int factor) {

		int returnFontSize = -1;
		int returnTitleSize = -1;
		int fontSize = getArticleTextSize();
		int titleFontSize = getTitleTextSize();

		fontSize += factor;
		titleFontSize += factor;

		if (fontSize > 48)
			fontSize = 48;

		if (titleFontSize > 48)
			titleFontSize = 48;

		if (fontSize == 0)
			fontSize = -1;
		else
			returnFontSize = fontSize;

		if (titleFontSize == 0)
			titleFontSize = -1;
		else
			returnTitleSize = titleFontSize;

		settings.setArticleTitleFontSize(returnTitleSize);
		settings.setArticleFontSize(returnFontSize);

		showArticle(currentArticleId);
	}

	/**
	 * Items are added in a fixed order, which ArticleMenuListener may rely on to tell which action
	 * was picked. menuLinkView must already be set, because the popup is anchored to it.
	 */
	private void initPopupMenu() {
		ActionItem nightReadingMode = new ActionItem();
		nightReadingMode.setTitle(getText(R.string.lable_night_read_mode).toString());
		nightReadingMode.setIcon(getResources().getDrawable(R.drawable.ic_pm_night_reading));

		ActionItem bookmark = new ActionItem();
		bookmark.setTitle(getText(R.string.lable_favorite).toString());
		bookmark.setIcon(getResources().getDrawable(R.drawable.ic_pm_favorite));

		ActionItem share = new ActionItem();
		share.setTitle(getText(R.string.lable_share).toString());
		share.setIcon(getResources().getDrawable(R.drawable.ic_pm_share));

		ActionItem openLink = new ActionItem();
		openLink.setTitle(getText(R.string.lable_open_link).toString());
		openLink.setIcon(getResources().getDrawable(R.drawable.ic_pm_link));

		ActionItem speak = new ActionItem();
		speak.setTitle(getText(R.string.lable_speak).toString());
		speak.setIcon(getResources().getDrawable(R.drawable.ic_pm_speak));

		popupMenu = new QuickAction(getActivity());
		popupMenu.setAnchor(menuLinkView);

		popupMenu.addAction(nightReadingMode);
		popupMenu.addAction(bookmark);
		popupMenu.addAction(share);
		popupMenu.addAction(openLink);
		popupMenu.addAction(speak);

		popupMenu.setItemListener(new ArticleMenuListener(this));
	}

	private void pauseAllWebViews() {
		pauseOrDestroyWebViews(false);
	}

	private void stopSpeech() {
		if (tts != null) {
			tts.stop();
		}
	}

	private void shutdownTts() {
		if (tts != null) {
			tts.shutdown();
		}
	}

	/**
	 * When the engine is ready and idle, the article HTML (or the description if there is no HTML)
	 * is split on "<p>", tags are removed, and each piece is queued with a 380 ms pause. Example:
	 * "<p>Hi <b>all</b><p>Bye" queues "", "Hi all" and "Bye".
	 */
	final void toggleSpeech() {
		if (tts == null) {
			AppUtils.showToastText(getActivity(),"TTS Engine not ready yet, please check your TTS settings to make sure you have selected the proper engine.");
		} else if (tts.isSpeaking()) {
			tts.stop();
		} else {

			Article article = articleDao.get(currentArticleId);
			StringBuffer articledText = article.getHtml();

			if (articledText == null || articledText.length() == 0)
				articledText = new StringBuffer(article.getDescription());

			String[] paragraphs = articledText.toString().split("<p>");
			for (String paragraph: paragraphs) {
				paragraph = paragraph.replaceAll("\\<.*?>", "");
				tts.speak(paragraph, TextToSpeech.QUEUE_ADD, null);
				tts.playSilence(380, TextToSpeech.QUEUE_ADD, null);
			}
		}
	}

	/**
	 * Flips the stored flag, saves it, then shows the favourite logo in the action bar when the
	 * article is now a favourite.
	 */
	final void toggleFavorite() {
		Article article = articleDao.get(currentArticleId);
		article.setIsFavorite(!article.getIsFavorite());
		articleDao.update(article);
		updateFavoriteIcon(article.getIsFavorite());
	}
	
	private void updateFavoriteIcon(boolean favorite) {
		actionBar.setIcon(favorite ? R.drawable.ic_logo_favorite : R.drawable.ic_launcher);
	}

	/**
	 * Shares plain text through the system chooser: the title as subject, and the link followed by
	 * the app name as body.
	 */
	final void shareArticle() {

		StringBuffer articledText = new StringBuffer();
		Article article = articleDao.get(currentArticleId);

		articledText.append(article.getLink() + "\n" + article.getTitle());

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, article.getTitle());
		sharingIntent.putExtra(Intent.EXTRA_TEXT, article.getLink() + "\n Sent from " + getText(R.string.app_name));
		startActivity(Intent.createChooser(sharingIntent, getText(R.string.action_bar_share_with)));
	}

	/**
	 * Fills the template placeholders in turn and loads the result into a fresh web view. If
	 * anything throws, the error is logged and the view still shows the placeholder text set by
	 * createWebView.
	 */
	public View buildArticleView(Article article) {

		SwipeWebView webView = this.createWebView();

		try {

			StringBuffer content = article.getHtml();

			if (content == null || content.length() == 0)
				content = new StringBuffer(article.getDescription());

			String link = article.getLink();

			StringBuffer rendered = null;
			Feed feed = article.getFeed(getActivity());
			String templateFile = feed.getTemplateFile();

			// A feed may carry its own template in the cache; otherwise the stored default
			// template is used.
			if (StringUtils.isBlank(templateFile))
				rendered = AppUtils.readStoredFile(getActivity(), "template_article.html");
			else
				rendered = AppUtils.readCachedFile(getActivity(), templateFile);

			StringBuffer pageScript = AppUtils.readAssetFile(getActivity(), "template_script.htm");
			// A new random nonce is made for each page, so a script tag is only allowed on the
			// page it was rendered for.
			String nonce = UUID.randomUUID().toString();
			StringUtils.replaceAll(rendered, "$PAGE_SCRIPT$", String.format(PAGE_POLICY, nonce) + pageScript.toString());
			StringBuffer additionalCss = AppUtils.readStoredFile(getActivity(), "style.css");
			StringUtils.replaceAll(additionalCss, "$FONTS_FOLDER$", AppConfig.FONTS_DIR);
			StringUtils.replaceAll(rendered, "$ADDTIONAL_CSS$", additionalCss.toString());
			String fontName = settings.getArticleFont();
			StringUtils.replaceAll(rendered, "$ARTICLE_FONT$", fontName);

			// The full load handler is only used when a lookup dictionary is set.
			if (settings.getLookupDictionary().equals("NONE"))
				StringUtils.replaceAll(rendered, "$PAGE_LOAD_FUNC$", "ResizeImages();");
			else
				StringUtils.replaceAll(rendered, "$PAGE_LOAD_FUNC$", "windows_load();");

			int textSize = getArticleTextSize();
			StringUtils.replaceAll(rendered, "$ARTICLE_TEXT_SIZE$", String.valueOf(textSize) + "px");
			textSize = getTitleTextSize();
			StringUtils.replaceAll(rendered, "$TITLE_TEXT_SIZE$", String.valueOf(textSize) + "px");

			// Night mode swaps only the background and text colours; the rest of the template is
			// the same.
			if (AppConfig.getSettings().isNightReadingMode()) {
				StringUtils.replaceAll(rendered, "$ARTICLE_BACKGROUND$", "#282828");
				StringUtils.replaceAll(rendered, "$ARTICLE_TEXT_COLOR$", "#A8A8A8");
			} else {
				StringUtils.replaceAll(rendered, "$ARTICLE_BACKGROUND$", "white");
				StringUtils.replaceAll(rendered, "$ARTICLE_TEXT_COLOR$", "black");
			}

			// Metadata inserted into the markup is HTML-encoded so that characters such as < or &
			// in a title or feed name are shown as text.
			StringUtils.replaceAll(rendered, "$TITLE$", htmlText(article.getTitle()));
			StringUtils.replaceAll(rendered, "$CHANNEL$", htmlText(article.getFeed(getActivity()).getName()));

			// The publish date is taken as epoch milliseconds and formatted in the short date
			// style of the default locale.
			Date dt = new Date(article.getPublishDate());

			StringUtils.replaceAll(rendered, "$PUBLISHDATE$",
					DateFormat.getDateInstance(DateFormat.SHORT).format(dt));

			String articleThumbnailDisplay = "";
			if (article.getLocalThumbnailUrl() != null) {
				// The description may be missing or stored as the text "null".
				String caption = article.getThumbnailDescription();
				if (caption == null || "null".equals(caption)) caption = " ";
				articleThumbnailDisplay += "<p id=\"articleImage\" ><img src=\"file://";
				articleThumbnailDisplay += htmlText(article.getLocalThumbnailUrl());
				articleThumbnailDisplay += "\" class=\"articleThumbnail\"><div class=\"caption\">";
				articleThumbnailDisplay += htmlText(caption);
				articleThumbnailDisplay += "</div></p>";
			}

			StringUtils.replaceAll(rendered, "$THUMBNAIL$", articleThumbnailDisplay);


			String audioDisplay = "";
			if (article.contentIsAudio()) {

				String url = article.getLocalMediaContentUrl();

				if (url == null)
					url = article.getMediaContentUrl();
				else
					url = "file://" + url;

				audioDisplay = "<p>";
				audioDisplay += "<audio controls>\n"
						+ "  <source src=\""
						+ htmlText(url)
						+ "\" type=\"audio/mpeg\">\n"
						+ "   Your browser does not support the audio element.\n"
						+ "</audio>";
			}

			StringUtils.replaceAll(rendered, "$AUDIO_PLAYER$",
					audioDisplay);
			
			String videoDisplay = "";
			// A video player is only added when the remote media URL ends with "mp4", even when a
			// local copy exists.
			if (article.contentIsVideo() && article.getMediaContentUrl().endsWith("mp4")) {
				
				String url = article.getLocalMediaContentUrl();
				if (url == null)
					url = article.getMediaContentUrl();
				else
					url = "file://" + url;

				videoDisplay = "<p>";
				videoDisplay += "<video width=\"320\" height=\"240\" controls>\n"
						+ "  <source src=\""
						+ htmlText(url)
						+ "\" type=\"audio/mp4\">\n"
						+ "   Your browser does not support the audio element.\n"
						+ "</video>";
			}

			StringUtils.replaceAll(rendered, "$VIDEO_PLAYER$",
					videoDisplay);

			// Every script tag present at this point gets the nonce. The article body is inserted
			// only afterwards, so scripts in the feed content carry no nonce and the policy blocks
			// them.
			StringUtils.replaceAll(rendered, "<script", "<script nonce=\"" + nonce + "\"");
			StringUtils.replaceAll(rendered, "$CONTENT$", content.toString());
			// A copy of the rendered page is written to article.html under the app's root
			// directory before it is shown.
			AppUtils.writeTextFile(AppConfig.ROOT_DIR_SLASH + "article.html",
					rendered.toString());

			webView.loadDataWithBaseURL(null, rendered.toString(), "text/html",
					"utf-8", null);
			webView.setVisibility(View.VISIBLE);
			webView.scrollTo(0, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
			AppUtils.logError("displayArticle " + article.getId(), ex);
		}
		return webView;
	}

	/**
	 * Passes null through unchanged, so a missing title or caption is inserted as whatever
	 * StringUtils.replaceAll does with null.
	 */
	private static String htmlText(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	/**
	 * Opens the link in the app's own browser activity, and does nothing when no article is
	 * selected or the link is blank.
	 */
	public void openArticleLink() {
		if (currentArticleId == -1)
			return;

		Article article = articleDao.get(currentArticleId);

		if (article != null && !StringUtils.isBlank(article.getLink())) {
			Intent intent = new Intent(getActivity(), WebBrowseActivity.class);			
			intent.putExtra("webUrl", article.getLink());
			startActivity(intent);
		}
	}

	/**
	 * Replaces whatever is shown with the given article without animation, then marks it read by
	 * storing the current time as its read date. Views are paused before they are destroyed, so
	 * their media stops first.
	 */
	public void showArticle(int articleId) {

		pauseAllWebViews();
		currentArticleId = articleId;

		if (currentArticleId == -10)
			return;

		Article article = articleDao.get(currentArticleId);

		currentFeedId = article.getFeedId();
		Feed feed = article.getFeed(getActivity());
		FeedCategory category = feed.getCategory(getActivity());
		
		// The category and feed are only shown in the title in portrait mode.
		if (!AppConfig.getSettings().isLandscapeMode()) {
			actionBar.setTitle(String.format("%s -> %s",
					category.getName(), 
					feed.getName()));
		}

		pauseOrDestroyWebViews(true);
		flipper.removeAllViews();
		flipper.addView(buildArticleView(article));
		flipper.setInAnimation(getActivity(), R.anim.none);
		flipper.setOutAnimation(getActivity(), R.anim.none);
		flipper.setDisplayedChild(0);
		updateFavoriteIcon(article.getIsFavorite());

		// Mark article as read.
		article.setReadDate(System.currentTimeMillis());
		articleDao.update(article);
	}

	/**
	 * Each article gets its own view with JavaScript enabled, because the template's scripts and
	 * the native interface need it. The view starts with a short prompt, which stays visible if
	 * rendering fails.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public SwipeWebView createWebView() {

		SwipeWebView webView = new SwipeWebView(getActivity(), this);
		WebFormUtil wvUtil = new WebFormUtil(new InstallPromptHandler(getActivity()));

		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setBuiltInZoomControls(false);

		webView.setWebViewClient(new LinkWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		// Below Android 4.2 script could reach any public method of the interface through reflection.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			webView.addJavascriptInterface(wvUtil, "mtsinfo");

		webView.loadDataWithBaseURL(null, "Please select an article.",
				"text/html", "utf-8", null);

		return webView;
	}

	/**
	 * result is a TextToSpeech status; on ERROR the engine is shut down and set to null, so
	 * toggleSpeech later reports it as not ready. On success the preferred engine, locale and
	 * speech rate are applied, and blank settings are skipped.
	 */
	public void configureTts(int result) {
		if (result == TextToSpeech.ERROR) {
			if (tts != null) {
				tts.shutdown();
				tts = null;
			}
		} else {
			if (settings.getPreferredTtsEngine().length() != 0)
				tts.setEngineByPackageName(settings.getPreferredTtsEngine());

			String locale = settings.getTtsLocale();
			if (locale.length() != 0)
				tts.setLanguage(new Locale(locale));

			tts.setSpeechRate(settings.getTtsSpeechRate());
		}
	}

	/**
	 * A stored size of -1 means automatic: base 4 scaled to the screen, for example 16 px on a
	 * 1280-pixel-long screen.
	 */
	public int getArticleTextSize() {

		int fontsize = settings.getArticleFontSize();
		if (fontsize == -1)
			fontsize = calcTextSize(4, screenWidth, screenHeight);

		return fontsize;
	}

	/**
	 * Same rule as the article size, with base 6, so titles come out one and a half times the body
	 * size before the 13 px floor.
	 */
	public int getTitleTextSize() {

		int fontsize = settings.getArticleTitleFontSize();
		if (fontsize == -1)
			fontsize = calcTextSize(6, screenWidth, screenHeight);

		return fontsize;
	}

	/**
	 * Fetches up to two newer downloaded articles of the same feed in id order. The first is
	 * shown; when only one is found there is nothing beyond it, so the next item is disabled.
	 */
	public void showNextArticle() {

		try {
			pauseAllWebViews();
			List<Article> articles = articleDao.find(null,
					"FeedId = ? AND id > ? AND IsHtmlDownloaded= ? ", new String[] {
							String.valueOf(currentFeedId),
							String.valueOf(currentArticleId), "true" }, null,
					null, "id ASC", "0,2");

			if (articles.size() > 0) {
				Article article = articles.get(0);
				currentArticleId = article.getId();

				int childCount = flipper.getChildCount();

				// The flipper holds at most two views: the older spare at index 1 is destroyed,
				// and the new view goes in at index 0, pushing the current one to index 1 so it
				// can slide out.
				if (childCount == 2) {
					WebView dropped = (WebView) flipper.getChildAt(1);
					flipper.removeViewAt(1);
					dropped.destroy();
				}

				// Insert the new view.
				flipper.addView(buildArticleView(article), 0);

				// With no previous child there is nothing to animate from, and the single new view
				// is already displayed.
				if (childCount != 0) {
					// We have an old view so we want an animation.
					flipper
							.setInAnimation(getActivity(), R.anim.right_slip_in);
					flipper.setOutAnimation(getActivity(),
							R.anim.right_slip_out);
					flipper.setDisplayedChild(0);
				}

				if (articles.size() == 1) {
					nextArticleItem.setEnabled(false);
				}

				prevArticleItem.setEnabled(true);

				// We show another article so stop any spoken text.
				stopSpeech();
				updateFavoriteIcon(article.getIsFavorite());

			} else {
				AppUtils.showToastText(getSherlockActivity(), "No newer article found");
			}

		} catch (Exception ex) {
			AppUtils.logError("Show Next Article", ex);
			AppUtils.showToastText(getSherlockActivity(), AppUtils.errorMessage(ex));
		}
	}

	/**
	 * Mirrors showNextArticle, taking ids below the current one in descending order so the nearest
	 * older article comes first; it disables the previous item when no further older article
	 * exists.
	 */
	public void showPreviousArticle() {

		try {
			pauseAllWebViews();
			// We need to get the related article ids.
			List<Article> articles = articleDao.find(null,
					"FeedId = ? AND id < ? AND IsHtmlDownloaded= ?", new String[] {
							String.valueOf(currentFeedId),
							String.valueOf(currentArticleId), "true" }, null,
					null, "id DESC", "0,2");

			if (articles.size() > 0) {

				Article article = articles.get(0);
				currentArticleId = article.getId();

				int childCount = flipper.getChildCount();

				if (childCount == 2) {
					WebView dropped = (WebView) flipper.getChildAt(1);
					flipper.removeViewAt(1);
					dropped.destroy();
				}

				// Insert the new view.
				flipper.addView(buildArticleView(article), 0);

				if (childCount != 0) {
					// We have an old view so we want an animation.
					flipper.setInAnimation(getActivity(),
							R.anim.left_slip_in);
					flipper.setOutAnimation(getActivity(),
							R.anim.left_slip_out);
					flipper.setDisplayedChild(0);
				}

				if (articles.size() == 1) {
					prevArticleItem.setEnabled(false);
				}

				nextArticleItem.setEnabled(true);

				// We show another article so stop any spoken text.
				stopSpeech();
				updateFavoriteIcon(article.getIsFavorite());

			} else {
				AppUtils.showToastText(getSherlockActivity(), "No old article found");
			}

		} catch (Exception ex) {
			AppUtils.logError("Show Previous Article", ex);
			AppUtils.showToastText(getSherlockActivity(), AppUtils.errorMessage(ex));
		}
	}

	/**
	 * Reports every item as handled; the items added here work through their own click listeners.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	/**
	 * Items are added in display order. The popup menu is built last because it needs
	 * menuLinkView, which comes from the "Open Link" action view.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
		try {
			
			
			// Increase the font size.
			MenuItem menuItem = menu.add("FontAdd");
			menuItem.setIcon(R.drawable.ic_action_bar_font_increase).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menuItem.setOnMenuItemClickListener(new ZoomInMenuListener(this));
			
			// Decrease the font size.
			menuItem = menu.add("FontMinus");
			menuItem.setIcon(R.drawable.ic_action_bar_font_decrease).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menuItem.setOnMenuItemClickListener(new ZoomOutMenuListener(this));

			// Reference link.
			menuItem = menu.add("Open Link");
			menuItem.setIcon(R.drawable.sat_main).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			// Custom action view that also anchors the popup menu.
			menuItem.setActionView(R.layout.article_view_main_button);
			menuLinkView = (ImageView) menuItem.getActionView().findViewById(R.id.sat_main);
			menuLinkView.setOnClickListener(new ShowPopupMenuListener(this));
			
			// Previous item
			prevArticleItem = menu.add("PrevArticle");
			prevArticleItem.setIcon(R.drawable.ic_action_bar_prev_article).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			prevArticleItem.setOnMenuItemClickListener(new PreviousArticleMenuListener(this));
			
			nextArticleItem = menu.add("NextArticle");
			nextArticleItem.setIcon(R.drawable.ic_action_bar_next_article).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			nextArticleItem.setOnMenuItemClickListener(new NextArticleMenuListener(this));

			initPopupMenu();
		} catch (Exception ex) {
			ex.printStackTrace();
			AppUtils.logError("Article Fragment-Create Option Menu ", ex);
		}

	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_article,container, false);
		flipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// -10 makes showArticle return without loading anything until an article is chosen.
		setHasOptionsMenu(true);

		// Currently Don't show any ArticleView
		currentArticleId = -10;

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		actionBar = this.getSherlockActivity().getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);

		TypedValue tv = new TypedValue();
		// The action bar height in pixels is published through AppConfig.STATUS_BAR_OFFSET for use
		// elsewhere.
		if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			AppConfig.STATUS_BAR_OFFSET = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
		}

		// get the data access layer for articles
		this.articleDao = new ArticleDaoImpl(getActivity());
		settings = AppConfig.getSettings();
		
		initTts();

		// to keep our screen as long as we need
		powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
		// A full wake lock keeps the screen on while reading; it is acquired in onResume and
		// released in onPause, so those calls must stay paired.
		wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,"Nortaro Wake Lock");
	}
	
	/**
	 * Shuts down any existing engine before creating a new one, so only one engine is live.
	 * Initialisation finishes asynchronously through ttsInitListener, and tts is not usable until
	 * then.
	 */
	public void initTts() {
		
		try {
			if (this.tts != null) {
				this.tts.shutdown();
				this.tts = null;
			}
			
			this.tts = new TextToSpeech(this.getSherlockActivity(), ttsInitListener);
			
		} catch (Exception e) {
			e.printStackTrace();
			shutdownTts();
		}
	}

	@Override
	public void onDestroy() {

		// Web views are destroyed here because the fragment owns them; the action bar logo is
		// reset so a favourite icon does not remain after the fragment goes away.
		this.pauseOrDestroyWebViews(true);
		wakeLock = null;
		actionBar.setIcon(R.drawable.ic_launcher);
		shutdownTts();
		super.onDestroy();
	}

	@Override
	public void onPause() {

		super.onPause();
		wakeLock.release();
	}

	@Override
	public void onResume() {

		super.onResume();
		wakeLock.acquire();
	}
}
