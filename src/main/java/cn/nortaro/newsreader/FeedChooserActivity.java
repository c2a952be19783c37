/*
 * Inflates a layout holding the feed chooser fragment and sends both ways out through one path
 * that saves the selection first.
 */
package cn.nortaro.newsreader;

import android.os.Bundle;

import cn.nortaro.newsreader.fragments.FeedChooserFragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Hosts FeedChooserFragment; the chosen feeds are added when the user leaves by Back or Home.
 */
public class FeedChooserActivity extends SherlockFragmentActivity {
	FeedChooserFragment chooserFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_chooser);
		// Looked up after setContentView, since the fragment is declared in that layout.
		chooserFragment = (FeedChooserFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_feed_chooser);
	}

	@Override
	public void onBackPressed() {
		// Must run before super.onBackPressed finishes the activity.
		chooserFragment.addSelectedFeeds();
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Home reuses the Back path instead of finishing directly.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
