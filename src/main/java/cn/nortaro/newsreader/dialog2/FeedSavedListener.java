/*
 * Callback run after FeedPropertyDialog stores a feed successfully.
 */
package cn.nortaro.newsreader.dialog2;

import cn.nortaro.newsreader.dd.model.Feed;

public interface FeedSavedListener {

	void onFeedSaved(Feed feed);

}
