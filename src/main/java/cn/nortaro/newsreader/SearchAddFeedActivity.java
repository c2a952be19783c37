/*
 * Searches a web feed directory for the keyword typed by the user and lists the matching feeds.
 * searchFeeds builds query URLs from a search address kept in shared preferences and reads up to
 * five result pages over HttpURLConnection. It scrapes each result item with regular expressions
 * into Feed objects in the static feeds list. onCreate hands that same list to WebFeedAdapter, so
 * refilling it in place changes what the list view shows. A handler message with what 3 then
 * signals the refresh. onCreate must run first, since it sets searchText and handler.
 */
package cn.nortaro.newsreader;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.nortaro.newsreader.adapter.WebFeedAdapter;
import cn.nortaro.newsreader.dialog2.FeedSavedListener;
import cn.nortaro.newsreader.dd.dao.impl.FeedCategoryDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.FeedDaoImpl;
import cn.nortaro.newsreader.dd.model.Feed;
import cn.nortaro.newsreader.util.AppUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchAddFeedActivity extends SherlockFragmentActivity {

   private Handler handler;
   private ListView feedList;

   ImageView searchImage;
   TextView searchText;
   FeedCategoryDaoImpl categoryDao;
   FeedDaoImpl feedDao;
   ProgressDialog progressDialog;
   WebFeedAdapter adapter;

   /**
    * Static, so it is shared by every instance of the activity; the adapter holds this very list,
    * which is why searchFeeds clears it in place instead of assigning a new one.
    */
   static List<Feed> feeds = new ArrayList<Feed>();
   Runnable searchRunnable = new SearchListRefresher(this);

   FeedSavedListener resultListener = new SearchFeedCallback(this);

   /**
    * Sets RESULT_OK with an empty Intent but does not call finish, so the activity stays open
    * until something else closes it.
    */
   public void finishWithResult() {
      Intent resultData = new Intent();
      setResult(RESULT_OK, resultData);
   }

   /**
    * When needRefresh is false no handler message is sent, and the list view is not told about the
    * new contents by this method.
    */
   public void searchFeeds(boolean needRefresh) {
      String keyWord = searchText.getText().toString();

      HttpURLConnection connection = null;
      InputStream is;

      // Cleared before any request. If the first page fails, the list stays empty; if a later page
      // fails, the feeds already parsed are kept.
      feeds.clear();

      try {
         StringBuilder sb = null;
         BufferedReader reader = null;
         String resultString;
         String line;
         // Captures title, description and feed URL of each search result item
         Pattern feedItemPattern = Pattern.compile("<div class=\"result_item\">[\\s\\S]*?<a href=\"[\\s\\S]*?<a href=\"[\\s\\S]*?title=\"([\\s\\S^<]*?)\" class=\"result_title\">[\\s\\S]*?<p class=\"description\">([\\s\\S]*?)<br />[\\s\\S]*?class=\"url\"[\\s\\S]*?<a href=\"([\\s\\S]*?)\" title=[\\s\\S]*?class=\"feed_url\"");
         Matcher feedItemMatcher;
         Pattern iconPattern;
         Matcher iconMatcher;
         // -1 means no result item has been seen on the current page yet; 0 means lines are being
         // copied.
         int linesStart = -1;
         String searchUrl = getSharedPreferences(getString(R.string.preference_name), MODE_PRIVATE)
               .getString(getString(R.string.pref_feed_search_url), getString(R.string.pref_default_feed_search_url));

         // Reads up to five result pages, stopping when there is no next page
         for (int i = 0; i < 5; i++) {
            // Pages are requested by start offset in steps of ten, so i = 0..4 gives start=0, 10,
            // 20, 30, 40; the keyword is URL-encoded as UTF-8, so "tech news" becomes "tech+news".
            String url = searchUrl + "?search="
                  + URLEncoder.encode(keyWord, "utf-8") + "&action=Search+Feeds&start="
                  + String.valueOf(i * 10);

            // Each page's connection is closed before the next is opened; the last one is closed
            // in the finally block.
            if (connection != null) {
               connection.disconnect();
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
                
            // A page that does not answer 200 is skipped without a "Next page" check, so the loop
            // simply tries the next offset.
            if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
               connection.connect();
               is = connection.getInputStream();
               reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
               sb = new StringBuilder();
               // Reset for every page so each page's text starts at its own first result item.
               linesStart = -1;

               while ((line = reader.readLine()) != null) {
                  // Lines before the first result item are dropped. Once it is found, every later
                  // line is kept, footer included, which is where the "Next page" marker is
                  // searched for.
                  if (line.indexOf("<div class=\"result_item\">") > -1 && linesStart == -1) {
                     linesStart = 0;
                  }

                  if (linesStart == 0) {
                     // Lines are joined without line breaks, so the patterns work on one long
                     // string and never depend on newlines.
                     sb.append(line);
                  }

               }
               reader.close();

               resultString = sb.toString();
               feedItemMatcher = feedItemPattern.matcher(resultString);
               boolean isFind = feedItemMatcher.find();
               while (isFind) {
                  Feed feed = new Feed();
                  feed.setName(feedItemMatcher.group(1).trim());
                  feed.setDescription(feedItemMatcher.group(2).trim());
                  feed.setUrl(feedItemMatcher.group(3).trim());
                  // A single space marks "no icon" when the description carries no image.
                  feed.setIcon(" ");

                  // Only a description whose image tag starts after its first character is split.
                  // Group 1 of the icon pattern becomes the icon address, and the text after the
                  // closing anchor becomes the new description.
                  if (feed.getDescription().indexOf("<img src") > 0) {
                     iconPattern = Pattern.compile("<a href=.*>.*<img src=\"(.*)\" alt=.*/></a>(.*)");
                     iconMatcher = iconPattern.matcher(feed.getDescription());
                     if (iconMatcher.find()) {
                        feed.setIcon(iconMatcher.group(1));
                        feed.setDescription(iconMatcher.group(2).trim());
                     }

                  }

                  feeds.add(feed);
                  isFind = feedItemMatcher.find();
               }

               // A page without a next-page link is the last one, so the search stops early
               // instead of requesting empty offsets.
               if (resultString.indexOf("Next page.\">") == -1) {
                  break;
               }
            }
         }

      } catch (Exception e) {
         // Any failure, such as the 10 s connect or 20 s read timeout or a missing regex group,
         // ends the whole search. It is logged and shown as a toast.
         e.printStackTrace();
         AppUtils.logError("Search web rss feed", e);
         AppUtils.showToastText(this.getApplicationContext(),
               AppUtils.errorMessage(e));
      } finally {
         if (connection != null) {
            connection.disconnect();
         }
      }

      // Sent even after a failure, so the list redraws with whatever feeds holds at that point.
      if (needRefresh) {
         Message msg = new Message();
         msg.what = 3;
         handler.sendMessage(msg);
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      categoryDao = new FeedCategoryDaoImpl(this);
      feedDao = new FeedDaoImpl(this);
      // Created before the adapter, which receives this handler in its constructor.
      handler = new SearchHandler(this);

      setContentView(R.layout.activity_search_add_feed);

      searchImage = (ImageView) this.findViewById(R.id.img_view_search_feed);
      searchText = (TextView) this.findViewById(R.id.txt_view_search_text);

      searchImage.setOnClickListener(new SearchClickListener(this));

      ActionBar actionBar = getSupportActionBar();
      actionBar.setHomeButtonEnabled(true);
      actionBar.setTitle("Search Feed");

      feedList = (ListView) this.findViewById(R.id.list_view_feed);
      adapter = new WebFeedAdapter(this, feeds, feedList, handler);
      feedList.setAdapter(adapter);

   }
}
