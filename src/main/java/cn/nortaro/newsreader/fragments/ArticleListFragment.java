/*
 * Shows the article list for one feed or for a special view (favorites, unread, search), and keeps
 * the action bar title and the feed drop-down in step with it. displayArticleList does the work.
 * It queries articles into the static articleList, picks or reuses an ArticleAdapter by list mode,
 * rebuilds the category's feed spinner when the category changes, then schedules
 * ArticleListRefresher after 500 ms. onMessage and onResume re-run it for currentFeedId, while a
 * spinner choice goes back to the host activity through ResultListener.showFeed. onCreate must run
 * before any display so the action bar and DAOs exist, and onCreateView must run so the list view
 * does.
 */
package cn.nortaro.newsreader.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.nortaro.newsreader.AppConfig;
import cn.nortaro.newsreader.R;
import cn.nortaro.newsreader.adapter.FeedAdapter;
import cn.nortaro.newsreader.dd.dao.impl.ArticleDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.FeedCategoryDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.FeedDaoImpl;
import cn.nortaro.newsreader.dd.model.Article;
import cn.nortaro.newsreader.dd.model.Feed;
import cn.nortaro.newsreader.dialog.ResultListener;
import cn.nortaro.newsreader.service.MessageListener;
import cn.nortaro.newsreader.service.ServiceClient;
import cn.nortaro.newsreader.util.AppUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a fragment that contains article list
 */
public class ArticleListFragment extends SherlockFragment implements MessageListener, ActionBar.OnNavigationListener {   
	// FEEDS
    /** All Articles */
    static List<Article> articleList = new ArrayList<Article>();
    /**
     * Active feeds of the category now shown, in the order the spinner lists them; static, so it
     * is shared by every instance.
     */
    private static List<Feed> categoryFeeds = new ArrayList<Feed>();
    
	// DATABASE ACCESS OBJECTS
    FeedCategoryDaoImpl feedCategoryDao;
    FeedDaoImpl feedDao;
    ArticleDaoImpl articleDao;
    
    // SERVICE
    ServiceClient service;
       
   // HANDLERS
    ResultListener clickHandler;
    MessageListener serviceHandler;
	
	// ARTICLES
    ArticleAdapter articleAdapter; 
    
    private FeedAdapter feedNavAdapter;
	
	// UI STUFF    
	private ListView articleListView;
	/**
	 * -11 marks that no category's feed spinner is installed, so the next real feed always differs
	 * from it and rebuilds the spinner.
	 */
	private int lastCategoryId = -11;
	/**
	 * Feed or special-view id last passed to displayArticleList; onMessage and onResume reload
	 * with it.
	 */
	private int currentFeedId = -1;
	/**
	 * Set just before new navigation callbacks are installed, so the selection event they fire is
	 * swallowed in onNavigationItemSelected instead of reopening a feed.
	 */
	private boolean ignoreNextNavigation = false;
	private ActionBar actionBar = null;
	/**
	 * List mode of the current adapter; when a feed's mode matches it, the adapter is kept instead
	 * of rebuilt.
	 */
	private int currentListMode = -1;
	
	boolean needsRefresh = false;
	
	Runnable refreshRunnable = new ArticleListRefresher(this);
	
	/**
	 * Posts refreshRunnable after 500 ms on a Handler tied to the calling thread's looper, so it
	 * must be called from a thread that has one, such as the UI thread.
	 */
	final void scheduleRefresh() {
    	new Handler().postDelayed(refreshRunnable, 500);		
    }
    
