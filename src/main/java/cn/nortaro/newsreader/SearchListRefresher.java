/*
 * Runnable that hands the shared static search results to the activity's adapter and tells the
 * adapter its data changed, the same refresh SearchHandler does for message 3.
 */
package cn.nortaro.newsreader;

class SearchListRefresher implements Runnable {

    final SearchAddFeedActivity activity;

    SearchListRefresher(SearchAddFeedActivity searchAddFeedActivity) {
        activity = searchAddFeedActivity;
    }

    @Override
    public void run() {
        activity.adapter.setFeeds(SearchAddFeedActivity.feeds);
        activity.adapter.notifyDataSetChanged();
    }

}
