/*
 * Runs the reader's main screen: a sliding layout with the feed list behind, the article list in
 * front (plus an article pane in landscape) and a right-hand menu. It binds to a background
 * service through ServiceClient, sends it numbered commands, and handles its numbered replies in
 * onMessage. The replies update a status line in the action bar, open error dialogs, and drive one
 * download notification. The loading flag ties the refresh methods together: showLoadingFeeds sets
 * it, onRefreshFinished clears it, and refreshFeed, cancelRefresh, showLoadingItem and
 * showLastUpdated check it. onCreate must run first because it installs the settings, the DAOs and
 * the service client, and onCreateOptionsMenu must run before any status text is written.
 */
package cn.nortaro.newsreader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.nortaro.newsreader.dialog2.FeedSavedListener;
import cn.nortaro.newsreader.dd.dao.impl.ArticleDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.FeedCategoryDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.FeedDaoImpl;
import cn.nortaro.newsreader.dd.model.Article;
import cn.nortaro.newsreader.dialog.ResultListener;
import cn.nortaro.newsreader.download.DownloadInfo;
import cn.nortaro.newsreader.download.FileDownloader;
import cn.nortaro.newsreader.fragments.ArticleFragment;
import cn.nortaro.newsreader.fragments.ArticleListFragment;
import cn.nortaro.newsreader.fragments.FeedListFragment;
import cn.nortaro.newsreader.fragments.MenuListFragment;
import cn.nortaro.newsreader.tasks.AppUpgrader;
import cn.nortaro.newsreader.tasks.ClearDataCallback;
import cn.nortaro.newsreader.tasks.ClearOldDataTask;
import cn.nortaro.newsreader.tasks.SplashDataExportTask;
import cn.nortaro.newsreader.tasks.StartupTask;
import cn.nortaro.newsreader.service.MessageListener;
import cn.nortaro.newsreader.service.ServiceClient;
import cn.nortaro.newsreader.util.AppUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * Acts as ResultListener for the menu and data actions and as MessageListener for the service's
 * replies, so both paths end in the same feed-selection and status methods.
 */
public class MainActivity extends SlidingFragmentActivity implements ResultListener, MessageListener {
		
	FeedCategoryDaoImpl feedCategoryDao;
	FeedDaoImpl feedDao;
	ArticleDaoImpl articleDao;
	/**
	 * True from service message 16 until onRefreshFinished; while set, new single-feed refreshes
	 * are ignored and last-updated text is held back.
	 */
	boolean loading;
	/**
	 * Set only by level-2 errors; once the error dialog is dismissed, onErrorDialogDismissed ends
	 * the process when this is true.
	 */
	private boolean hasError;
	private int viewMode;	// 0 single pane mode, 1 double pane mode
	
	private ActionBar actionBar = null;
	/**
	 * Holds the action view of the Refresh menu item after onCreateOptionsMenu; it is null before
	 * then, which is why every icon swap checks it first.
	 */
	private ImageView refreshButton;
	private Menu optionsMenu;
	
	FeedListFragment feedListFragment;
	private ArticleListFragment articleListFragment;
	ArticleFragment articleFragment;
	private MenuListFragment menuFragment;
	
	/**
	 * Seconds since the epoch, as passed to showLastUpdated; 0 means never updated.
	 */
	private long lastUpdateTime;
	/**
	 * -1 means no feed is selected; the download-complete path and onPostCreate skip list reloads
	 * in that case.
	 */
	int selectedFeedId = -1;
	private int articleListState;
	private ServiceClient feedService = null;
	