    /**
     * Negative ids select the special views and other ids are looked up as feeds. Any exception is
     * logged and shown as a toast rather than thrown.
     */
    public void displayArticleList(final int feedId) {
    	try {
    				
            feedDao = new FeedDaoImpl(getActivity());
            Feed feed = null;      
                        
            currentFeedId = feedId;
            // Stored before the lookup, so an unknown feed id that returns early below is still
            // remembered as the last-read feed, but no refresh is scheduled for it.
            AppConfig.getSettings().setLastReadFeedId(feedId);            

            // The special views all use list mode 1; only a found feed overrides it with its own
            // setting.
            int listMode = 1;

            switch(feedId)
            {
            case -100:
            	// Show favorite items
            	actionBar.setTitle(getText(R.string.mnu_favorite));
            	// Flags are stored as the text "true", so matches compare strings; results are
            	// newest first by Id.
            	articleList = articleDao.find(null, 
            			"IsFavorite = ? AND IsHtmlDownloaded= ?", 
            			new String[] {"true", "true"}, 
            			null, 
            			null,
            			"Id DESC",
            			null);		
            	break;
            
            case -200:
            	// Show unread items
            	actionBar.setTitle(getText(R.string.mnu_unread));
            	// Unread means ReadDate is 0; this view also passes the limit string "0,10".
            	articleList = articleDao.find(null, 
            			"ReadDate = 0" + 
            			" AND IsHtmlDownloaded= ?", 
            			new String[] {"true"}, 
            			null, 
            			null,
            			"Id DESC",
            			"0,10");		
            	break;
            
            // With feedId -1 the FeedId filter looks for articles stored under -1, with limit
            // string "0,1", and no title is set.
            case -1:
            	// Show articles from the database            
            	articleList = articleDao.find(null, 
                		"FeedId = ?" + 
                		" AND IsHtmlDownloaded= ?", 
                		new String[] {String.valueOf(feedId), "true"}, 
                		null, 
                		null,
                		"Id DESC",
                		"0,1");
            	break;
            	
            case -300:
            	// Search articles
            	actionBar.setTitle(getText(R.string.mnu_search_article));
            									
        		// The text box is handed to ArticleSearchListener, which runs when OK is pressed;
        		// articleList is not changed here, and the else branch below still swaps in a
        		// fresh adapter.
        		final EditText input = new EditText(getActivity());
        		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
    		       
        		alert.setTitle(getText(R.string.title_earch_news))
        		.setIcon(android.R.drawable.ic_menu_search)
        		.setView(input)
        		.setNegativeButton(getText(R.string.cancel), null);
        				
    		    // Set the OK button
    		    alert.setPositiveButton(getText(R.string.ok), new ArticleSearchListener(this, input));
    				   
    		    alert.show();
            	
            	listMode = 1;
            	break;
            	
            default:
            	// Show articles from the database            
				feed = feedDao.get(feedId);
				if(feed == null) return;
				
				listMode = feed.getListMode(); 
				// The title shows the feed's category name, not the feed name.
				actionBar.setTitle(feed.getCategory(getActivity()).getName());
				
            	articleList = articleDao.find(null, 
                		"FeedId = ?" + 
                		" AND IsHtmlDownloaded= ?", 
                		new String[] {String.valueOf(feedId), "true"}, 
                		null, 
                		null,
                		"Id DESC",
                		null);
            	break;
            }
            
            actionBar.setHomeButtonEnabled(true);
            
            // Only positive ids get a feed spinner; 0 and negative ids take the else branch even
            // when a feed was found.
            if(feedId > 0) {
        		// Example: if currentListMode is 1 and this feed's mode is also 1, the adapter is
        		// kept; any other mode creates and attaches a new one.
        		if(currentListMode != listMode) {
        			// if list mode changed, reinitialize the adapter and associate with Adapter View
        			articleAdapter = new ArticleAdapter(this, getActivity(), listMode);
        			articleListView.setAdapter(articleAdapter);
        			currentListMode = listMode;
        		}
        		
        		// The spinner is rebuilt only when the category changes, so switching between
        		// feeds of one category just moves the selection below.
        		if(lastCategoryId != feed.getCategoryId()) {
        			// the navigation event caused by the new callbacks is ignored
        			ignoreNextNavigation = true; 
        			lastCategoryId = feed.getCategoryId();
                    // Fetch all active feeds of current Category
                    categoryFeeds = feedDao.find(null, "CategoryId = ? AND isActive= ?",
                        new String[]{String.valueOf(feed.getCategoryId()),
                            "true"}, null, null, null, null);               
                
    		    	actionBar = getSherlockActivity().getSupportActionBar();
                
                    // Load list data, bind list to Adapter
                    feedNavAdapter = new FeedAdapter(getActivity(),
                            R.layout.rss_feed_list_actionbar_item, categoryFeeds);                
                    feedNavAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
                    actionBar.show();
                    actionBar.setListNavigationCallbacks(feedNavAdapter, this);
        		}
            	
                actionBar.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_LIST);
                
                // Select it in the spinner
                int index = 0;
                // Finds the feed's position in categoryFeeds and selects it; if the feed is not
                // among the active feeds, nothing is selected. Example: feeds with ids 7, 9 and 12
                // and feedId 12 give index 2.
                Iterator<Feed> it = categoryFeeds.iterator();
                while(it.hasNext()) {
                    if(it.next().getId() == feedId) {
                        actionBar.setSelectedNavigationItem(index);

                        break;
                    }
                    index++;
                }
            }
            else {
            	// if something not feed (unread, favorite, search...) 
            	// then no need to display navigation feed list
            	lastCategoryId = -11;
            	
            	// reinitialize the adapter and associate with Adapter View
                articleAdapter = new ArticleAdapter(this, getActivity(), listMode);
                articleListView.setAdapter(articleAdapter);
                currentListMode = listMode;
            	
            	if(feedNavAdapter != null) feedNavAdapter.clear();
            	feedNavAdapter = null;
            	// Removing the callbacks and switching to standard mode hides the feed spinner.
            	actionBar.setListNavigationCallbacks(null, this);
            	actionBar.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_STANDARD);
            }
            
