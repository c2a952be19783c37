package cn.nortaro.newsreader.fragments;

import com.actionbarsherlock.view.MenuItem;

class RefreshMenuListener
    implements MenuItem.OnMenuItemClickListener
{

    public boolean onMenuItemClick(MenuItem menuitem)
    {
        // Despite the class name, this moves on to the next article.
        fragment.showNextArticle();
        return false;
    }

    RefreshMenuListener(ArticleFragment articlefragment)
    {
        fragment = articlefragment;
        
    }

    final ArticleFragment fragment;
}
