/*
 * Inflates the download-queue layout and keeps a reference to the DownloadQueueListFragment
 * declared in it. All list behavior lives in that fragment.
 */
package cn.nortaro.newsreader;

import android.os.Bundle;

import cn.nortaro.newsreader.fragments.DownloadQueueListFragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class DownloadQueueListActivity extends SherlockFragmentActivity {
	DownloadQueueListFragment queueFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_queue_list);
		// The fragment can only be found after setContentView has inflated the layout that
		// contains it.
		queueFragment = (DownloadQueueListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_download_queue);
	}

}
