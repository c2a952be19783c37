package cn.nortaro.newsreader.fragments;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards a tap on a category row to the fragment's selectCategory with the tapped position.
 */
class FeedItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    FeedItemClickListener(FeedChooserFragment feedchooserfragment)
    {
        fragment = feedchooserfragment;
    }

    public void onItemClick(AdapterView<?> adapterview, View view, int position, long id)
    {
        fragment.selectCategory(position);
    }

    final FeedChooserFragment fragment;
}
