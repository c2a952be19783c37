/*
 * Builds a catalogue of suggested feeds from the asset file feeds.json, leaving out any whose URL
 * is already stored, and adds the chosen feeds to the database. loadFeedsFromJson fills the static
 * categories, feedsByCategory and currentFeeds lists. selectCategory swaps currentFeeds and
 * schedules FeedChooserRefresher. addSelectedFeeds writes each entry of pendingFeeds as a new feed
 * with its digester links, then clears the list and sets RESULT_OK on the host
 * FeedChooserActivity. Category ids double as indexes into categories and feedsByCategory, and
 * both selectCategory and addSelectedFeeds depend on that.
 */
package cn.nortaro.newsreader.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cn.nortaro.newsreader.AppConfig;
import cn.nortaro.newsreader.FeedChooserActivity;
import cn.nortaro.newsreader.R;
import cn.nortaro.newsreader.dd.dao.impl.FeedAndDigestersDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.FeedCategoryDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.FeedDaoImpl;
import cn.nortaro.newsreader.dd.model.Feed;
import cn.nortaro.newsreader.dd.model.FeedAndDigesters;
import cn.nortaro.newsreader.dd.model.FeedCategory;
import cn.nortaro.newsreader.util.AppUtils;
import cn.nortaro.newsreader.util.StringUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedChooserFragment extends SherlockFragment {
    /**
     * Holds only the categories kept by the last load; each category's id equals its index here
     * and in feedsByCategory.
     */
    static List<FeedCategory> categories = new ArrayList<FeedCategory>();
    static List<List<Feed>> feedsByCategory = new ArrayList<List<Feed>>(); 
    /**
     * Feeds queued for adding; this class only reads and clears it.
     */
    static List<Feed> pendingFeeds = new ArrayList<Feed>();
    /**
     * Feeds of the selected category, swapped by selectCategory and replaced with an empty list on
     * each load.
     */
    static List<Feed> currentFeeds = new ArrayList<Feed>();
       	
	FeedCategoryDaoImpl feedCategoryDao;

    FeedDaoImpl feedDao;

	private FeedCategoryAdapter categoryAdapter;
	FeedListAdapter feedAdapter;
	
	/**
	 * Captured in onCreate; finishWithResult casts it to FeedChooserActivity.
	 */
	private Context hostActivity = null;
	
	Handler handler;
	
	Runnable refreshRunnable = new FeedChooserRefresher(this);
	
	/**
	 * selectedCategoryId is used as an index, so it must be below feedsByCategory.size(); the
	 * refresher runs 100 ms later on the calling thread's looper.
	 */
	void selectCategory(final int selectedCategoryId) {
		currentFeeds = feedsByCategory.get(selectedCategoryId);
		new Handler().postDelayed(refreshRunnable, 100);
    }
		
    /**
     * Only sets the result; it does not finish the activity.
     */
    public void finishWithResult() { 
        // Send intent result info 
    	((FeedChooserActivity)hostActivity).setResult(Activity.RESULT_OK, new Intent());
    }
           
    /**
     * Clears all the static lists first. An empty asset returns before any refresh is scheduled,
     * even when quick is true. A JSON error stops parsing but keeps the categories already added.
     * quick schedules the refresher.
     */
    public void loadFeedsFromJson(boolean quick) {
    	feedCategoryDao = new FeedCategoryDaoImpl(getActivity());
        feedDao = new FeedDaoImpl(getActivity());  
    	
        pendingFeeds.clear();
        categories.clear();
        feedsByCategory.clear();
        currentFeeds = new ArrayList<Feed>();
            
        String fileName = "feeds.json";
                
        StringBuffer contents = AppUtils.readAssetFile(getSherlockActivity(), fileName);
        
        if(contents.length() == 0) return;
        
        JSONObject feedObj;
        try {
            JSONArray categoryArray = new JSONArray(contents.toString());
            int categoryCount = categoryArray.length();
            int feedCount;
            // catId counts kept categories only, so it matches the list index.
            int catId = 0;
            int feedId;
            
            for(int i = 0; i < categoryCount; i++) {
                feedObj = categoryArray.getJSONObject(i);
                
                FeedCategory cat = new FeedCategory();
                cat.setId(catId);
                cat.setName( feedObj.getString("title") );
                cat.setIcon( feedObj.getString("icon") );
                                
                JSONArray feedsArr = feedObj.getJSONArray("feeds");
                List<Feed> feeds = new ArrayList<Feed>();
                feedCount = feedsArr.length();
                
                // Feed ids restart at 0 in each category and count only feeds not yet stored.
                // Example: three URLs with one already in the database yield ids 0 and 1.
                feedId = 0;
                
                for(int j = 0; j < feedCount; j++) {
                    feedObj = feedsArr.getJSONObject(j);
                    if(!feedExists(feedObj.getString("url"))) {
                    	Feed feed = new Feed();                                
                    	feed.setId(feedId);
                    	feed.setCategoryId(catId);
                    	feed.setName(feedObj.getString("title"));
                    	feed.setUrl(feedObj.getString("url"));
                    	
                    	// The digesters value is kept as raw JSON text in the description until
                    	// addSelectedFeeds parses it.
                    	if(feedObj.has("digesters"))
                    		feed.setDescription( feedObj.getString("digesters") );
                    	
                    	if(feedObj.has("template"))
                    		feed.setTemplateFile( feedObj.getString("template") );
                    	
                    	// Every candidate starts inactive.
                    	feed.setIsActive(false);

                    	feeds.add(feed);
                        feedId++;
                    }                    
                }
                // A category with no new feeds is dropped without using up a catId. Example: if
                // all of the first category's feeds exist, the second one becomes catId 0.
                if(feeds.size() > 0) {
                	categories.add(cat);           
                	feedsByCategory.add(feeds);
                    catId++;
                }
            }            
        }
        catch (Exception ex1) {
            ex1.printStackTrace();
            AppUtils.logError("Get rss feed from json", ex1);
            AppUtils.showToastText(getActivity(), AppUtils.errorMessage(ex1));
        }
        
        if(quick)
        	new Handler().postDelayed(refreshRunnable, 500);
    }
    
    /**
     * Matches on the trimmed URL; a database error is logged and treated as not existing.
     */
    public boolean feedExists(String url) {
    	boolean exists = false;
    	try {
            // Fetch options
            List<Feed> feeds = feedDao.find(null, 
            		"Url= ?", 
            		new String[] {url.trim()}, 
            		null, null, null, null);
        
            if(feeds.size() > 0)
            	exists = true;
            
        } catch (Exception ex) {
            AppUtils.logError("Check feed exists", ex);
        }
        
        return exists;
    }
    
    /**
     * Always returns true. Feeds already stored are skipped, so a repeated call adds nothing new,
     * and an empty queue sets no result.
     */
    public boolean addSelectedFeeds() {    	
    	int totalFeed = pendingFeeds.size();
    	
    	if(totalFeed > 0) {
        	
    		// Add the pending feeds that do not exist yet
        	for(int j = 0; j < totalFeed; j++) {
        		Feed feed = pendingFeeds.get(j);
        		
        		if(feedExists(feed.getUrl())) continue;
      
                // The category name is found by using the feed's category id as an index into
                // categories, and the returned id keys the digester rows below.
                int feedId = feedDao.addOrUpdate(
                		getActivity(),
                        -1,
                        categories.get(feed.getCategoryId()).getName(),
                        feed.getName(),
                        feed.getUrl(),                        
                        AppConfig.DEFAULT_DOWNLOAD_LIMIT,
                        AppConfig.DEFAULT_ARTICLE_LIFE_TIME,
                        1,
                        feed.getTemplateFile());
                
                if(!StringUtils.isBlank(feed.getDescription())) {
	                try {
	                	// description holds a JSON array of objects with id and sequence, and each
	                	// becomes a FeedAndDigesters row for the new feed.
	                	JSONArray contents = new JSONArray(feed.getDescription());
	                	List<FeedAndDigesters> fds = new ArrayList<FeedAndDigesters>();
	                	FeedAndDigesters fd;
	                	JSONObject fdContent;
	
	                	int fdn = contents.length();
	                	for(int fdi = 0; fdi < fdn; fdi++) {
	                		fdContent = contents.getJSONObject(fdi);
	                		
	                		fd = new FeedAndDigesters();
	                		fd.setFeedId(feedId);
	                		fd.setWebPageDigesterId(fdContent.getInt("id") );
	                		fd.setSequence(fdContent.getInt("sequence") );
	                		
	                		fds.add(fd);
	                	}
	                	
	    	            FeedAndDigestersDaoImpl fdDao = new FeedAndDigestersDaoImpl(getSherlockActivity());
	    	            // Existing links for this feed id are deleted before the batch insert, so
	    	            // the stored set matches the JSON.
	    	            fdDao.execSql("DELETE FROM FeedAndDigesters WHERE FeedId=?", new String[] {String.valueOf(feedId)});
	                	fdDao.insertBatch(fds);
	                	
	                } catch(Exception e) {
	                	e.printStackTrace();
	                	AppUtils.logError("Add feed digesters", e);
	    	            AppUtils.showToastText(getSherlockActivity(), AppUtils.errorMessage(e));
	                }        		
                }
        	}
    		
    		pendingFeeds.clear();
    		
    		finishWithResult();
    	}
    	
    	return true;
	}
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);        
    }   
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
        
        feedCategoryDao = new FeedCategoryDaoImpl(getActivity());
        feedDao = new FeedDaoImpl(getActivity());
        
        // The handler keeps a reference to this fragment for feed selection.
        handler = new FeedSelectionHandler(this);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {	
    	
        setHasOptionsMenu(true);
        
        // inflate the layout
        View view = inflater.inflate(R.layout.rss_feed_list_chooser, container, false);
        
        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getText(R.string.title_feed_recommend));
        
        // Passes false because the adapters are created after this call, from the fresh lists.
        loadFeedsFromJson(false);
        
        GridView grid = (GridView) view.findViewById(R.id.categoryList);  
        categoryAdapter = new FeedCategoryAdapter(this);
        grid.setAdapter(categoryAdapter);
        grid.setOnItemClickListener(new FeedItemClickListener(this));        
        
        grid = (GridView) view.findViewById(R.id.feedList);
        feedAdapter = new FeedListAdapter(this);
        grid.setAdapter(feedAdapter);
        
        return view;
    }    
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
}
