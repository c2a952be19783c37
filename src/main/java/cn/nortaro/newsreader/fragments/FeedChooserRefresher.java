package cn.nortaro.newsreader.fragments;

/**
 * Runnable that notifies the feed adapter so the list redraws.
 */
class FeedChooserRefresher
    implements Runnable
{

    FeedChooserRefresher(FeedChooserFragment feedchooserfragment)
    {
        fragment = feedchooserfragment;
    }

    public void run()
    {
        fragment.feedAdapter.notifyDataSetChanged();
    }

    final FeedChooserFragment fragment;
}
