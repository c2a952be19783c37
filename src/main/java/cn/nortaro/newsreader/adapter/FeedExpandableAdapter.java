/*
 * Shows feeds grouped by category in an expandable list, where categories and feedsByCategory are
 * parallel lists: the feeds at index i belong to the category at index i. Child rows show a feed
 * name and icon, and group rows show the category name. Each group bind also posts a message to
 * the Handler supplied by the caller.
 */
package cn.nortaro.newsreader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortaro.newsreader.R;
import cn.nortaro.newsreader.dd.model.Feed;
import cn.nortaro.newsreader.dd.model.FeedCategory;
import cn.nortaro.newsreader.util.ImageUtils;

import java.io.File;
import java.util.List;

/**
 * An expandable adapter showing feeds grouped by category.
 */
public class FeedExpandableAdapter extends BaseExpandableListAdapter {
    private List<FeedCategory> categories;
    /**
     * Must have the same length and order as categories, since getChildrenCount and getChild index
     * it by group position.
     */
    private List<List<Feed>> feedsByCategory;
    private LayoutInflater inflater;
    private Handler handler;

    public FeedExpandableAdapter(Context context, List<FeedCategory> categories,
            List<List<Feed>> feedsByCategory, Handler handler) {
        this.categories = categories;
        this.feedsByCategory = feedsByCategory;
        this.inflater = LayoutInflater.from(context);
        this.handler = handler;
    }

    /**
     * Replaces both lists together to keep them aligned; the caller still has to notify the list
     * view.
     */
    public void setData(List<FeedCategory> categories, List<List<Feed>> feedsByCategory) {
        this.categories = categories;
        this.feedsByCategory = feedsByCategory;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return feedsByCategory.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs both positions into one id; e.g. group 2, child 5 gives 2 × 1024 + 5 = 2053. Ids
        // stay distinct only while each group has fewer than 1024 children.
        return groupPosition * 1024 + childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        FeedChildViewHolder holder;
        if (convertView == null) {
            holder = new FeedChildViewHolder(this);
            convertView = inflater.inflate(R.layout.rss_feed_list_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (FeedChildViewHolder) convertView.getTag();
        }

        Feed feed = (Feed) getChild(groupPosition, childPosition);
        holder.title.setText(feed.getName());

        // Clears any image left by a recycled row, so a feed with an empty icon path ends up with
        // no icon.
        holder.icon.setImageURI(null);

        if (feed.getIcon() != null) {
            if (feed.getIcon().length() > 0) {
                File iconFile = new File(feed.getIcon());
                // The icon file is decoded on each bind, with 30 passed to
                // ImageUtils.decodeScaledBitmap.
                Bitmap bitmap = ImageUtils.decodeScaledBitmap(iconFile, 30);
                holder.icon.setImageBitmap(bitmap);
            }
        } else {
            // Built-in entries without an icon file use fixed ids
            if (feed.getId() == -100) {
                holder.icon.setImageResource(R.drawable.ic_menu_favorite);
            } else if (feed.getId() == -200) {
                holder.icon.setImageResource(R.drawable.ic_menu_unread);
            } else if (feed.getId() == -300) {
                holder.icon.setImageResource(R.drawable.ic_menu_search_article);
            } else {
                // Any other feed without an icon path gets the generic RSS drawable.
                holder.icon.setImageResource(R.drawable.icon_rss);
            }
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return feedsByCategory.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Equals the id of child 0 in the same group; e.g. group 2 gives 2048.
        return groupPosition * 1024;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        FeedGroupViewHolder holder;
        if (convertView == null) {
            holder = new FeedGroupViewHolder(this);
            convertView = inflater.inflate(R.layout.rss_feed_list_category, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (FeedGroupViewHolder) convertView.getTag();
        }

        FeedCategory category = (FeedCategory) getGroup(groupPosition);
        if (category != null) {
            holder.title.setText(category.getName());
        }
        // Tell the handler which group view has been built
        Message message = new Message();
        // Sent on every bind, including rebinds while scrolling, so the handler may see the same
        // group position many times.
        message.what = 1;
        message.arg1 = groupPosition;
        handler.sendMessage(message);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Tells the list view that the ids from getGroupId and getChildId identify items; both are
        // derived from positions.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * No extra work is done when a group is collapsed or expanded.
     */
    @Override
    public void onGroupCollapsed(int groupPosition) {
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
    }
}
