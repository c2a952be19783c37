/*
 * Maps popup menu positions to ArticleFragment actions: 0 toggles night mode, 1 favorite, 2 share,
 * 3 opens the link and 4 toggles speech. Any other position does nothing.
 */
package cn.nortaro.newsreader.fragments;

import cn.nortaro.newsreader.AppConfig;
import cn.nortaro.newsreader.menu.ItemSelectedListener;

class ArticleMenuListener implements ItemSelectedListener
{

    ArticleMenuListener(ArticleFragment articlefragment)
    {
        fragment = articlefragment;
    }

    public void onItemSelected(int position)
    {
        // Each case ends in break, so exactly one action runs per selection regardless of case
        // order.
        switch(position)
        {
        default:
            break;

        case 3:
            fragment.openArticleLink();
            break;

        case 4:
            fragment.toggleSpeech();
            break;

        case 1:
            fragment.toggleFavorite();
            break;

        case 2:
            fragment.shareArticle();
            break;

        case 0:
            // Flips night reading mode, then shows the current article again so the new
            // view takes effect.
            AppConfig.getSettings().setNightReadingMode(!AppConfig.getSettings().isNightReadingMode());
            fragment.showArticle(fragment.currentArticleId);
            break;
        }
    }

    final ArticleFragment fragment;
}
