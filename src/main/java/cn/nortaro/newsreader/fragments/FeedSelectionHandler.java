/*
 * Maintains the static pendingFeeds list from toggle messages. Code 1 adds a feed and code 2
 * removes it; arg1 and arg2 index into feedsByCategory.
 */
package cn.nortaro.newsreader.fragments;

import android.os.Handler;
import android.os.Message;

import cn.nortaro.newsreader.dd.model.Feed;
import cn.nortaro.newsreader.util.AppUtils;

class FeedSelectionHandler extends Handler {

	FeedSelectionHandler(FeedChooserFragment feedchooserfragment) {
		fragment = feedchooserfragment;
	}

	public void handleMessage(Message message) {
		try {
			switch (message.what) {
			default:
				break;

			case 1:
				Feed feed = FeedChooserFragment.feedsByCategory
						.get(message.arg1).get(message.arg2);
				// Adding only when absent keeps a feed from appearing twice.
				if (!FeedChooserFragment.pendingFeeds.contains(feed))
					FeedChooserFragment.pendingFeeds.add(feed);
				break;

			case 2:
				FeedChooserFragment.pendingFeeds.remove(FeedChooserFragment.feedsByCategory
						.get(message.arg1).get(message.arg2));
				break;
			}

		} catch (Exception e) {
			// Lookup errors, such as an index out of range, are logged and toasted rather than
			// thrown.
			e.printStackTrace();
			AppUtils.logError("Handler feed message", e);
			AppUtils.showToastText(fragment.getActivity(),
					AppUtils.errorMessage(e));
		}
		// The base handler runs after every message, whether or not it succeeded.
		super.handleMessage(message);
	}

	final FeedChooserFragment fragment;
}
