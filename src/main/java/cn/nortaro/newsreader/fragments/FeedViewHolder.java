/*
 * Holds a checkbox, icon, title and position for one row, plus its owning FeedChooserFragment.
 */
package cn.nortaro.newsreader.fragments;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class FeedViewHolder {
	CheckBox checkBox;
	ImageView icon;
	TextView title;
	int position;
	
	final FeedChooserFragment fragment;
	
	FeedViewHolder(FeedChooserFragment fragment) { this.fragment = fragment; }
}
