/*
 * Supplies feed category rows from the static FeedChooserFragment.categories list. Each row has a
 * name and an icon read from the app assets, and rows are reused through a CategoryViewHolder
 * stored as the view's tag.
 */
package cn.nortaro.newsreader.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortaro.newsreader.R;

import java.io.InputStream;

public class FeedCategoryAdapter
    extends BaseAdapter
{

    public FeedCategoryAdapter(FeedChooserFragment feedchooserfragment)
    {
        fragment = feedchooserfragment;
        inflater = (LayoutInflater)fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount()
    {
        return FeedChooserFragment.categories.size();
    }

    /**
     * Returns the position itself, not the category; callers read FeedChooserFragment.categories
     * with it.
     */
    public Object getItem(int position)
    {
        return Integer.valueOf(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View view, ViewGroup viewgroup)
    {
        CategoryViewHolder categoryviewholder;
        if(view == null)
        {
            categoryviewholder = new CategoryViewHolder(fragment);
            view = inflater.inflate(R.layout.rss_feed_chooser_list_category, null);
            categoryviewholder.titleView = (TextView)view.findViewById(R.id.title);
            categoryviewholder.thumbView = (ImageView)view.findViewById(R.id.thumbImage);
            view.setTag(categoryviewholder);
        } else
        {
            categoryviewholder = (CategoryViewHolder)view.getTag();
        }
        // The icon view's id is set to the row position on every bind, so it changes as rows are
        // recycled.
        categoryviewholder.thumbView.setId(position);
        categoryviewholder.titleView.setText(FeedChooserFragment.categories.get(position).getName());
        // Icons are loaded from assets under feed_icons/ plus the category's icon name. A missing
        // or unreadable file throws, the exception is dropped and the row keeps its current image.
        if(FeedChooserFragment.categories.get(position).getIcon() != null)
            try
            {
                InputStream icon = fragment.getActivity().getAssets().open((new StringBuilder("feed_icons/")).append(FeedChooserFragment.categories.get(position).getIcon()).toString());
                categoryviewholder.thumbView.setImageDrawable(Drawable.createFromStream(icon, null));
                // The stream is closed after the drawable is built from it.
                icon.close();
            }
            catch(Exception exception) { }
        categoryviewholder.position = position;
        return view;
    }

    private LayoutInflater inflater;
    final FeedChooserFragment fragment;
}
