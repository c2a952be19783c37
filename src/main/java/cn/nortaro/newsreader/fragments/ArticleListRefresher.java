/*
 * Runnable that notifies the article adapter so the list redraws from the current articleList.
 */
package cn.nortaro.newsreader.fragments;

class ArticleListRefresher
    implements Runnable
{

    ArticleListRefresher(ArticleListFragment articlelistfragment)
    {
        fragment = articlelistfragment;
    }

    public void run()
    {
        fragment.articleAdapter.notifyDataSetChanged();
    }

    final ArticleListFragment fragment;
}
