/*
 * Lists every download-queue row and lets the user delete entries through a context menu.
 * displayDownloadQueueList reads the whole table into the static queueItems, hands it to the
 * adapter and schedules DownloadQueueRefresher after 500 ms. onCreateView calls it once, and
 * onMessage calls it again for several message codes. onCreate must run first to set the action
 * bar, the DAO and the bound ServiceClient, and onCreateView must run to create queueAdapter
 * before any reload. Context menu positions index straight into queueItems, so it must stay in the
 * adapter's order.
 */
package cn.nortaro.newsreader.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.nortaro.newsreader.R;
import cn.nortaro.newsreader.adapter.DownloadQueueAdapter;
import cn.nortaro.newsreader.dd.dao.impl.DownloadQueueDaoImpl;
import cn.nortaro.newsreader.dd.model.DownloadQueue;
import cn.nortaro.newsreader.download.DownloadInfo;
import cn.nortaro.newsreader.download.FileDownloader;
import cn.nortaro.newsreader.service.MessageListener;
import cn.nortaro.newsreader.service.ServiceClient;
import cn.nortaro.newsreader.util.AppUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a fragment that contains download queue list
 */
public class DownloadQueueListFragment extends SherlockFragment implements MessageListener, ActionBar.OnNavigationListener {   
    /** Download queue items */
    private static List<DownloadQueue> queueItems = new ArrayList<DownloadQueue>();
    
	// DATABASE ACCESS OBJECTS
    DownloadQueueDaoImpl downloadQueueDao;
    
    // SERVICE
    ServiceClient service;
       
    DownloadQueueAdapter queueAdapter;    
    
	// UI STUFF    
	private ListView queueListView;
    
    /**
     * Set in onCreate; displayDownloadQueueList and onDestroy both use it.
     */
    ActionBar actionBar = null;
	
	Runnable refreshRunnable = new DownloadQueueRefresher(this);
    
    public void displayDownloadQueueList() {
    	try {
    		actionBar.setTitle("Download Queue");
            // All-null arguments fetch every row with no filter.
            queueItems = downloadQueueDao.find(null, null, null, null, null, null, null);
            queueAdapter.setQueues(queueItems);
            
            // The refresher is posted on the calling thread's looper.
            new Handler().postDelayed(refreshRunnable, 500);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            AppUtils.logError("displayDownloadQueueList", ex);
            AppUtils.showToastText(getActivity(), AppUtils.errorMessage(ex));
        }
    }

	// ON MESSAGE
	@Override
	public synchronized void onMessage(Message msg) {
		Bundle data = msg.getData();
		
		// Codes 19 and 210 to 213 reload the list. Code 299 is forwarded to the service with its
		// bundle unchanged. Code 200 takes a DownloadInfo stored under "DownloadMessage" and
		// passes it, with this fragment's service, to FileDownloader.confirmAndStart. Other codes
		// are ignored.
		switch (msg.what) {
		case 19:
		case 210:
		case 211:
		case 212:
		case 213:
			displayDownloadQueueList();
			break;
		case 299:
			service.sendCommand(299, data);
			break;
			
		case 200:
			DownloadInfo downloadMessage = (DownloadInfo)data.getSerializable("DownloadMessage");
			FileDownloader.confirmAndStart(getActivity(), service, downloadMessage);
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {    	
    	super.onCreate(savedInstanceState) ;
    	
        if(actionBar == null)
        	actionBar = getSherlockActivity().getSupportActionBar();
        
    	service = new ServiceClient(getActivity(), this);
    	service.bind();
    	
    	downloadQueueDao = new DownloadQueueDaoImpl(getActivity());
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
        Bundle savedInstanceState) {
		
		// inflate the layout
		View view = inflater.inflate(R.layout.view_download_queue_list, container, false);		
		
        // Set Adapter        
        queueListView = (ListView) view.findViewById(R.id.list_download_queue);
        queueListView.setVisibility(View.GONE);                
        queueListView.setItemsCanFocus(false);
        
        // The adapter gets the static list, the list view and this fragment.
        queueAdapter = new DownloadQueueAdapter(getActivity(), queueItems, queueListView, this);
        queueListView.setAdapter(queueAdapter);  
               
        queueListView.setVisibility(View.VISIBLE);
        
        // Long presses build their menu through DownloadQueueContextMenuListener; the chosen item
        // comes back to onContextItemSelected.
        queueListView.setOnCreateContextMenuListener(new DownloadQueueContextMenuListener(this));
        
	     // Fill the list
        displayDownloadQueueList();
	
	    return view;
    }
    
    @Override 
    public boolean onContextItemSelected(MenuItem item) {
    	boolean menuProcessed = false;
    
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();        
        // info.position is the pressed row and indexes queueItems, the same list last given to the
        // adapter. The URL is read before the item id is checked, so every context item needs a
        // valid row.
        DownloadQueue queue = queueItems.get(info.position);
        String downloadUrl = queue.getDownloadUrl();
        
        switch (item.getItemId()) {    		
    		// Item 60 asks for confirmation. DeleteDownloadListener gets the URL captured above,
    		// and the menu is reported handled at once, before the user answers.
    		case 60:
    	        // Create AlertDialog to inform user
    	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	        // Set dialog message
    	        builder.setMessage("Are you sure to delete this queue?");
    	    
    	        // Set dialog title
    	        builder.setTitle("Warning");
    	    
    	        // Set OK button
    	        builder.setPositiveButton(getText(android.R.string.yes), new DeleteDownloadListener(this, downloadUrl));
    	    
    	        // Set Cancel button
    	        builder.setNegativeButton(getText(android.R.string.no), new DismissDownloadDialogListener(this));
    	    
    	        // Create dialog box, and show it
    	        AlertDialog alert = builder.create();
    		
    	        // SHOW THE DIALOG
    	        alert.show();
    	        menuProcessed = true;
    			break;
	    		
    		default:
    			// Other items fall back to the default handling.
    			menuProcessed = super.onContextItemSelected(item);
    	}        
    	
    	return menuProcessed;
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
        actionBar.setTitle("Example News Reader"); 
    	
        super.onDestroy();
        
        // Unbinds the client bound in onCreate, after the superclass teardown.
        service.unbind();
    }
       
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
    	// Navigation events are never handled here.
    	return false;
    }
    
}
