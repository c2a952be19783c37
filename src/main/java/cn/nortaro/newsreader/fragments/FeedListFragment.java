/*
 * Shows the feeds as an expandable tree grouped by category, with a built-in group of favorite,
 * unread and search entries at the top, and handles long-press actions on the tree. reloadFeeds
 * rebuilds two static lists from the database, where group i of categories pairs with list i of
 * feedsByCategory. It then posts refreshTask to push those lists into the adapter. Context-menu
 * choices store selectedFeed or selectedCategoryId for the confirm listeners and the edit dialog,
 * which change rows and call reloadFeeds again. A bound ServiceClient delivers message 14, which
 * also triggers a reload.
 */
package cn.nortaro.newsreader.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import cn.nortaro.newsreader.AppConfig;
import cn.nortaro.newsreader.R;
import cn.nortaro.newsreader.WebPageDigesterListSelectorActivity;
import cn.nortaro.newsreader.adapter.FeedExpandableAdapter;
import cn.nortaro.newsreader.dialog2.FeedPropertyDialog;
import cn.nortaro.newsreader.dialog2.FeedSavedListener;
import cn.nortaro.newsreader.dd.dao.impl.FeedCategoryDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.FeedDaoImpl;
import cn.nortaro.newsreader.dd.model.Feed;
import cn.nortaro.newsreader.dd.model.FeedCategory;
import cn.nortaro.newsreader.dialog.ResultListener;
import cn.nortaro.newsreader.service.MessageListener;
import cn.nortaro.newsreader.service.ServiceClient;
import cn.nortaro.newsreader.util.AppUtils;
import cn.nortaro.newsreader.util.StringUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeedListFragment extends SherlockFragment implements
		MessageListener {

	/**
	 * Static, so the listener classes read it directly; reloadFeeds replaces this list object on
	 * each call, and the adapter keeps the old one until setData runs.
	 */
	static List<FeedCategory> categories = new ArrayList<FeedCategory>();
	/**
	 * Cleared and refilled in place by reloadFeeds; entry i holds the feeds of entry i in
	 * categories.
	 */
	static List<List<Feed>> feedsByCategory = new ArrayList<List<Feed>>();

	FeedCategoryDaoImpl categoryDao;
	FeedDaoImpl feedDao;

	FeedExpandableAdapter adapter;
	ExpandableListView listView;
	private Handler refreshHandler;
	/**
	 * Set by onContextItemSelected for a feed row, then read by showEditDialog and
	 * DeleteFeedConfirmListener.
	 */
	Feed selectedFeed;
	/**
	 * Set by onContextItemSelected for a category row, then read by DeleteCategoryConfirmListener.
	 */
	int selectedCategoryId;
	/**
	 * The feed id that RefreshFeedListTask passes to expandToFeed; -1 matches none of the built-in
	 * ids.
	 */
	int selectedFeedId = -1;

	/**
	 * The host activity, cast in onAttach; used to open feeds.
	 */
	ResultListener clickHandler;
	Dialog dialog = null;

	/**
	 * Read by FeedRefreshHandler and set false once it has expanded the last group.
	 */
	boolean expandOnLoad = true;

	/**
	 * Posted by reloadFeeds to copy the lists into the adapter and re-expand the tree.
	 */
	Runnable refreshTask = new RefreshFeedListTask(this);
	Runnable scrollTask = new ScrollToTopTask(this);
	FeedSavedListener feedChangeListener = new FeedChangeListener(this);
	private ActionBar actionBar;
	private ServiceClient service;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The cast fails if the host does not implement ResultListener, and the rethrown
			// exception names the activity.
			clickHandler = (ResultListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ResultListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The DAOs and action bar need the activity, which is attached before onCreate;
		// onCreateView relies on actionBar being set here.
		categoryDao = new FeedCategoryDaoImpl(getActivity());
		feedDao = new FeedDaoImpl(getActivity());
		actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.show();
		// Bound like the article list, so icon downloads (message 14) redraw the tree.
		service = new ServiceClient(getActivity(), this);
		// Paired with unbind in onDestroy.
		service.bind();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		service.unbind();
	}

	public void reloadFeeds(boolean refreshUI) {
		// Fresh DAOs are built on every reload, so the fragment must be attached when this is
		// called.
		categoryDao = new FeedCategoryDaoImpl(getActivity());
		feedDao = new FeedDaoImpl(getActivity());
		
		// Returns only categories with at least one feed whose IsActive column holds the text
		// 'true', so empty categories are left out.
		categories = categoryDao.rawQuery(
				"SELECT * FROM FeedCategory " 
					+"WHERE EXISTS          " 
						+"(SELECT 1             " 
						+"FROM Feed            " 
						+"WHERE Feed.CategoryId = FeedCategory.Id AND Feed.IsActive='true' " 
						+"LIMIT 0,1)", null);
		// Built-in group holding the favorite, unread and search entries
		FeedCategory system = new FeedCategory();
		// Id -10 is the value FeedContextMenuListener checks to offer no context menu for this
		// group.
		system.setId(-10);
		system.setName(getActivity().getText(R.string.mnu_system_category).toString());

		// Inserting at index 0 keeps this group aligned with sysFeeds, which is the first list
		// added to feedsByCategory.
		categories.add(0, system);

		feedsByCategory.clear();
		
		List<Feed> sysFeeds = new ArrayList<Feed>();	
		Feed favoriteFeed = new Feed();
		// Each built-in entry has its own negative id, which showFeed and expandToFeed receive
		// like the id of a stored feed.
		favoriteFeed.setId(-100);
		favoriteFeed.setCategoryId(-10);
		favoriteFeed.setListMode(1);
		favoriteFeed.setUrl(getText(R.string.mnu_favorite_url).toString());
		favoriteFeed.setName(getActivity().getText(R.string.mnu_favorite).toString());
		sysFeeds.add(favoriteFeed);
		Feed unReadFeed = new Feed();
		unReadFeed.setId(-200);
		unReadFeed.setCategoryId(-10);
		unReadFeed.setListMode(1);
		unReadFeed.setUrl(getText(R.string.mnu_unread_url).toString());
		unReadFeed.setName(getActivity().getText(R.string.mnu_unread).toString());
		sysFeeds.add(unReadFeed);
		Feed searchFeed = new Feed();
		searchFeed.setId(-300);
		searchFeed.setCategoryId(-10);
		searchFeed.setListMode(1);
		searchFeed.setUrl(getText(R.string.mnu_search_article_url).toString());
		searchFeed.setName(getActivity().getText(R.string.mnu_search_article).toString());
		sysFeeds.add(searchFeed);
		feedsByCategory.add(sysFeeds);
		
		// Skip the built-in group at index 0; its feeds were added above
		int k = 0;
		for (FeedCategory category : categories) {
			if (k > 0) {
				// Uses the same IsActive filter as the category query, so inactive feeds stay
				// hidden.
				List<Feed> feeds = feedDao.find(null, "CategoryId = ? AND IsActive = ?",
						new String[] { String.valueOf(category.getId()),"true" }, null, null, null, null);
				feedsByCategory.add(feeds);
			}			
			k++;
		}

		// The UI update is posted 500 ms later on a Handler for the calling thread's Looper; with
		// refreshUI false, as in onCreateView, only the lists change.
		if (refreshUI)
			new Handler()
			.postDelayed(refreshTask, 500);
	}

	/**
	 * Expands every group and selects the first child whose id equals feedId. Searching stops
	 * after a match, but later groups are still expanded. For example, feedId -200 selects group
	 * 0, child 1; with no match, such as the default -1, the groups open with nothing selected.
	 */
	public void expandToFeed(int feedId) {
		int groupPos = 0;
		int childPos = 0;
		boolean selected = false;
		for (List<Feed> list : feedsByCategory) {
			listView.expandGroup(groupPos);
			childPos = 0;

			if (!selected)
				for (Feed feed : list) {
					if (feed.getId() == feedId) {
						listView.setSelectedChild(groupPos, childPos, true);
						selected = true;
						break;
					}

					childPos++;
				}

			groupPos++;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);		
		View layout = inflater.inflate(R.layout.rss_feed_list, container, false);

		// Runs after onCreate, so actionBar is already set.
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle("Example Feed Viewer");
		actionBar.setIcon(R.drawable.ic_launcher);
		// The lists are built before the adapter is created, so the adapter starts with the
		// current categories object.
		reloadFeeds(false);

		listView = (ExpandableListView) layout.findViewById(R.id.exList);
		refreshHandler = new FeedRefreshHandler(this);
		// The adapter is given refreshHandler, which expands groups when it receives message 1.
		adapter = new FeedExpandableAdapter(getActivity(), categories, feedsByCategory, refreshHandler);
		listView.setAdapter(adapter);
		// No default group arrow is drawn.
		listView.setGroupIndicator(null);
		listView.setOnChildClickListener(new FeedClickListener(this));
		listView.setOnCreateContextMenuListener(new FeedContextMenuListener(this));

		return layout;
	}

	/**
	 * Removes one feed with its digester links and articles, then its category if no feed rows
	 * remain, then its media directory. getCount counts inactive feeds too. The UI is not
	 * refreshed here; callers follow with reloadFeeds(true).
	 */
	void deleteFeed(Feed selectedFeed) {
		int categoryId = selectedFeed.getCategoryId();
		int feedId = selectedFeed.getId();
		
		feedDao.execSql("DELETE FROM FeedAndDigesters WHERE FeedId=?", new String[]{String.valueOf(feedId)});
		feedDao.execSql("DELETE FROM Article WHERE FeedId=?", new String[]{String.valueOf(feedId)});
		feedDao.delete(feedId);
		// Drop the category once its last feed is gone
		if(feedDao.getCount("CategoryId ="+String.valueOf(categoryId))==0){
			categoryDao.delete(categoryId);
		}		
		File mediaDir =new File(AppConfig.getMediaDirFor(feedId));
		// The contents are passed to cleanOldFiles first, because File.delete removes a directory
		// only when it is empty.
		if(mediaDir.exists()){
			AppUtils.cleanOldFiles(mediaDir, 0);
			mediaDir.delete();
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item ids match those added by FeedContextMenuListener; any id not handled below falls
		// through to super.
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item
				.getMenuInfo();
		int groupPosition = 0, childPosition = 0;
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		groupPosition = ExpandableListView
				.getPackedPositionGroup(info.packedPosition);

		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			childPosition = ExpandableListView
					.getPackedPositionChild(info.packedPosition);
			// Packed positions index the static lists directly, so they must match what the
			// adapter is showing.
			selectedFeed = feedsByCategory.get(groupPosition).get(
					childPosition);
			switch (item.getItemId()) {
			case 30:
				// Opens the digester selector for this feed, passing its id as the FeedId extra.
				Intent intent = new Intent(getSherlockActivity(),WebPageDigesterListSelectorActivity.class);
				intent.putExtra("FeedId", selectedFeed.getId());
				getSherlockActivity().startActivity(intent);
				return true;
			case 40:
				showEditDialog();
				return true;
			case 60:
				// Deletion runs only from DeleteFeedConfirmListener, which reads the selectedFeed
				// set above.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage(getText(R.string.msg_confirm_to_delete_feed));
				builder.setTitle(getText(R.string.title_warning));
				builder.setPositiveButton(getText(android.R.string.yes),
						new DeleteFeedConfirmListener(this));
				builder.setNegativeButton(getText(android.R.string.no),
						new CancelDeleteFeedListener(this));
				builder.create().show();
				return true;
			case 70:					
				
				//Create Bitmap:
				String shareMsg = selectedFeed.toJsonString();
                // The share card's Description falls back to the feed name when the feed has no
                // description.
                String digestername = selectedFeed.getDescription()==null?selectedFeed.getName():selectedFeed.getDescription();        
                // An empty JSON string shows a toast instead of a code.
                if(!shareMsg.equals("")){
                	Bitmap bmp=null;
                    try {
                        JSONObject webPageDigester = new JSONObject();
                        webPageDigester.put("Source", "Example Feed Viewer");
                        webPageDigester.put("Type","Feed");
                        webPageDigester.put("Description", digestername);
                        webPageDigester.put("Json", new JSONObject(shareMsg));
                        String jsonString =webPageDigester.toString(); 
						// The JSON text is compressed, then encoded into a QR bitmap with size
						// argument 350.
						bmp = com.Zxing.QRCodeEncoder.encode(StringUtils.compress(jsonString),350);
                        
                        FileOutputStream outputStream =
                            new FileOutputStream(new StringBuilder().append(AppConfig.TEMP_DIR).append("QR.png").toString());                
                        bmp.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                        outputStream.close();
                        
                        
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("image/*");
                        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+AppConfig.TEMP_DIR+"QR.png"));            
                        startActivity(Intent.createChooser(sendIntent, getText(R.string.msg_share_digester)));
                    
                    } catch (Exception e) {
                    	// A failure in JSON building, encoding, file writing or starting the
                    	// chooser is reported as a toast.
                    	e.printStackTrace();
                        AppUtils.showToastText(getActivity(),
                            AppUtils.errorMessage(e));
                    }
                }else{
                	AppUtils.showToastText(getActivity(),
                		    "Text can not be empty");
                }
                return true;
			}
		} else {
			// Header rows set selectedCategoryId for DeleteCategoryConfirmListener.
			selectedCategoryId = categories.get(groupPosition).getId();
			switch (item.getItemId()) {
			case 60:
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(getText(R.string.msg_confirm_to_delete_feeds_under_catgory));
				builder.setTitle(getText(R.string.title_warning));
				builder.setPositiveButton(getText(android.R.string.yes),
						new DeleteCategoryConfirmListener(this));
				builder.setNegativeButton(getText(android.R.string.no),
						new CancelDeleteCategoryListener(this));
				builder.create().show();
				return true;
			}
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Takes effect at the next refreshTask run, when expandToFeed selects this id.
	 */
	public void setSelectedFeedId(int selectedFeedId) {
		this.selectedFeedId = selectedFeedId;
	}

	public void showEditDialog() {
		// feedChangeListener reloads the tree once the dialog saves.
		new FeedPropertyDialog(getActivity(), selectedFeed, feedChangeListener)
				.show();
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		// Message 14 carries the changed item's index under "itemId" (a feed id for an icon);
		// refreshItem ignores it and reloads the whole list, so a new icon path is read.
		case 14:
			Bundle bundle = msg.getData();
			refreshItem(bundle.getInt("itemId"));
			break;

		default:
			break;
		}
	}

	/**
	 * itemId is not used; before onCreateView has built the adapter, the message is dropped.
	 */
	private void refreshItem(int itemId) {
		if (adapter != null)
			reloadFeeds(true);
	}
}
