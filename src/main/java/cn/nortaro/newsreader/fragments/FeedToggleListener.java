/*
 * Flips a feed's active flag when its icon is clicked. It reports the change to the fragment's
 * handler and then redraws the list.
 */
package cn.nortaro.newsreader.fragments;

import android.os.Message;
import android.view.View;

import cn.nortaro.newsreader.dd.model.Feed;

class FeedToggleListener implements View.OnClickListener {

	FeedToggleListener(FeedListAdapter feedlistadapter) {
		adapter = feedlistadapter;
	}

	public void onClick(View view) {
		Feed feed = FeedChooserFragment.currentFeeds.get(Integer
				.valueOf(view.getTag().toString()));
		feed.setIsActive(Boolean.valueOf(!feed.getIsActive().booleanValue()));
		Message message = new Message();
		// The code reflects the new state: 2 when the feed became inactive, 1 when active.
		if (!feed.getIsActive().booleanValue()) {
			message.what = 2;
		} else {
			message.what = 1;
		}
		message.arg1 = feed.getCategoryId();
		message.arg2 = feed.getId();
		adapter.fragment.handler.sendMessage(message);
		adapter.notifyDataSetChanged();
	}

	final FeedListAdapter adapter;
}
