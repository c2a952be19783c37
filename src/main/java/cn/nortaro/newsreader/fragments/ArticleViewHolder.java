/*
 * Caches the child views of one article row. ArticleAdapter fills the fields once at inflation,
 * stores the holder as the row's tag and rebinds it on every getView.
 */
package cn.nortaro.newsreader.fragments;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class ArticleViewHolder {

	ArticleViewHolder(ArticleAdapter articleAdapter) {
		adapter = articleAdapter;
	}

	final ArticleAdapter adapter;
	public TextView titleView;
	public TextView subtitleView;
	public RelativeLayout thumbnailLayout;
	public ImageView thumbnailView;
	public ImageView videoMarkView;
	public ImageButton downloadButton;
	public ImageView readFlagView;
	public TextView dateView;
}