	/**
	 * Each field is non-null only while its dialog is up; showMessageDialog uses this to keep to
	 * one error dialog at a time.
	 */
	private Dialog errorDialog, chooseFeedsDialog;
	private NotificationManager notificationManager;
	/**
	 * The one download notification, posted under id 0; showDownloadNotification must create it
	 * before the update, complete and terminate handlers use it.
	 */
	private Notification notification;
	private TextView messageView = null;
	boolean hasFeeds = false;
	
	
    /**
     * Builds the title, a CRLF and a status line. Example: 1,310,720 of 5,242,880 bytes gives "25%
     * (1.25MB of 5.00MB downloaded)". A bytesTotal of 0 makes 0/0 NaN, which the int cast turns
     * into 0%.
     */
    private StringBuffer formatProgress(String title, Long bytesTotal, Long bytesCompleted){
    	StringBuffer sb = new StringBuffer();
		DecimalFormat df = new DecimalFormat("0.00");
		double total = bytesTotal/1024.0/1024.0;
		double completed = bytesCompleted/1024.0/1024.0;
		// Below 1 MiB (1,048,576 bytes) of bytesTotal, both values switch to KB with no
		// decimals. 512,000 bytes shows as "500KB".
		if(bytesTotal < 1024*1024){
			df = new DecimalFormat("0");
			total = bytesTotal/1024.0;
			completed = bytesCompleted/1024.0;
		}
		// Both units follow bytesTotal, so the two numbers always share one unit.
		String total_unit = (bytesTotal < 1024*1024) ? "KB" : "MB";
		String completed_unit = (bytesTotal < 1024*1024) ? "KB" : "MB";
		// The percent is truncated, not rounded, by the int cast, so 99.9% reads as 99%.
		sb.append(title).append("\r\n")
			.append((int)(completed/total*100))
			.append("% (").append(df.format(completed)).append(completed_unit)
			.append(" of ")
			.append(df.format(total)).append(total_unit)
			.append(" downloaded)");
    	return sb;
    }
       
    /**
     * Runs StartupTask with this activity; onCreate calls it only when the database is not locked
     * by another thread.
     */
    private void refreshFeeds() {
        new StartupTask(this).execute();
    }
    
