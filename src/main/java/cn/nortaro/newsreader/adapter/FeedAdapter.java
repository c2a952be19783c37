/*
 * Lists Feed entries using a caller-supplied row layout, showing each feed's name and, when it has
 * a non-empty icon path, a bitmap decoded from that file. Every row's title width is fixed from
 * the longest feed name found when the adapter is constructed, so names line up across rows.
 */
package cn.nortaro.newsreader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortaro.newsreader.R;
import cn.nortaro.newsreader.dd.model.Feed;
import cn.nortaro.newsreader.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An array adapter for a feed list.
 */
public class FeedAdapter extends ArrayAdapter {
    private int layoutResource;
    private LayoutInflater inflater;
    private List<Feed> feeds = new ArrayList<Feed>();
    /**
     * Computed only in the constructor; feeds added to the list later do not change the title
     * width.
     */
    private int maxNameLength = 0;

    public FeedAdapter(Context context, int layoutResource, List arr) {
        super(context, layoutResource, arr);
        this.layoutResource = layoutResource;
        inflater = LayoutInflater.from(context);
        this.feeds = arr;
        for (Feed feed : feeds) {
            if (feed.getName().length() > maxNameLength) {
                maxNameLength = feed.getName().length();
            }
        }
    }

    public Feed getFeed(int position) {
        return feeds.get(position);
    }

    @Override
    public int getCount() {
        return feeds.size();
    }

    @Override
    public Object getItem(int position) {
        return getFeed(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the feed's own id, not its position.
        return feeds.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A ViewHolder keeps references to children views to avoid unneccessary
        // calls
        // to findViewById() on each row.
        FeedViewHolder holder;

        if (convertView == null) {
            holder = new FeedViewHolder(this);
            convertView = inflater.inflate(layoutResource, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (FeedViewHolder) convertView.getTag();
        }

        Feed feed = feeds.get(position);
        holder.title.setText(feed.getName());
        // The width is 15 pixels per character of the longest name; e.g. a longest name of 12
        // characters gives 180.
        holder.title.getLayoutParams().width = maxNameLength * 15;

        if (feed.getIcon() != null) {
            if (feed.getIcon().length() > 0) {
                File iconFile = new File(feed.getIcon());
                // The file is decoded on every bind, with 25 passed to
                // ImageUtils.decodeScaledBitmap.
                Bitmap bitmap = ImageUtils.decodeScaledBitmap(iconFile, 25);
                holder.icon.setImageBitmap(bitmap);
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                // Visibility is set on every bind because a recycled row may have shown an icon
                // for another feed; GONE also frees the icon's space.
                holder.icon.setVisibility(View.GONE);
            }
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        return convertView;
    }
}
