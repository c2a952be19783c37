/*
 * Holds the title and icon views of one category row and the position it was last bound to.
 */
package cn.nortaro.newsreader.fragments;

import android.widget.ImageView;
import android.widget.TextView;

class CategoryViewHolder
{

    CategoryViewHolder(FeedChooserFragment feedchooserfragment)
    {
        fragment = feedchooserfragment;
    }

    TextView titleView;
    ImageView thumbView;
    int position;
    final FeedChooserFragment fragment;
}