	/**
	 * Positive button refreshes only the current feed, negative refreshes all; the work happens in
	 * the two listener classes.
	 */
	final void showRefreshDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(getText(R.string.msg_please_select));
		builder.setTitle("Refresh Feeds");
		builder.setPositiveButton(getText(R.string.refresh_current_feed), new RefreshCurrentFeedListener(this));
		builder.setNegativeButton(getText(R.string.refresh_all_feeds),new RefreshAllFeedsListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

    /**
     * Cancels the download notification (id 0) first, because killProcess ends the process at once
     * and nothing after it runs.
     */
    public void exitApp() {
    	if(notificationManager != null)
    		notificationManager.cancel(0);
    	finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

	/**
	 * Records the selection, expands the feed tree to it, loads its articles and slides the menu
	 * closed so the list is visible.
	 */
	@Override
	public void showFeed(int feedId) {
		selectedFeedId = feedId;
		feedListFragment.expandToFeed(feedId);
		articleListFragment.displayArticleList(feedId);
		showContent();
		articleListState = 1;
	}
	
		/**
		 * Videos with a local file open in the system player (typed video/mp4) or in
		 * VideoPlayerActivity under the "fileToPlay" extra, depending on settings. Other articles
		 * open ArticleActivity with "itemId" in single-pane mode, or in the side fragment in
		 * double-pane mode.
		 */
		@Override
		public void openArticle(int articleId) {
			// The id is the article's database id.
			Article article = articleDao.get(articleId);
			
			if(article.contentIsVideo() && article.getLocalMediaContentUrl() != null){
				// video player is selected to be used in settings
				if(AppConfig.getSettings().isPlayVideoWithSystemPlayer()){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(article.getLocalMediaContentUrl());
					intent.setDataAndType(uri,"video/mp4");
					startActivity(intent);
				}
				else{
					// launch built-in video player
					Intent videoIntent = new Intent(this, VideoPlayerActivity.class);
					videoIntent.putExtra("fileToPlay", article.getLocalMediaContentUrl());
					startActivity(videoIntent);
				}
			}
			else{
				if (viewMode == 0){
					Intent intent = new Intent(this, ArticleActivity.class);
					intent.putExtra("itemId", articleId);
					startActivity(intent);
					if(AppConfig.getSettings().isShowAnimationWhenViewArticle()){
						overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
					}
				}
				else if(viewMode == 1)
					articleFragment.showArticle(articleId);
			}
		}
		
		/**
		 * Reloads the feed list only on success; a failed backup or restore leaves the list as it
		 * is.
		 */
		@Override
		public void onBackupOrRestoreFinished(boolean success) {
			if (success)
				feedListFragment.reloadFeeds(true);
		}

		/**
		 * When feeds were cleared, the selection resets to -1 before showFeed, so showFeed then
		 * runs with -1; otherwise the current feed's list is reloaded.
		 */
		@Override
		public void onDataCleared(boolean feedsCleared) {
			if (feedsCleared) {
				feedListFragment.reloadFeeds(true);
				this.selectedFeedId = -1;
			}
			showFeed(selectedFeedId);
		}

		@Override
		public void quit() {
			exitApp();
		}

		@Override
		public void closeMenu() {
			showContent();
		}

		/**
		 * Not cancelable, so the user can only leave through the Choose button; the field lets
		 * onChooseDialogDismissed drop the reference.
		 */
		void showChooseFeedsDialog(){

			AlertDialog.Builder builder = new AlertDialog.Builder(this);		
			builder.setMessage(getText(R.string.msg_choose_feeds));
			builder.setCancelable(false);
			builder.setPositiveButton(getText(R.string.button_choose), new ChooseFeedsListener(this));
			chooseFeedsDialog = builder.create();
			chooseFeedsDialog.show();
		}

		/**
		 * Without Wi-Fi the user must confirm first; "download anyway" goes to
		 * ShowRefreshDialogListener and "no" to MainDismissListener. With Wi-Fi the refresh choice
		 * opens straight away.
		 */
		void showWifiWarning() {
			if (!AppUtils.isWifiConnected(this)) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setMessage(getText(R.string.msg_wifi_not_available));
				builder.setTitle(getText(R.string.title_download_via_wifi));			
				builder.setPositiveButton(getText(R.string.download_anyway), new ShowRefreshDialogListener(this));

				builder.setNegativeButton(getText(android.R.string.no), new MainDismissListener(this));

				AlertDialog dialog = builder.create();
				// Alpha 0.9 makes the warning window slightly see-through.
				dialog.getWindow().getAttributes().alpha = 0.9f;
				dialog.show();
			}
			else{
				showRefreshDialog();
			}
		}
		
		/**
		 * Command 9 goes to the service only during a refresh; the icon goes back to refresh at
		 * once instead of waiting for message 8.
		 */
		void cancelRefresh(){
			if(loading){
				feedService.sendCommand(9);
				if(refreshButton != null)
					refreshButton.setImageResource(R.drawable.ic_refresh);
			}
		}

		/**
		 * The loading guard makes a repeated message 8 do nothing. Clearing the flag before
		 * showLastUpdated matters, because that method returns early while loading.
		 */
		void onRefreshFinished() {
			
			if(loading){
				loading = false;
				showLastUpdated(AppConfig.getSettings().getLastLoadTime());
				if(refreshButton != null)
					refreshButton.setImageResource(R.drawable.ic_refresh);
				
				/**
				 * Check if last archive was 24 hours ago
				 */
				if(System.currentTimeMillis() - AppConfig.getSettings().getLastArchiveTime() > 86400000L){
					// archiveCallback receives the result of the old-data cleanup.
					new ClearOldDataTask(archiveCallback, false).execute();
				}
				System.gc();
				
				new SplashDataExportTask(this).execute();
			}
		}

		/**
		 * Only while loading, so a late message 10 cannot overwrite the last-updated text.
		 */
		void showLoadingItem() {

			if(loading)
				setStatusMessage(getText(R.string.msg_loading_item).toString());
		}

		void showLoadingFeeds() {

			loading = true;
			setStatusMessage(getText(R.string.msg_loading_feeds).toString());
		}

		void showDownloadProgress(int totalItems, int itemsDownloaded) {

			// itemsDownloaded is passed before totalItems; this order must match the placeholders
			// in the format string.
			setStatusMessage(String.format(getText(R.string.msg_download_process_status).toString(), itemsDownloaded, totalItems));
		}
		
		/**
		 * Level 2 is treated as fatal: it sets hasError and opens the error dialog, and closing
		 * that dialog ends the process. Any other level shows only a toast.
		 */
		void handleError(int errorLevel, String errorMsg, String error) {

			// A null error is turned into the text "null" so the dialog message and the toast
			// always have a string.
			if(error == null) error = "null";
			if(errorLevel == 2){
				hasError = true;
				showMessageDialog("Error: " + error);
			}
			else{
				AppUtils.showToastText(this, error);
			}
		}
		
		/**
		 * If an error dialog is already open, the new message is dropped rather than queued.
		 */
		void showMessageDialog(String message){

			if(errorDialog == null){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(message);
				builder.setCancelable(false);
				builder.setPositiveButton("Close", new ErrorDialogCloseListener(this));
				errorDialog = builder.create();
				errorDialog.show();
			}
		}
		
		void onChooseDialogDismissed(){
			chooseFeedsDialog = null;
		}
		
		/**
		 * Clears the reference so a later error can open a new dialog, then exits with status 1
		 * only after a fatal error.
		 */
		void onErrorDialogDismissed(){
			errorDialog = null;
			if(hasError)
				System.exit(1);
		}
		
		/**
		 * 
		 * @param timeStamp: Unix timestamp. The amount of seconds passed since
		 *            unix epoch, thus always in UTC
		 */

		void showLastUpdated(long timeStamp) {
			// Stored even while loading, so onRefreshFinished can call again with the latest value
			// once the flag is cleared.
			lastUpdateTime = timeStamp;
			if(loading) return;
			if (lastUpdateTime == 0) {
				setStatusMessage(getText(R.string.msg_never_updated).toString());
			} 
			else {

				// Converts the seconds timestamp to milliseconds to match currentTimeMillis.
				long timeSinceLastUpdate = System.currentTimeMillis() - timeStamp * 1000;

				String message = null;

				// Example: 20 minutes ago is 1,200,000 ms, so minutes = 20; anything under 60,000
				// ms yields 0 and the "just now" text.
				if (timeSinceLastUpdate < 3600 * 1000) {

					int minutes = (int) Math.floor(timeSinceLastUpdate / 1000 / 60);

					if (minutes == 0) {
						message = getText(R.string.msg_updated_just_new)
								.toString();

					} else {
						StringBuilder sb = new StringBuilder(String
								.format(getText(R.string.msg_updated_mins_ago)
										.toString(), minutes));
						message = sb.toString();
					}

				} else if (timeSinceLastUpdate < 24 * 3600 * 1000) {
					// Example: 90 minutes is 5,400,000 ms, so hours = 1 by integer division; 24 to
					// 48 hours reads as yesterday, and older reads as no recent update.
					int hours = (int) Math.floor(timeSinceLastUpdate / 1000 / 60 / 60);
					StringBuilder sb = new StringBuilder(String.format(getText(
							R.string.msg_updated_hours_ago).toString(), hours));

					message = sb.toString();

				} else if (timeSinceLastUpdate < 48 * 3600 * 1000) {
					message = getText(R.string.msg_updated_yesterday).toString();
				} 
				else {
					message = getText(R.string.msg_no_update_recently).toString();
				}
				setStatusMessage(message);
			}
		}

		/*
		 * Service communication hooks
		 */

		/**
		 * Handle messages from service
		 */
		@Override
		public void onMessage(Message msg) {
			Bundle data = msg.getData(); 
			
			switch (msg.what) {
			case 7:
				handleError(data.getInt("type"), data.getString("message"), data.getString("error"));
				break;
			case 8:
				this.onRefreshFinished();
				break;
			case 10:
				this.showLoadingItem();				
				break;				
			case 16:
				this.showLoadingFeeds();				
				break;
			case 18:
				this.showDownloadProgress(msg.getData().getInt("totalItems"), msg.getData().getInt("itemsDownloaded"));
				break;
			case 200:
				final DownloadInfo info = (DownloadInfo) data.getSerializable("DownloadMessage");
				// Code 200 asks the user, through FileDownloader, before a download starts on the
				// service.
				FileDownloader.confirmAndStart(this, feedService, info);
				break;
			case 210:
				this.showDownloadNotification((DownloadInfo)data.getSerializable("DownloadMessage"));
				break;
			case 211:
				this.updateDownloadNotification((DownloadInfo) data.getSerializable("DownloadMessage"));
				break;
			case 212:
				this.downloadCompleted((DownloadInfo)data.getSerializable("DownloadMessage"));
				break;
			case 213:
				this.downloadTerminated((DownloadInfo)data.getSerializable("DownloadMessage"));
				break;
			}
		}
	    
	    /**
	     * Creates a fresh notification and fetches the manager, which the later download handlers
	     * reuse. Id 0 means a new download replaces any earlier notification. The bar starts at 0
	     * of 100.
	     */
	    public void showDownloadNotification(DownloadInfo info){
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notification = new Notification();
			notification.icon = R.drawable.ic_download_notify;
			notification.tickerText = 
				 new StringBuilder().append("Downloading video for ").append(info.getDescription()).toString();
			notification.contentView = new RemoteViews(
	                getPackageName(),
	                R.layout.view_download_progress);
			
			StringBuffer sb = new StringBuffer()
				.append(this.formatProgress(info.getDescription(), 
					info.getFileSize(), 0L));
			notification.contentView.setTextViewText(R.id.download_view_text1, sb);
			notification.contentView.setProgressBar(R.id.download_view_progress, 100, 0, false);
			notificationManager.notify(0, notification);
		}
	    
	    public void updateDownloadNotification(DownloadInfo info){
			StringBuffer sb = new StringBuffer();
			// Example: 3,145,728 of 4,194,304 bytes gives 0.75 × 100 = 75.
			int percent = (int)((double)info.getDownloadLength()/info.getFileSize()*100);
			sb.append(formatProgress(info.getDescription(), info.getFileSize(), info.getDownloadLength()));

	    	notification.contentView.setTextViewText(R.id.download_view_text1, sb);
	    	notification.contentView.setProgressBar(R.id.download_view_progress, 100, percent, false);
	    	notificationManager.notify(0, notification);	    	
	    }
	    
	    /**
	     * Reloads the selected feed's article list so the downloaded media is picked up, then
	     * cancels id 0, removing the notification it has just posted.
	     */
	    public void downloadCompleted(DownloadInfo info){
	    	notification.tickerText = getText(R.string.msg_download_completed);
			notification.contentView.setTextViewText(R.id.download_view_text1, "Download completed:" + info.getDescription());
	    	notification.contentView.setProgressBar(R.id.download_view_progress, 100, 100, false);
	        notificationManager.notify(0, notification);
			if(selectedFeedId != -1)
				articleListFragment.displayArticleList(selectedFeedId);
	        notificationManager.cancel(0);
	    }
	    
	    /**
	     * Shows the item's title as a toast, then removes the notification.
	     */
	    public void downloadTerminated(DownloadInfo info){
			notification.contentView.setTextViewText(R.id.download_view_text1, "Download has been terminated:" + info.getDescription());
	    	notification.contentView.setProgressBar(R.id.download_view_progress, 100, 100, false);
			AppUtils.showToastText(getBaseContext(), info.getTitle());
	        notificationManager.cancel(0);
	    }
	    
	    /**
	     * Depends on actionBar from onCreate and messageView from onCreateOptionsMenu. The three
	     * leading spaces pad the text away from the icon.
	     */
	    void setStatusMessage(String message){
	    	actionBar.setDisplayShowTitleEnabled(true);
	    	actionBar.setIcon(R.drawable.ic_launcher);
	    	messageView.setText("   " + message);
		}
		
		/**
		 * Sends command 4 with "feedId" to the service only when no refresh is running, and
		 * switches the icon to the stop image.
		 */
		void refreshFeed(int feedid){
			if(!loading){
				final Bundle data = new Bundle();
				data.putInt("feedId", feedid);
				feedService.sendCommand(4, data);
				if(refreshButton != null)
					refreshButton.setImageResource(R.drawable.ic_stop_loading);
			}
		}

		/**
		 * These listener objects keep a reference to this activity; archiveCallback is handed to
		 * ClearOldDataTask after each refresh.
		 */
		FeedSavedListener feedSavedListener = new FeedAddedListener(this);
		
		ClearDataCallback archiveCallback = new MainContextCallback(this);
		ClearDataCallback refreshListener = new MainSettingsCallback(this);
		
		Dialog dialog = null;
		
		/**
		 * The order matters. Settings must be installed before any AppConfig.getSettings call. The
		 * service is bound and the DAOs built before the startup refresh and the hasFeeds check. A
		 * failure anywhere shows an error dialog without setting hasError, so closing it does not
		 * exit.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			try {
				/**
				 * Setup content views
				 */
				setBehindContentView(R.layout.frame_feed_list);

				// On recreation the fragment manager has already restored the feed list, so it is
				// looked up instead of added twice.
				if (savedInstanceState == null){
					FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
					feedListFragment = new FeedListFragment();
					t.replace(R.id.frame_feed_list, feedListFragment);
					t.commit();
				}
				else {
					feedListFragment = (FeedListFragment) this.getSupportFragmentManager().findFragmentById(R.id.frame_feed_list);
				}
				
				/**
				 * Setup slide menu
				 */
				getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
			    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

			    // customize the SlidingMenu
			    SlidingMenu sm = getSlidingMenu();
			    sm.setShadowWidthRes(R.dimen.shadow_width);
			    sm.setShadowDrawable(R.drawable.shadow);
			    sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			    sm.setFadeDegree(0.35f);
			    sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

			        getSupportActionBar().setHomeButtonEnabled(true);
			        
				/**
				 * Loading settings
				 */
				AppConfig.setSettings(new AppPreferences(this));
				// decide which view mode to use
				if(AppConfig.getSettings().isLandscapeMode()){
					// Double-pane mode also locks the screen to landscape.
					this.viewMode = 1;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				else this.viewMode = 0;
				
				// Tiles the striped bitmap for the action bars on releases before Ice Cream
				// Sandwich.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					BitmapDrawable bg = (BitmapDrawable) this.getResources().getDrawable(R.drawable.bg_striped);
					bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
					this.getSupportActionBar().setBackgroundDrawable(bg);
					
					BitmapDrawable splitbg = (BitmapDrawable) this.getResources().getDrawable(R.drawable.bg_striped_split_img);
					splitbg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
					this.getSupportActionBar().setSplitBackgroundDrawable(splitbg);
				}
				/**
				 * Check Version
				 */
				try{
					PackageInfo pi = this.getPackageManager().getPackageInfo(getPackageName(), 0);
					// A changed versionCode resets the upgrade flag and stores the new code, so
					// the check below runs AppUpgrader once per version.
					if(AppConfig.getSettings().getAppVersion() != pi.versionCode){ 
						AppConfig.getSettings().setUpgradeTaskDone(false);
						AppConfig.getSettings().setAppVersion(pi.versionCode);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
				/**
				 * Check upgrade
				 */
				if(!AppConfig.getSettings().isUpgradeTaskDone())
					AppUpgrader.upgrade(this);
				// Copies the timeout into a static field for code that reads AppConfig directly.
				AppConfig.DOWNLOAD_TIMEOUT = AppConfig.getSettings().getDownloadTimeout();
				
				/**
				 * Setup activity
				 */
				this.feedService = new ServiceClient(this, this);
				feedService.bind();
				this.feedCategoryDao = new FeedCategoryDaoImpl(this);
				this.feedDao = new FeedDaoImpl(this);
				this.articleDao = new ArticleDaoImpl(this);
				
				// Skips the startup refresh when another thread holds the database lock.
				if(!feedDao.getDbHelper().getReadableDatabase().isDbLockedByOtherThreads()){
					this.refreshFeeds();
				}
				this.hasFeeds = feedDao.hasData();

				actionBar = getSupportActionBar();
				actionBar.show();
            	actionBar.setTitle(getText(R.string.app_name));
				
				articleListFragment = new ArticleListFragment();
				
				// Landscape places the list and article fragments side by side; portrait shows
				// only the list.
				if(viewMode == 1){
					articleFragment = new ArticleFragment();
					setContentView(R.layout.activity_main_landscape);
					getSupportFragmentManager().beginTransaction()
						.replace(R.id.articleList_frame, articleListFragment).commit();
					getSupportFragmentManager().beginTransaction()
						.replace(R.id.article_frame, articleFragment).commit();
				}
				else{ 
					setContentView(R.layout.frame_article_list);
					getSupportFragmentManager().beginTransaction()
					 .replace(R.id.frame_article_list, articleListFragment).commit();
				}			
					
				getSlidingMenu().setSecondaryMenu(R.layout.frame_menu_list);
			    getSlidingMenu().setSecondaryShadowDrawable(R.drawable.shadowright);
			    menuFragment = new MenuListFragment();
			    this.getSupportFragmentManager().beginTransaction()
					.replace(R.id.frame_menu_list, menuFragment)
					.commit();
			    
				
				// With no feeds stored, the user is pushed to choose some.
				if(!hasFeeds){
					showChooseFeedsDialog();
				}
				
			} catch (Exception e) {
				AppUtils.logError("Launching App", e);
				showMessageDialog(AppUtils.errorMessage(e));
			}
		}
		
		/**
		 * Adds three always-visible action views after main_menu. refreshButton is assigned twice
		 * and ends up holding the Refresh view; messageView becomes usable only from here on.
		 */
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			getSupportMenuInflater().inflate(R.menu.main_menu, menu);
			this.optionsMenu = menu;
			MenuItem addFeedItem = menu.add("AddFeed");
			addFeedItem.setActionView(R.layout.view_actionbar_add_feed_button);
			addFeedItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			refreshButton = (ImageView) addFeedItem.getActionView();
			refreshButton.setOnClickListener(new AddFeedButtonListener(this));
			
			MenuItem msg = menu.add("Message");
			msg.setActionView(R.layout.view_actionbar_message);
			msg.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			messageView = (TextView) msg.getActionView();
			
			MenuItem refresh = menu.add("Refresh");
			refresh.setActionView(R.layout.view_actionbar_refresh_button);
			refresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			refreshButton = (ImageView) refresh.getActionView();
			refreshButton.setOnClickListener(new RefreshButtonListener(this));
			return true;
		}
		
		
		/**
		 * The home button opens or closes the sliding menu; other items fall through to the
		 * superclass.
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean processed = false;
			switch (item.getItemId()) {
			case android.R.id.home:
				toggle();
				processed = true;
				break;
			}
			return processed ? processed : super.onOptionsItemSelected(item);
		}

		/**
		 * Returns the dialog without showing it. Each of its three rows (recommended, search, URL)
		 * gets its own listener.
		 */
		public Dialog createAddFeedDialog(){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = getLayoutInflater();
			View bodyView = inflater.inflate(R.layout.dialog_add_feed_options, null);
			LinearLayout layout = (LinearLayout) bodyView.findViewById(R.id.layout_add_feed_by_recommend);
			layout.setOnClickListener(new FeedChooserLaunchListener(this));
			layout = (LinearLayout) bodyView.findViewById(R.id.layout_add_feed_by_search);
			layout.setOnClickListener(new SearchAddFeedLaunchListener(this));
			layout = (LinearLayout) bodyView.findViewById(R.id.layout_add_feed_by_url);
			layout.setOnClickListener(new AddFeedDialogListener(this));
			builder.setView(bodyView);
			
			return builder.create();
		}
		
