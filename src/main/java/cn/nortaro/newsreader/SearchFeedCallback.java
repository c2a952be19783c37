/*
 * Feed-saved callback for the search screen: once a feed from the results is saved, it ends the
 * activity through finishWithResult and does not use the saved feed.
 */
package cn.nortaro.newsreader;

import cn.nortaro.newsreader.dialog2.FeedSavedListener;
import cn.nortaro.newsreader.dd.model.Feed;

class SearchFeedCallback implements FeedSavedListener {

    final SearchAddFeedActivity activity;

    SearchFeedCallback(SearchAddFeedActivity searchAddFeedActivity) {
        activity = searchAddFeedActivity;
    }

    @Override
    public void onFeedSaved(Feed feed) {
        activity.finishWithResult();
    }
}
