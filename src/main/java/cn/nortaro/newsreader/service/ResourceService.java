/*
 * Runs feed loads in the background: it fetches RSS feeds, stores new articles, downloads their
 * pages, thumbnails, media and feed icons, and reports each step to registered clients through
 * Messengers. Clients register through IncomingHandler, are kept in clients, and every report goes
 * out through broadcastToClients. In a load, loadData starts FeedLoader, onItems stores each
 * feed's new articles, onStatus queues the missing resources on ResourceDownloader, and onUpdate
 * saves each result until the downloader is idle and onFinished runs. The loading flag blocks a
 * second load. The service stops itself once no client remains, and removeClient does so only
 * while no load runs. User file downloads run separately, one FileDownloader at a time, with the
 * rest held in a database queue.
 */
package cn.nortaro.newsreader.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import cn.nortaro.newsreader.AppConfig;
import cn.nortaro.newsreader.AppPreferences;
import cn.nortaro.newsreader.digest.DigestResult;
import cn.nortaro.newsreader.dd.dao.impl.ArticleDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.DownloadQueueDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.FeedDaoImpl;
import cn.nortaro.newsreader.dd.model.Article;
import cn.nortaro.newsreader.dd.model.DownloadQueue;
import cn.nortaro.newsreader.dd.model.Feed;
import cn.nortaro.newsreader.download.DownloadInfo;
import cn.nortaro.newsreader.download.DownloadListener;
import cn.nortaro.newsreader.download.FileDownloader;
import cn.nortaro.newsreader.rss.RssArticle;
import cn.nortaro.newsreader.tasks.ClearDataCallback;
import cn.nortaro.newsreader.tasks.ClearOldDataTask;
import cn.nortaro.newsreader.loader.FeedLoader;
import cn.nortaro.newsreader.loader.LoaderListener;
import cn.nortaro.newsreader.loader.ParseBuffer;
import cn.nortaro.newsreader.loader.ResourceDownloader;
import cn.nortaro.newsreader.util.ArticleComparator;
import cn.nortaro.newsreader.util.AppUtils;
import cn.nortaro.newsreader.widgets.ReaderWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ResourceService extends Service implements DownloadListener,
		LoaderListener {

	/**
	 * contains registered activities tied to this service
	 */
	ArrayList<Messenger> clients;

	/**
	 * Target we publish for clients to send messages to IncomingHandler. This
	 * is automatically created by the system with a reference to the handler of
	 * the message and sent on bind
	 */
	final Messenger messenger;

	/**
	 * Passed to ClearOldDataTask from onFinished; it is built once, in the constructor.
	 */
	ClearDataCallback callback;

	/**
	 * The one running user file download, or null. queueDownload starts a new one only while this
	 * is null, and onFinish, onError and the cancel command clear it.
	 */
	FileDownloader downloadTask;

	/**
	 * Created once in onCreate, started by loadData and stopped by cancelAll.
	 */
	FeedLoader feedLoader;

	/**
	 * Context Query helper for Feeds
	 */
	FeedDaoImpl feedDao;

	/**
	 * Context Query helper for Articles
	 */
	ArticleDaoImpl articleDao;

	/**
	 * File Downloader
	 */
	ResourceDownloader downloadManager;

	/**
	 * Set from the start of loadData until onFinished. While it is set, further loadData calls are
	 * ignored, sendProgress reports, and removeClient does not stop the service.
	 */
	public boolean loading;

	SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

	/**
	 * Broadcast receiver for AlarmManager
	 */
	BroadcastReceiver refreshReceiver;

	/**
	 * Context Query helper for Application Settings
	 */
	AppPreferences settings;

	/**
	 * The number of resources queued by the last successful onStatus, e.g. 3 pages and 2 icons
	 * give 5; sendProgress pairs it with itemsDownloaded.
	 */
	int totalItems;

	/**
	 * Raised by onItemDownloaded and reset to zero together with totalItems in onStatus.
	 */
	int itemsDownloaded;

	/**
	 * Only objects that need no Context are built here; the DAOs and settings wait for onCreate,
	 * where the application context is ready.
	 */
	public ResourceService() {
		clients = new ArrayList<Messenger>();
		
		messenger = new Messenger(new IncomingHandler(this));
				
		this.callback = new ServiceContextCallback(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind returns the same binder, so all clients post into the one IncomingHandler.
		return messenger.getBinder();
	}
	
	@Override
	public void onCreate() {
		this.articleDao = new ArticleDaoImpl(getApplicationContext());

		this.feedDao = new FeedDaoImpl(getApplicationContext());

		this.loading = false;

		// Settings, downloader and loader are created only while still null, so a downloader given
		// earlier through setDownloadManager is kept.
		if (settings == null) {
			this.settings = new AppPreferences(this);

			// DOWNLOAD_TIMEOUT takes the download timeout setting here and again in scheduleRefresh;
			// both places must change together.
			AppConfig.DOWNLOAD_TIMEOUT = this.settings.getDownloadTimeout();
		}

		if (this.getDownloadManager() == null) {
			this.setDownloadManager(new ResourceDownloader(this));
		}

		if (feedLoader == null) {
			this.feedLoader = new FeedLoader(this);
		}

		// REFRESH broadcasts reach RefreshReceiver from here until onDestroy unregisters it;
		// scheduleRefresh then sets or cancels the alarm for the current settings.
		this.refreshReceiver = new RefreshReceiver(this);
		this.registerReceiver(this.refreshReceiver, new IntentFilter(
				"cn.nortaro.newsreader.action.REFRESH"));
		this.scheduleRefresh();

		// Registered last, so from now on any preference change reschedules the alarm through
		// scheduleRefresh.
		this.preferenceListener = new PreferenceChangeListener(this);
		this.settings.registerListener(this.preferenceListener);
	}

	@Override
	public void onDestroy() {
		this.unregisterReceiver(this.refreshReceiver);

		if (this.settings != null && this.preferenceListener != null)
			this.settings.unregisterListener(this.preferenceListener);

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only intents with the REFRESH action start a full refresh. The null check covers a
		// sticky restart, which delivers a null intent, and START_STICKY asks the system to
		// recreate the service after it is killed.
		if (intent != null
				&& intent.getAction().equals(
						"cn.nortaro.newsreader.action.REFRESH")) {
			refreshAll();
		}

		return START_STICKY;
	}

	@Override
	public Context getContext() {
		return this.getApplicationContext();
	}
	
	/**
	 * An unknown messenger leaves the list unchanged but can still trigger the stop when the list
	 * is empty and no load runs.
	 */
	void removeClient(Messenger replyMessenger) {
		int index = this.clients.indexOf(replyMessenger);
		
		if (index > -1){
			this.clients.remove(replyMessenger);
		}

		if (this.clients.isEmpty() && !this.loading) {
			ResourceService.this.stopSelf();
		}
	}

	/**
	 * Logs the failure and sends it to all clients as message 7, with the error text built from
	 * the exception; onMessage sends the same bundle shape with a stack trace the caller supplies.
	 */
	@Override
	public synchronized void onError(int type, String message, Exception exception) {
		AppUtils.logError(message, exception);
		
		Bundle data = new Bundle();
		data.putInt("type", type);
		data.putString("message", message);
		data.putString("error", AppUtils.errorMessage(exception));
		
		this.broadcastToClients(7, data);
	}

	@Override
	public synchronized void onMessage(int type, String message, String stackTrace) {
		Bundle data = new Bundle();
		data.putInt("type", type);
		data.putString("message", message);
		data.putString("error", stackTrace);
		
		this.broadcastToClients(7, data);
	}

	/**
	 * A RemoteException, which a client in a dead process raises, is only logged; the client stays
	 * in the list and later broadcasts try it again.
	 */
	void sendToMessenger(Messenger messenger, int messageType, Bundle data) {
		try {
			Message message = Message.obtain(null, messageType);

			if (data != null) {
				message.setData(data);
			}

			messenger.send(message);

			message = null;

		} catch (RemoteException e) {
			// client is unavailable
			Log.e("ERROR", "Unable to send message to client: " + e.getMessage());
		}
	}

	/**
	 * Reports the start of a user file download to all clients as message 210, carrying the
	 * DownloadInfo.
	 */
	@Override
	public synchronized void onStart(DownloadInfo info) {
		Bundle data = new Bundle();
		data.putSerializable("DownloadMessage", info);

		this.broadcastToClients(210, data);
	}

	public synchronized void setDownloadManager(ResourceDownloader downloader) {
		this.downloadManager = downloader;
	}

	/**
	 * On success it records the load time, then queues each resource the database still marks as
	 * missing: feed icons, article pages, thumbnails and non-video media. With images turned off,
	 * thumbnails and media are dropped before counting, so totalItems matches what is enqueued;
	 * e.g. 4 pages, 3 thumbnails and 1 icon give 8, or 5 with images off. A failed status skips
	 * the downloads and ends the load at once. Exceptions are only logged.
	 */
	@Override
	public synchronized void onStatus(boolean success) {
		try {
			if (success) {
				this.saveLastUpdate();

				this.broadcastToClients(10, null);

				// The counters restart for each successful load, before the new total is computed.
				totalItems = 0;
				itemsDownloaded = 0;

				
				List<Feed> feedsWithoutIcon = this.feedDao.find(new String[] {
						"id", "Icon" }, "IsIconDownloaded = ? AND Icon IS NOT NULL ", new String[] { "false" }, null, null, null, null);

				List<Article> pages = this.articleDao.find(new String[] {
						"id", "FeedId", "Link" }, "IsHtmlDownloaded = ? ",
						new String[] { "false" }, null, null, null, null);

				List<Article> thumbnails = this.articleDao.find(new String[] {
						"id", "FeedId", "ThumbnailUrl" },
						"IsThumbnailDownloaded = ? AND ThumbnailUrl IS NOT NULL", new String[] { "false" }, null, null, null, null);

                // Only media not marked as video is fetched. onItems sets IsVideoContent from
                // contentIsVideoOrAudio, so audio is left out here too.
                List<Article> pictures = this.articleDao.find(new String[] {
                        "id", "FeedId", "MediaContentUrl" },
                        "IsVideoContent = ? AND IsMediaContentDownloaded = ? AND MediaContentUrl IS NOT NULL", new String[] { "false", "false" }, null, null, null, null);

				// thumbnails and picture media wait while "Download images" is off
				if (!this.settings.isDownloadImage()) {
					thumbnails.clear();
					pictures.clear();
				}

				this.totalItems = pages.size() + thumbnails.size()+pictures.size() + feedsWithoutIcon.size();

				for (Feed feed : feedsWithoutIcon) {
					String url = feed.getIcon();

					// Kind 5 is the feed-icon code that onUpdate handles. The feed id is passed as
					// both feed and item id, so onUpdate can load the feed by it.
					this.downloadManager.enqueue(url, 5, feed.getId(), feed.getId());
				}

				for (Article a : pages) {
					String url = a.getLink();

					this.downloadManager.enqueue(url, 2, a.getFeedId(), a.getId());
				}

				for (Article a : thumbnails) {
					String url = a.getThumbnailUrl();

					this.downloadManager.enqueue(url, 1, a.getFeedId(), a.getId());
				}

                for (Article a : pictures) {
                    String url = a.getMediaContentUrl();

                    this.downloadManager.enqueue(url, 6, a.getFeedId(), a.getId());
                }

				this.sendProgress();

				// If the downloader reports idle right after queueing, the load ends here;
				// otherwise the idle check in onUpdate ends it.
				if (this.downloadManager.isIdle()) { 
					this.onFinished(true);
				}
				
				if(success){
					// Each installed ReaderWidget receives an APPWIDGET_UPDATE broadcast listing
					// its ids; with none installed nothing is sent.
					AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);		 
					int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(this, ReaderWidget.class));

					if(widgetIds.length > 0){
						Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
						update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
						this.sendBroadcast(update);
					}
				}

			} else {
				this.onFinished(false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			
			Log.e("rssLoadComplete", AppUtils.errorMessage(ex));
            AppUtils.logError("rssLoadComplete", ex);
		}
	}

	/**
	 * Saves one downloaded resource, chosen by type, and tells clients which item changed. Type 2
	 * stores the digested page with the image and caption found in it, and type 0 only marks
	 * images as downloaded. Types 1 and 6 store the local path and size taken from the
	 * ParseBuffer, and type 5 stores the icon path. After that, the progress count and the idle
	 * check run for every type.
	 */
	@Override
	public synchronized void onUpdate(boolean newContent, int id, int type, Object content) {
		// article html
		if (type == 2) {
			DigestResult result = (DigestResult) content;
			if (result.isSuccess()) {
				// A failed digest leaves the article as it was, so IsHtmlDownloaded stays false
				// and the next successful onStatus queues the page again.
				Article a = this.articleDao.get(id);

				if (result.getImageUrl() != null
						&& result.getImageUrl().length() > 0)
					a.setThumbnailUrl(result.getImageUrl().toString());

				a.setHtml(result.getContent().toString());

				if (result.getImageCaption() != null)
					a.setThumbnailDescription(result.getImageCaption()
							.toString());

				a.setIsHtmlDownloaded(true);

				this.articleDao.update(a);
			}

			// The itemId goes out as message 15 only for newContent calls, the same calls that are
			// kept out of the progress count below.
			if (newContent) {
			    
				Bundle data = new Bundle();
				data.putInt("itemId", id);
				
				this.broadcastToClients(15, data);
			}
		}

		// article images
		if (type == 0) {
			Article a = this.articleDao.get(id);

			a.setIsImageDownloaded(true);

			this.articleDao.update(a);

			Bundle data = new Bundle();
			data.putInt("itemId", id);
			this.broadcastToClients(14, data);
		}

		// article thumbnail
		if (type == 1) {
			Article a = this.articleDao.get(id);
			ParseBuffer result = (ParseBuffer) content;

			// A null buffer means nothing was saved: the flag stays false and no client is told.
			if (result.getBuffer() != null) {
				a.setLocalThumbnailUrl(result.getBuffer().toString());

				a.setThumbnailSize(result.getCount());
				a.setIsThumbnailDownloaded(true);

				this.articleDao.update(a);

				Bundle data = new Bundle();
				data.putInt("itemId", id);
				this.broadcastToClients(14, data);
			}
		}

		// media content
        if (type == 6) {
            Article a = this.articleDao.get(id);
            ParseBuffer result = (ParseBuffer) content;

            if (result.getBuffer() != null) {
                a.setLocalMediaContentUrl(result.getBuffer().toString());

                a.setMediaContentSize(result.getCount());
                a.setIsMediaContentDownloaded(true);

                // Picture media also serves as the thumbnail, matching onItems, which points
                // ThumbnailUrl at the same url.
                if(!a.contentIsVideoOrAudio()) {
                    a.setLocalThumbnailUrl(result.getBuffer().toString());

                    a.setThumbnailSize(result.getCount());
                    a.setIsThumbnailDownloaded(true);
                }

                this.articleDao.update(a);


                Bundle data = new Bundle();
                data.putInt("itemId", id);
                this.broadcastToClients(19, data);
            }
        }

		// feed icon
		if (type == 5) {
			String path = (String) content;

			Feed f = this.feedDao.get(id);
			f.setIcon(path);
			f.setIsIconDownloaded(true);

			this.feedDao.update(f);

			Bundle data = new Bundle();
			data.putInt("itemId", id);
			this.broadcastToClients(14, data);
		}

		// Only calls with newContent false advance itemsDownloaded and send progress, e.g. from 2
		// of 8 to 3 of 8.
		if (!newContent) {
			this.onItemDownloaded();
		}

		// Checked after every update, so the load ends on the first update after which the
		// downloader reports idle.
		if (this.downloadManager.isIdle()) { 
			this.onFinished(true);
		}

	}

	/**
	 * Turns one feed's RSS items into new Article rows. An item is kept only if it is newer than
	 * the feed's stored last publish date and this feed has no stored article with the same title,
	 * up to the feed's download limit. New articles are sorted, numbered after the highest id in
	 * use and inserted in one batch, and the feed's last publish date moves to the newest kept
	 * item. Clients then get message 6 with the feedId whenever the feed exists, even if nothing
	 * was new; exceptions are only logged.
	 */
	@Override
	public synchronized void onItems(RssArticle[] items, int feedId, String iconUrl) {
		try {

			Feed feed = this.feedDao.get(feedId);

			if (feed != null) {
				// publish date of the newest article already stored
				Long lastPublishDate = feed.getLastFeedPublishDate();

				// set the last date to the time of the last downloaded Item
				Long lastDate = lastPublishDate;

				List<Article> newItems = new ArrayList<Article>();

				// With a limit of 10 and 25 qualifying items, the loop keeps the first 10 in feed
				// order and then breaks.
				int maxItems = feed.getDownloadLimit();

				// if no count is set then set to default max
				if (maxItems == 0) {
					maxItems = AppConfig.DEFAULT_DOWNLOAD_LIMIT;
				}

				// if max is all then set to number received
				if (maxItems == -1) {
					maxItems = items.length;
				}

				// iterate over items and create Articles
				for (RssArticle item : items) {
					Article content = null;

					String link = null;

					String thumbnailUrl = null;

					// Items are compared with the date stored before this call, not with the
					// running lastDate, so their order in the feed does not change which ones
					// pass.
					if (item.getPubDate().getTime() > lastPublishDate) {

						boolean exists = false;


						// check to see if any items with same title 
						List<Article> sameTitle = articleDao.find(null, "FeedId = ? AND Title= ? ",
								new String[] { String.valueOf(feedId), item.getTitle() }, null, null, null, "0,1"); 
						if(sameTitle.size() > 0){ 
							exists = true; 
						}

						if (!exists) {

							if (item.getLink() == null) {
								link = "";
							} else {
								link = item.getLink().toString();
							}

							// get thumbnailUrl
							if (item.getThumbnail() != null) {
								thumbnailUrl = item.getThumbnail().toString();
							}

							// E.g. a stored date of 100 and kept items dated 150 and 130 leave
							// lastDate at 150.
							if (item.getPubDate().getTime() > lastDate) {
								lastDate = item.getPubDate().getTime();
							}

							content = new Article();

							content.setFeedId(feedId);
							content.setTitle(item.getTitle());

							if (item.getThumbnail() != null) {
								thumbnailUrl = item.getThumbnail().toString();
							}

							content.setThumbnailUrl(thumbnailUrl);

							//if no thumbnail mark as downloaded
							if (thumbnailUrl == null) {
								content.setIsThumbnailDownloaded(true);
							} else {
								content.setIsThumbnailDownloaded(false);
							}

                            String mediaContentUrl = null;

                            if (item.getMediaContent() != null) {
                                mediaContentUrl = item.getMediaContent().toString();
                            }

                            content.setMediaContentUrl(mediaContentUrl);

                            // Video or audio media keeps its own thumbnail. Other media becomes
                            // the thumbnail url and is marked downloaded as a thumbnail, so the
                            // picture is fetched once, as media kind 6, and onUpdate copies it to
                            // the thumbnail.
                            if (mediaContentUrl == null) {
                                content.setIsMediaContentDownloaded(true);
                                content.setIsVideoContent(false);
                            } else {
                                content.setIsMediaContentDownloaded(false);

                                if(content.contentIsVideoOrAudio()){
                                    content.setIsVideoContent(true);
                                } else {
                                    content.setIsVideoContent(false);

                                    content.setThumbnailUrl(mediaContentUrl);
                                    content.setIsThumbnailDownloaded(true);
                                }
                            }

							if (item.getDescription() != null)

								content.setDescription(item.getDescription());

							else

								content.setDescription(" ");

							content.setTitle(item.getTitle());

							content.setPublishDate(item.getPubDate().getTime());

							content.setLink(link);

							// without digesters the description is used as html
							if (!content.getFeed(this).hasDigesters(this)
									|| content.linkIsVideoOrAudio()
									|| link.length() == 0) {

								content.setIsHtmlDownloaded(true);
							} else
								content.setIsHtmlDownloaded(false);

							content.setReadDate(0L);
							content.setIsFavorite(false);
							content.setIsImageDownloaded(false);
							content.setCreatedDate(System.currentTimeMillis());

							newItems.add(content);

							// decrement max items
							maxItems--;

							// if max items is reached stop
							if (maxItems == 0) {
								break;
							}
						}
					}

				} // done loading for loop

				if (newItems.size() > 0) {
					// Sorting comes before numbering, so ids rise in ArticleComparator order; e.g.
					// a highest id of 40 and three new items give 41, 42 and 43.
					Collections.sort(newItems, new ArticleComparator());

					// ids are given here, as the html file of an article is named by its id
					int nextId = this.articleDao.getMaxId(null);
					for (Article a : newItems) {
						a.setId(++nextId);
					}
					
					// An icon url is stored only while the feed has no downloaded icon. Without a
					// url the feed is marked done, so onStatus does not queue an icon for it.
					if (!feed.getIsIconDownloaded()) {
						if (iconUrl != null && iconUrl.length() != 0) {
							feed.setIcon(iconUrl);
							feed.setIsIconDownloaded(false);
						} else {
							feed.setIsIconDownloaded(true);
						}
					}

					feed.setLastUpdate(System.currentTimeMillis());
					
					feed.setLastFeedPublishDate(lastDate);
					
					Article[] contentArray = new Article[newItems.size()];
					
					contentArray = newItems.toArray(contentArray);
					
					this.articleDao.insertBatch(contentArray, false, true);
					this.feedDao.update(feed);

					// create Media directory
					File mediaDir = new File(AppConfig.getMediaDirFor(feedId));

					// The per-feed media directory is made only when new articles arrived;
					// File.mkdir does not create missing parent directories.
					if (!mediaDir.exists()) {
						mediaDir.mkdir();
					}

					// an article with no page to digest keeps its description as its html file
					for (Article a : newItems) {
						if (a.getIsHtmlDownloaded()) {
							a.setHtml(a.getDescription());
						}
					}
				}

				Bundle data = new Bundle();
				data.putInt("feedId", feedId);

				this.broadcastToClients(6, data);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			
			AppUtils.logError("feedRssLoadComplete", ex);
		}
	}

	public synchronized ResourceDownloader getDownloadManager() {
		return downloadManager;
	}

	/**
	 * downloads the html file for specified item id
	 * 
	 * @param itemId
	 */
	void downloadArticleHtml(int itemId) {

		// Fetches a single page on request, outside a load, as kind 2, the page code that onUpdate
		// handles.
		Article article = this.articleDao.get(itemId);

		String url = article.getLink();

		this.downloadManager.download(url, 2, itemId);
	}

	/**
	 * Called while a download runs and sends its progress to UI component
	 * @param download
	 */
	@Override
	public synchronized void onProgress(DownloadInfo download) {
		Bundle data = new Bundle();
		data.putSerializable("DownloadMessage", download);

		this.broadcastToClients(211, data);
	}

	/**
	 * resets status variables when a feed downloads
	 */
	@Override
	public synchronized void onFinished(boolean success) {
		// Clearing loading first lets removeClient stop the service later even when clients remain
		// now.
		this.loading = false;
		
		if (this.clients.isEmpty()) {
			// archive and stop the service
			long timeSinceLastClean = System.currentTimeMillis()
					- this.settings.getLastArchiveTime();

			// E.g. a last archive 30 hours ago gives 108000000 ms, above the 86400000 ms
			// threshold, so the cleanup task starts before the service stops.
			if (timeSinceLastClean > 86400000L) {
				// once a day -- clean up old content
				new ClearOldDataTask(this.callback, true)
						.execute();
			}

			ResourceService.this.stopSelf();
		} else {
			this.broadcastToClients(8, null);
		}
	}

	/**
	 * Send request to load all Feeds
	 */
	void refreshAll() {
		this.loadData(-1);
	}

	/**
	 * downloads a new Thumbnail for specified Item Id
	 * 
	 * @param itemId
	 */
	void downloadThumbnail(int itemId) {
		// With no thumbnail url nothing is downloaded, and clients get message 14 at once, keyed
		// by id.
		Article article = this.articleDao.get(itemId);

		String url = article.getThumbnailUrl();

		if (url == null) {
			Bundle data = new Bundle();
			data.putInt("id", itemId);

			this.broadcastToClients(14, data);
		} else {
			this.downloadManager.download(url, 1,
					itemId);
		}
	}

	/**
	 * downloads specified feed
	 * 
	 * @param feedId
	 *            feed id or -1 to download all active feeds
	 */
	void loadData(int feedId) {
		//check application preferences
		if(AppConfig.getSettings() == null){
			AppConfig.setSettings(new AppPreferences(this));
		}

		// A load starts only when the device is online and no load is running; the request then
		// sends message 16 and sets loading before the feeds are looked up.
		if (this.isNetworkAvailable() && !this.loading) {
			try {
				this.broadcastToClients(16, null);

				this.loading = true;

				List<Feed> feeds;

				if (feedId == -1) {
					feeds = this.feedDao.find(null, "IsActive = ?", new String[]{"true"},null, null, null, null);						
				} else{
					feeds = this.feedDao.find(null, "Id = ?", new String[]{ String.valueOf(feedId)},null, null, null, null);
				}

				if (feeds.size() > 0) {
					this.feedLoader.start(feeds);
				} else {
					// no feed matches: the load ends at once, as an empty download queue ends it
					this.onFinished(true);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
                AppUtils.logError("ResourceService->loadData", ex);
			}
		} else if (!this.isNetworkAvailable()) {
			// Offline the load is not started and clients get error type 1; a load already
			// running ignores the request.
			this.onError(1, "There is no internet connection.", 
					new Exception("There is no internet connection."));
		}

	}

	/**
	 * adds the download to queue for processing
	 * 
	 * @param info
	 *            download to queue
	 */
	final void queueDownload(DownloadInfo info) {
		// Only one FileDownloader runs at a time; other requests are saved in the download queue
		// table and started from onFinish.
		if (this.downloadTask == null) {
			// Only this branch starts a FileDownloader; the else branch below only writes queue
			// rows that onFinish picks up.
			this.downloadTask = new FileDownloader(this, info, 3, this);
			
			this.downloadTask.execute();
		} else {
			DownloadQueueDaoImpl queueDao = new DownloadQueueDaoImpl(this);

			List<DownloadQueue> queues = queueDao.find(null,
					"DownloadUrl = ?",
					new String[] { info.getDownloadUrl() }, null, null, null,
					null);

			// A url already queued and not downloading is resumed by clearing its suspended flag
			// instead of being added twice. A row marked as downloading falls through, and a
			// second row for the same url is inserted.
			if (queues.size() > 0) {
				DownloadQueue queued = queues.get(0);

				if (!queued.getIsDownloading()) {
					queued.setIsSuspended(false); 
					queueDao.update(queued);
					return;
				}
			}

			// New rows start neither downloading nor suspended, which is what onFinish selects.
			DownloadQueue queue = new DownloadQueue();

			queue.setItemId(info.getItemId());
			queue.setDownloadUrl(info.getDownloadUrl());
			queue.setDescription(info.getDescription());
			queue.setFileSize(0L);
			queue.setSaveTo(info.getSaveTo());
			queue.setLocalFileName(info.getLocalFileName());
			queue.setFileSize(0L);
			queue.setIsDownloading(false);
			queue.setIsSuspended(false);

			queueDao.insert(queue);
		}
	}

	/**
	 * Clears the running download, reports message 212, then hands the first queue row that is
	 * neither downloading nor suspended to queueDownload, which finds downloadTask null and starts
	 * it at once.
	 */
	@Override
	public synchronized void onFinish(DownloadInfo download) {
		//unattach downloadTask
		downloadTask = null;
		
		Bundle data = new Bundle();
		data.putSerializable("DownloadMessage", download);

		this.broadcastToClients(212, data);
		
		DownloadQueueDaoImpl queueDao = new DownloadQueueDaoImpl(this);
		
		List<DownloadQueue> items = queueDao.find(null,
				"IsDownloading = ? AND IsSuspended = ?",
				new String[] { "false", "false" }, null, null, null,"0,1");
		
		if(items.size() > 0){
			DownloadQueue queue = items.get(0);
			
			DownloadInfo info = new DownloadInfo();
			
			info.setItemId(queue.getItemId());
			info.setDescription(queue.getDescription());

			info.setDownloadUrl(queue.getDownloadUrl());
			info.setLocalFileName(queue.getLocalFileName());
			info.setSaveTo(queue.getSaveTo());

			queueDownload(info);
		}
	}

	/**
	 * Cancels all downloads
	 */
	void cancelAll(){
		// Stops feed fetching and queued resource downloads; the running user file download is
		// left to the separate cancel command.
		this.feedLoader.stop();
		
		this.getDownloadManager().cancelDownloads(); 
	}

	@Override
	public synchronized void onError(DownloadInfo download) {
		downloadTask = null;
		
		Bundle data = new Bundle();
		data.putSerializable("DownloadMessage", download);

		// Reports a failed user file download as message 213 after clearing downloadTask, so
		// queueDownload can start a new one.
		this.broadcastToClients(213, data);
	}

	/**
	 * Stores seconds, not milliseconds: e.g. 5000123 ms becomes 5000.
	 */
	void saveLastUpdate() {
		long lastUpdate = (long) Math.floor(System.currentTimeMillis() / 1000);

		this.settings.setLastLoadTime(lastUpdate);
	}

	/**
	 * Online means the active network reports connected; with no active network the result is
	 * false.
	 */
	boolean isNetworkAvailable() {
		boolean available = false;
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null) {
			available = networkInfo.isConnected();
		}

		return available;
	}

	/**
	 * Progress goes out only during a load, as message 18 with totalItems and itemsDownloaded,
	 * e.g. 8 and 3.
	 */
	void sendProgress() {
		if (this.loading) {
			Bundle data = new Bundle();

			data.putInt("totalItems", this.totalItems);
			data.putInt("itemsDownloaded", this.itemsDownloaded);

			this.broadcastToClients(18, data);
		}
	}

	/**
	 * fires when a new item has been downloaded
	 */
	void onItemDownloaded() {
		this.itemsDownloaded++;

		this.sendProgress();
	}

	/**
	 * Re-reads the download timeout, then sets or cancels the repeating REFRESH alarm. The alarm
	 * is set only when background sync is on and, if wifi-only is chosen, wifi is connected at the
	 * moment of the call. The first firing comes one interval from now, e.g. about an hour later
	 * for 3600000 ms, and the inexact RTC alarm does not wake a sleeping device.
	 */
	void scheduleRefresh() {
		AppConfig.DOWNLOAD_TIMEOUT = this.settings.getDownloadTimeout();

		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent("cn.nortaro.newsreader.action.REFRESH");

		// The fixed request code and FLAG_UPDATE_CURRENT make every call address the same
		// PendingIntent, so each call replaces or cancels the one alarm.
		PendingIntent refreshIntent = PendingIntent.getService(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		boolean isBackgroundSyncEnabled = this.settings
				.isBackgroundSyncEnabled();

		// if running in background
		boolean backgroundEnabled = false; 

		if (isBackgroundSyncEnabled) {
			if (this.settings.isDownloadOverWifiOnly()) {
				backgroundEnabled = AppUtils.isWifiConnected(this);
			} else {
				backgroundEnabled = true;
			}
		}

		if (backgroundEnabled) {
			// set alarm
			long syncInterval = this.settings.getSyncInterval();

			am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + syncInterval, syncInterval, refreshIntent);
		} else {
			am.cancel(refreshIntent);
		}
	}

	/**
	 * sends a message to each client 
	 * @param messageType
	 * @param data
	 */
	void broadcastToClients(int messageType, Bundle data) {
		// The loop walks the live list by index; a client that cannot be reached is logged by
		// sendToMessenger and the loop goes on.
		for (int i = 0 ; i < this.clients.size() ; i++) {
			this.sendToClient(i, messageType, data);
		}
	}
	
	/**
	 * sends a message to the client at the given index 
	 * @param index
	 * @param messageType
	 * @param data
	 */
	void sendToClient(int index, int messageType, Bundle data) {
		this.sendToMessenger(this.clients.get(index), messageType, data);
	}
}
