/*
 * When the dialog is confirmed, replaces the shared article list with articles whose title
 * contains the typed text and whose IsHtmlDownloaded holds "true", newest id first, then schedules
 * a refresh.
 */
package cn.nortaro.newsreader.fragments;

import android.content.DialogInterface;
import android.widget.EditText;

class ArticleSearchListener
    implements android.content.DialogInterface.OnClickListener
{

    ArticleSearchListener(ArticleListFragment articlelistfragment, EditText edittext)
    {
        owner = articlelistfragment;
        searchField = edittext;
    }

    public void onClick(DialogInterface dialoginterface, int which)
    {
        // the search text is bound as an argument instead of being spliced into the SQL
        ArticleListFragment.articleList = owner.articleDao.find(null, "Title LIKE ? AND IsHtmlDownloaded= ?", new String[] {
            "%" + searchField.getText().toString() + "%", "true"
        }, null, null, "Id DESC", null);
        // The list is swapped first, so the refresh shows the new results.
        owner.scheduleRefresh();
    }

    private final EditText searchField;
    final ArticleListFragment owner;
}
