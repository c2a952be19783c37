/*
 * Raises the article font size by one step per tap. It returns false, leaving the click
 * unconsumed.
 */
package cn.nortaro.newsreader.fragments;

import com.actionbarsherlock.view.MenuItem;

class ZoomInMenuListener implements MenuItem.OnMenuItemClickListener
{

    public boolean onMenuItemClick(MenuItem menuitem)
    {
        fragment.changeFontSize(1);
        return false;
    }

    ZoomInMenuListener(ArticleFragment articlefragment)
    {
        fragment = articlefragment;
    }

    final ArticleFragment fragment;
}