		/**
		 * Request 1 with RESULT_OK reloads the feed list and marks that feeds exist. Request 20
		 * reads a QR payload as JSON.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data){
			switch (requestCode){
			case 1:
				if (resultCode == RESULT_OK){
					feedListFragment.reloadFeeds(true);	
					this.hasFeeds= true;
				}
				break;
			case 20:
				if(resultCode  == RESULT_OK){
					String qrcodestring  = data.getStringExtra("qrcode");
					String type = "";
					try {
						JSONObject jsonContent;
						jsonContent = new JSONObject(qrcodestring);
						// The type is upper-cased, so "feed" and "FEED" match alike; other types
						// get a blank label and no dialog.
						type = jsonContent.getString("Type").toUpperCase();
						StringBuffer msg = new StringBuffer();
						
						// Build dialog message
						msg.append(getText(R.string.qrcode_type) + ": ");
						if(type.equals("DIGESTER"))
							msg.append(getText(R.string.digesters).toString());
						else if(type.equals("FEED"))
							msg.append(getText(R.string.feed).toString());
						msg.append("\n");
						msg.append(getText((R.string.description)) + ": ");
						msg.append(jsonContent.getString("Description"));
						
						if(type.equals("DIGESTER")){
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setMessage(msg.toString());
							builder.setTitle("QR Code");
							builder.setPositiveButton(getText(R.string.msg_import), new DigesterImportListener(this, jsonContent));
							builder.setNegativeButton(getText(android.R.string.no), new MainDismissDialogListener(this));
							AlertDialog alert = builder.create();
							alert.show();
						}
						if(type.equals("FEED")){
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setMessage(msg.toString());
							builder.setTitle("QR Code");
							builder.setPositiveButton(getText(R.string.msg_import), new FeedImportListener(this, jsonContent));
							builder.setNegativeButton(getText(android.R.string.no), new FeedImportCancelListener(this));
							AlertDialog alert = builder.create();
							alert.show();
						}
						
						
					} catch (final Exception e) {
						AppUtils.logError("Import from qr code", e);
						AppUtils.showToastText(this, AppUtils.errorMessage(e));
						e.printStackTrace();
					}					
				}
				break;
			}
		}
		
		/**
		 * Restores the last-read feed, or falls back to the lowest id whose IsActive column holds
		 * 'true'. If both are -1, no feed is opened.
		 */
		@Override
		public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// get last read feed
		selectedFeedId = AppConfig.getSettings().getLastReadFeedId();

