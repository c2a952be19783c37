/*
 * Supplies checkbox rows for the static FeedChooserFragment.currentFeeds list, with each box
 * checked from the feed's active flag. Clicks on the icon or the checkbox go to listeners that
 * look the feed up again by the row position stored on the views.
 */
package cn.nortaro.newsreader.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortaro.newsreader.R;
import cn.nortaro.newsreader.dd.model.Feed;

public class FeedListAdapter extends BaseAdapter {

	public FeedListAdapter(FeedChooserFragment feedchooserfragment) {
		fragment = feedchooserfragment;
		inflater = (LayoutInflater) fragment.getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return FeedChooserFragment.currentFeeds.size();
	}

	/**
	 * Returns the position rather than the feed.
	 */
	public Object getItem(int position) {
		return Integer.valueOf(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup viewgroup) {
		FeedViewHolder feedviewholder;
		if (view == null) {
			feedviewholder = new FeedViewHolder(fragment);
			view = inflater.inflate(R.layout.rss_feed_list_item_checkbox, null);
			feedviewholder.title = (TextView) view.findViewById(R.id.title);
			feedviewholder.icon = (ImageView) view.findViewById(R.id.thumbImage);
			feedviewholder.checkBox = (CheckBox) view.findViewById(R.id.item_cb);
			view.setTag(feedviewholder);
		} else {
			feedviewholder = (FeedViewHolder) view.getTag();
		}
		
		Feed feed;
		feed = FeedChooserFragment.currentFeeds.get(position);

		// The checkbox id and icon tag both carry the position, which is how the click listeners
		// find the feed in currentFeeds.
		feedviewholder.checkBox.setId(position);
		feedviewholder.icon.setTag(Integer.valueOf(position));
		feedviewholder.checkBox.setChecked(feed.getIsActive().booleanValue());
		// New listeners are attached on every bind, replacing any left from the row's previous
		// position.
		feedviewholder.icon.setOnClickListener(new FeedToggleListener(this));
		feedviewholder.checkBox.setOnClickListener(new FeedCheckListener(this));
		feedviewholder.title
				.setText(FeedChooserFragment.currentFeeds.get(position)
						.getName());
		feedviewholder.position = position;

		return view;
	}

	private LayoutInflater inflater;
	final FeedChooserFragment fragment;
}
