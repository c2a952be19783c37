/*
 * Sets up an activity with a sliding side menu that holds a FeedListFragment behind the main
 * content. The fragment is created only on a fresh start. After a restore, the instance the
 * FragmentManager brought back is looked up instead, which avoids adding a duplicate. The menu's
 * shadow, offset, fade and touch mode are then configured.
 */
package cn.nortaro.newsreader;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.nortaro.newsreader.fragments.FeedListFragment;

import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseActivity extends SlidingFragmentActivity {
	/**
	 * Defaults to the app name and is applied as the window title in onCreate.
	 */
	private int titleRes = R.string.app_name;
	private FeedListFragment feedListFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(titleRes);
		// The behind view must be set first because it provides the frame_feed_list container that
		// the fragment transaction and the restore lookup both target.
		setBehindContentView(R.layout.frame_feed_list);

		// create the feed list fragment on first start, otherwise reuse the restored one
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			feedListFragment = new FeedListFragment();
			ft.replace(R.id.frame_feed_list, feedListFragment);
			ft.commit();
		} else {
			feedListFragment = (FeedListFragment) this.getSupportFragmentManager().findFragmentById(R.id.frame_feed_list);
		}

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// Fade degree 0.35 means the behind view fades only partly while the menu slides.
		sm.setFadeDegree(0.35f);
		// TOUCHMODE_FULLSCREEN lets a swipe anywhere on the content open the menu, not just a
		// swipe from the edge.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
