package cn.nortaro.newsreader.fragments;

import com.actionbarsherlock.view.MenuItem;

/**
 * Shows the next article when the menu item is tapped. It returns false, so the click is not
 * marked as handled.
 */
class NextArticleMenuListener
    implements MenuItem.OnMenuItemClickListener
{

    public boolean onMenuItemClick(MenuItem menuitem)
    {
        fragment.showNextArticle();
        return false;
    }

    NextArticleMenuListener(ArticleFragment articlefragment)
    {
        fragment = articlefragment;
        
    }

    final ArticleFragment fragment;
}