            // Reached on every path except the unknown-feed return and exceptions.
            scheduleRefresh();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            AppUtils.logError("displayArticleList", ex);
            AppUtils.showToastText(getActivity(), AppUtils.errorMessage(ex));
        }
    }

	// ON MESSAGE
	@Override
	public synchronized void onMessage(Message msg) {
		// Codes 14 and 19 carry an itemId and reload only when that article exists and belongs to
		// the shown feed, then fall through to 8, which always reloads. Code 6 reloads when its
		// feedId matches. Other codes are ignored. Being synchronized, two messages cannot run
		// reloads at the same time on this instance.
		switch (msg.what) {
		case 14:
		case 19:
			int itemId = msg.getData().getInt("itemId");
			Article item = articleDao.get(itemId);
			if ((item == null) || (item.getFeedId() != currentFeedId))
				return;
			// fall through
		case 8:
			displayArticleList(currentFeedId);
			break;
		case 6:
			int requestedFeedId = msg.getData().getInt("feedId");
			if (requestedFeedId == currentFeedId)
				displayArticleList(currentFeedId);
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    try {
	    	// Attaching fails with a ClassCastException unless the host activity implements both
	    	// ResultListener and MessageListener; spinner choices are passed on through
	    	// clickHandler.
	    	clickHandler = (ResultListener) activity;
	    	serviceHandler = (MessageListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + 
	            " must implement ResultListener");
	    }
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {    	
    	super.onCreate(savedInstanceState) ;
    	
        // Looked up once and reused; displayArticleList relies on it being set here.
        if(actionBar == null)
        	actionBar = getSherlockActivity().getSupportActionBar();
        
    	// The client is built with this fragment as its MessageListener and is unbound in
    	// onDestroy.
    	service = new ServiceClient(getActivity(), this);
    	service.bind();
    	
    	feedCategoryDao = new FeedCategoryDaoImpl(getActivity());
        feedDao = new FeedDaoImpl(getActivity());
        articleDao = new ArticleDaoImpl(getActivity());        
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
        Bundle savedInstanceState) {
		
		// inflate the layout
		View view = inflater.inflate(R.layout.rss_article_list, container, false);
		
        articleListView = (ListView) view.findViewById(R.id.list_article);
        articleListView.setVisibility(View.GONE);                
        // Rows are not given focus, so taps go to the list's item click listener.
        articleListView.setItemsCanFocus(false);
        articleListView.setVisibility(View.VISIBLE);
        articleListView.setOnItemClickListener(new ArticleItemClickListener(this));	        		
	
	    return view;
    }    
       
    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
	    super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if(actionBar == null)
        	actionBar = getSherlockActivity().getSupportActionBar();
    	
        // Restore ActionBar title
        actionBar.setDisplayShowTitleEnabled(true);
        // Sets a fixed title rather than restoring whatever the activity had before.
        actionBar.setTitle("Example News Reader"); 
        
    	// Drops the activity references taken in onAttach.
    	clickHandler = null;
    	serviceHandler = null;
    	
        super.onDestroy();
        
        // The service is unbound only after the superclass teardown.
        service.unbind();
    }
       
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // The first callback after a spinner rebuild is consumed here; later ones ask the host to
        // show the chosen feed.
        if(ignoreNextNavigation) {
            ignoreNextNavigation = false;
        }
        else {
            // Get the selected feed
            int selectedFeedId = feedNavAdapter.getFeed(itemPosition).getId();            
            // Displaying feed is done in calling activity
            clickHandler.showFeed(selectedFeedId);                        
        }
        // Returning false reports the event as not handled.
        return false;
    }

	@Override
	public void onResume() {
		super.onResume();
		
		// Reloads only when something is listed and needsRefresh has been set; the flag is cleared
		// either way.
		if(articleList.size() > 0 && needsRefresh) {
			displayArticleList(currentFeedId);
		}
		needsRefresh = false;	
	}
    
}
