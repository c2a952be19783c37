package cn.nortaro.newsreader.fragments;

import android.view.View;
import android.widget.ImageView;

/**
 * Anchors the fragment's popup menu to the clicked view and shows it. The view must be an
 * ImageView, or the cast fails.
 */
class ShowPopupMenuListener implements View.OnClickListener
{

    public void onClick(View view)
    {
        fragment.popupMenu.setAnchor((ImageView) view);
        fragment.popupMenu.showAnchored(view);
    }

    ShowPopupMenuListener(ArticleFragment articlefragment)
    {
        fragment = articlefragment;
    }

    final ArticleFragment fragment;
}
