/*
 * Opens the tapped article by flagging the list fragment for refresh, then giving the click
 * handler the id of the adapter item at that position.
 */
package cn.nortaro.newsreader.fragments;

import android.view.View;
import android.widget.AdapterView;

import cn.nortaro.newsreader.dd.model.Article;

class ArticleItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    ArticleItemClickListener(ArticleListFragment articlelistfragment)
    {
        fragment = articlelistfragment;
        
    }

    public void onItemClick(AdapterView<?> adapterview, View view, int position, long id)
    {
        // The flag is set before opening, so the list knows to reload on return.
        fragment.needsRefresh = true;
        fragment.clickHandler.openArticle(((Article)fragment.articleAdapter.getItem(position)).getId());
    }

    final ArticleListFragment fragment;
}
