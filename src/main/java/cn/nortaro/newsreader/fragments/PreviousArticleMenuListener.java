package cn.nortaro.newsreader.fragments;

import com.actionbarsherlock.view.MenuItem;

/**
 * Shows the previous article when the menu item is tapped. It returns false, so the click is not
 * marked as handled.
 */
class PreviousArticleMenuListener implements MenuItem.OnMenuItemClickListener
{

    public boolean onMenuItemClick(MenuItem menuitem)
    {
        fragment.showPreviousArticle();
        return false;
    }

    PreviousArticleMenuListener(ArticleFragment articlefragment)
    {
        fragment = articlefragment;
    }

    final ArticleFragment fragment;
}