		if (selectedFeedId == -1) {
			selectedFeedId = feedDao.getMinId("IsActive='true'");
		}

		feedListFragment.setSelectedFeedId(selectedFeedId);
		
		if(selectedFeedId != -1)
			this.showFeed(selectedFeedId);
		}
 
		@Override
		protected void onResume() {
			super.onResume();
		}
		
	    /**
	     * An open right menu exits the app. Otherwise back alternates: it closes an open menu, or
	     * opens the left menu from the content view.
	     */
	    @Override
	    public void onBackPressed() {
	        if(this.getSlidingMenu().isSecondaryMenuShowing()){
	            exitApp();
	        }
	        
	    	if(getSlidingMenu().isMenuShowing()){
	    		showContent();
	    	}else{
	    		showMenu();
	    	}
	    }
	    
	    /**
	     * The menu key closes an open menu, or else opens the right-hand (secondary) menu.
	     */
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	       boolean res;
	       switch(keyCode){
	       case KeyEvent.KEYCODE_MENU:
	    	   if(getSlidingMenu().isMenuShowing())
	    		   toggle();
	    	   else
	    		   showSecondaryMenu();
	           res= true;
	           break;
	       default:
	    	   res = super.onKeyDown(keyCode, event);
	       }
	       return res;
	    }
	    
	    /**
	     * Consuming back on key-up while a menu is showing means the framework does not also call
	     * onBackPressed for that press.
	     */
	    @Override
	    public boolean onKeyUp(int keyCode, KeyEvent event){
	    	boolean res;
	    	if(keyCode == KeyEvent.KEYCODE_BACK && getSlidingMenu().isMenuShowing()){
	    		showContent();
	    		res = true;
	    	}else{
	    		res = super.onKeyUp(keyCode, event);
	    	}
	    	return res;
	    }

		/**
		 * Removes every notification and unbinds the service before the activity goes away.
		 */
		@Override
		protected void onDestroy() {
			if(notificationManager != null )
				notificationManager.cancelAll();
			if (feedService != null) {
				feedService.unbind();
			}
			super.onDestroy();
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
		}

}
