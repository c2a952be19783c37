/*
 * Lists feeds found on the web, each row showing a name, an icon, a shortened plain-text
 * description and an add button. Icons are requested from an ImageLoader, and WebFeedImageCallback
 * later finds the matching image view in listView by its URL tag. A tap on the add button goes
 * through FeedButtonClickListener, which reads the position tag and posts a message to handler.
 */
package cn.nortaro.newsreader.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.nortaro.newsreader.R;
import cn.nortaro.newsreader.dd.model.Feed;
import cn.nortaro.newsreader.loader.ImageLoader;
import cn.nortaro.newsreader.util.StringUtils;
import cn.nortaro.newsreader.util.UrlEncoder;
import cn.nortaro.newsreader.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class WebFeedAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Feed> feeds = new ArrayList<Feed>();
    /**
     * Package-private so WebFeedImageCallback can search the list's rows by tag.
     */
    ListView listView;
    /**
     * Receives the add-button messages from FeedButtonClickListener, with the row position in
     * arg1.
     */
    Handler handler;
    private ImageLoader imageLoader;

    public WebFeedAdapter(Context context, List<Feed> list, ListView listView, Handler handler) {
        // Cache the LayoutInflate to avoid asking for a new one each time.
        inflater = LayoutInflater.from(context);
        this.feeds = list;
        this.listView = listView;
        this.handler = handler;
        this.imageLoader = new ImageLoader();
    }

    public void setFeeds(List<Feed> feeds) {
        this.feeds = feeds;
    }

    @Override
    public int getCount() {
        return feeds.size();
    }

    @Override
    public Object getItem(int position) {
        return feeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Make a view to hold each row.
     * 
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    @SuppressLint("SimpleDateFormat")
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary
        // calls
        // to findViewById() on each row.
        WebFeedViewHolder holder;
        View view = convertView;
        try {
            // When convertView is not null, we can reuse it directly,
            // thereby
            // avoid calling inflate() and reduce memory allocate.
            if (convertView != null) {
                holder = (WebFeedViewHolder) convertView.getTag();
            } else {
                holder = new WebFeedViewHolder(this);
                view = inflater.inflate(R.layout.list_item_web_feed, null);
                holder.title = (TextView) view.findViewById(R.id.txt_view_feed_title);
                holder.description = (TextView) view.findViewById(R.id.txt_view_feed_description);
                holder.icon = (ImageView) view.findViewById(R.id.img_view_feed_icon);
                holder.addButton = (ImageButton) view.findViewById(R.id.btn_add_feed);
                view.setTag(holder);
            }
            Feed feed = feeds.get(position);
            holder.title.setText(feed.getName());

            // Requires a non-null icon string; a null one throws here and is handled by the catch
            // block, which logs it and shows a toast.
            boolean hasIcon = (feed.getIcon().trim().length() > 0);

            if (hasIcon) {
                // the tag lets the callback find this image view once the icon is loaded
                holder.icon.setTag(feed.getIcon());
                // The drawable returned now is shown at once; the callback replaces it when the
                // loader reports this URL.
                Drawable cachedImage = imageLoader.loadDrawable(feed.getIcon(),
                        new WebFeedImageCallback(this));
                holder.icon.setImageDrawable(cachedImage);
            } else {
                // Clearing the tag stops a pending load for the feed previously shown in this
                // recycled row from finding this view.
                holder.icon.setTag(null);
                holder.icon.setImageResource(R.drawable.icon_rss);
            }
            holder.icon.setVisibility(View.VISIBLE);
            int textLength = 600;
            if (hasIcon) {
                // Rows with an icon keep at most 500 characters of description; rows without one
                // keep 600.
                textLength = 500;
            }
            String desc = feed.getDescription();

            // convert to plain text
            desc = UrlEncoder.stripHtml(desc);
            // Truncation happens after stripping, so the limit applies to the text that remains.
            desc = StringUtils.truncate(desc, textLength);

            // Html.fromHtml then turns any remaining entities or markup into styled text.
            holder.description.setText(Html.fromHtml(desc));

            // The position tag must be refreshed on each bind because recycled rows change
            // position.
            holder.addButton.setTag(position);
            holder.addButton.setVisibility(View.VISIBLE);
            holder.addButton.setOnClickListener(new FeedButtonClickListener(this));

        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logError("WebRssFeedAdapter-getView", e);
            // view is null only when convertView was null and the failure came before inflation;
            // otherwise the partly bound row is still returned.
            if (view != null) {
                AppUtils.showToastText(view.getContext(), AppUtils.errorMessage(e));
            }
        }
        // Return the view to be displayed to the controller
        return view;
    }
}
