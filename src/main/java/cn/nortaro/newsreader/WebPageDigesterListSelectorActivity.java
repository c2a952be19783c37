/*
 * Lets the user choose and order the digesters applied to one feed, given by the FeedId intent
 * extra (0 when absent). Every digester is listed, with the feed's linked ones marked selected,
 * and the list is ordered by SelectedFirstComparator. Rows can be reordered by dragging through
 * the drop listener. Pressing back saves the choice by replacing all of the feed's links.
 */
package cn.nortaro.newsreader;

import android.os.Bundle;

import cn.nortaro.newsreader.dd.dao.impl.FeedAndDigestersDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.WebPageDigesterDaoImpl;
import cn.nortaro.newsreader.dd.model.FeedAndDigesters;
import cn.nortaro.newsreader.dd.model.WebPageDigester;
import cn.nortaro.newsreader.util.AppUtils;
import cn.nortaro.newsreader.widgets.TouchListView;
import cn.nortaro.newsreader.widgets.DropListener;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WebPageDigesterListSelectorActivity extends SherlockFragmentActivity {
	WebPageDigesterDaoImpl digesterDao;
	FeedAndDigestersDaoImpl feedDigestersDao;
	TouchListView listView;
	SelectorAdapter adapter;
	static List<WebPageDigester> digesters = new ArrayList<WebPageDigester>();
	Runnable refreshRunnable = new SelectorRefreshRunnable(this); 
	private int feedId = 0;
	
    private DropListener dropListener = new SelectorReorderListener(this);	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_digester_list_selector);
	        feedId = getIntent().getIntExtra("FeedId", 0);
			loadDigesters();	
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.logError("WebPageDigester List", e);	
			AppUtils.showToastText(this, AppUtils.errorMessage(e));
		}		
	}
	
	private void loadDigesters() {
		digesterDao = new WebPageDigesterDaoImpl(this);
		feedDigestersDao = new FeedAndDigestersDaoImpl(this);
		listView = (TouchListView)findViewById(android.R.id.list); 
		digesters = digesterDao.find();
		// A digester's position in this linked list becomes its starting sequence, and unlinked
		// digesters get 999. If the same digester is linked twice, only its first link counts.
		List<FeedAndDigesters> selectedDigesters = feedDigestersDao.listByFeedId(feedId);
		
		for (WebPageDigester digester : digesters) {
			boolean hit = false;
			for (int i = 0; i < selectedDigesters.size(); i++) {
				if (selectedDigesters.get(i).getWebPageDigesterId() == digester.getId()) {
					hit = true;
					digester.setSequence(i);
					digester.setSelected(true);
					break;
				}
			}
			
			if (!hit) {
				digester.setSequence(999);
			}
		}
		
		Comparator<WebPageDigester> comparator = new SelectedFirstComparator(this);
		Collections.sort(digesters, comparator);
		
		// After sorting, sequences are renumbered to row positions, so with five digesters they
		// run 0 to 4 whatever the stored values were.
		for (int seqId = 0; seqId < digesters.size(); seqId++) {
			digesters.get(seqId).setSequence(seqId);
		}
		adapter = new SelectorAdapter(this, this);
		listView.setAdapter(adapter);
		listView.setDropListener(dropListener);
		listView.setOnItemClickListener(new SelectorItemClickListener(this));
	}
	
	@Override
	public void onBackPressed() {
		// Collects only the selected digesters, each with its current sequence.
		List<FeedAndDigesters> datas = new ArrayList<FeedAndDigesters>();
		for (WebPageDigester digester : digesters) {
			if (digester.isSelected()) {
				FeedAndDigesters data = new FeedAndDigesters();
				data.setFeedId(feedId);
				data.setWebPageDigesterId(digester.getId());
				data.setSequence(digester.getSequence());
				datas.add(data);
			}
		}

		// Deleting the feed's rows first makes the batch insert the complete new link set rather
		// than adding duplicates.
		feedDigestersDao.execSql("DELETE FROM FeedAndDigesters WHERE FeedId = " + feedId, null);
		feedDigestersDao.insertBatch(datas);
		// Saving finishes before the default back handling closes the activity.
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.digester_menu, menu);		
		return true;
	}	
}
