/*
 * Binds the shared static ArticleListFragment.articleList to a list view, one row per article,
 * reusing rows through an ArticleViewHolder kept as the view's tag. Each row shows the title, a
 * plain-text summary, read and media markers, an optional local thumbnail and the publish time.
 * Rows for media that is not yet downloaded get a download button. Its position tag lets
 * DownloadButtonListener find the article and call back into sendDownloadMessage.
 */
package cn.nortaro.newsreader.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nortaro.newsreader.R;
import cn.nortaro.newsreader.dd.model.Article;
import cn.nortaro.newsreader.download.DownloadInfo;
import cn.nortaro.newsreader.util.AppUtils;
import cn.nortaro.newsreader.util.ImageUtils;
import cn.nortaro.newsreader.util.StringUtils;
import cn.nortaro.newsreader.util.UrlEncoder;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;

class ArticleAdapter extends BaseAdapter {

	/**
	 * The Roboto font is loaded from assets once and applied to every inflated title and subtitle.
	 * A layoutMode of 2 selects the thumbnail row layout.
	 */
	public ArticleAdapter(ArticleListFragment owner, Context context, int layoutMode) {
		super();
		this.owner = owner;
		this.inflater = LayoutInflater.from(context);
		this.layoutMode = layoutMode;
		typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Regular.ttf");
	}

	final ArticleListFragment owner;
	private LayoutInflater inflater;
	private int layoutMode;
	private Typeface typeface = null;
	/**
	 * Starts as the plain row layout and is switched to the thumbnail layout in mode 2. Thumbnail
	 * sizing later reads it to choose between 120 and 800.
	 */
	private int layoutResId = R.layout.rss_article_list_item;

	/**
	 * Wraps the DownloadInfo in a Bundle under the key DownloadMessage and delivers it as code 200
	 * by calling the owner's serviceHandler.onMessage directly, on the calling thread.
	 */
	final void sendDownloadMessage(DownloadInfo downloadInfo)
	{
		Bundle bundle = new Bundle();
		bundle.putSerializable("DownloadMessage", downloadInfo);
		Message message = new Message();
		message.what = 200;
		if(bundle != null)
		{
			message.setData(bundle);
		}
		owner.serviceHandler.onMessage(message);
	}

	/**
	 * Count and items are read from the static articleList, so replacing that list changes what
	 * this adapter shows once it is notified.
	 */
	public int getCount() {
		return ArticleListFragment.articleList.size();
	}

	public Object getItem(int position) {
		return ArticleListFragment.articleList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	public View getView(int position, View convertView, ViewGroup parent) {
		ArticleViewHolder holder = null;
		View vi = convertView;
		try {
			Article article = ArticleListFragment.articleList.get(position);
			// A row is inflated only when no recycled view is offered; the holder stored as its
			// tag spares later findViewById calls.
			if (convertView == null) {
				holder = new ArticleViewHolder(this);
				if (this.layoutMode == 2) { // thumbnail view mode
					layoutResId = R.layout.rss_article_list_item_thumbnail_view;
				}
				vi = inflater.inflate(layoutResId, null);
				holder.titleView = ((TextView) vi
						.findViewById(R.id.article_title));
				holder.subtitleView = ((TextView) vi
						.findViewById(R.id.article_subtitle));
				holder.titleView.setTypeface(typeface);
				holder.subtitleView.setTypeface(typeface);

				holder.thumbnailLayout = ((RelativeLayout) vi
						.findViewById(R.id.articl_thumbnail_layout));
				holder.thumbnailView = ((ImageView) vi
						.findViewById(R.id.article_thumbnail));
				holder.videoMarkView = ((ImageView) vi
						.findViewById(R.id.article_video_mark));
				holder.downloadButton = ((ImageButton) vi
						.findViewById(R.id.article_download_video));
				holder.readFlagView = ((ImageView) vi
						.findViewById(R.id.article_readed_flag));
				holder.dateView = ((TextView) vi
						.findViewById(R.id.article_publish_date));

				vi.setTag(holder);
			} else {
				holder = (ArticleViewHolder) vi.getTag();
			}

			holder.titleView.setText(article.getTitle());
			// A positive read date hides the unread flag; zero or less counts as unread.
			if (article.getReadDate() > 0) {
				holder.readFlagView.setVisibility(View.GONE);
			} else {
				holder.readFlagView.setVisibility(View.VISIBLE);
			}
			if (article.contentIsVideoOrAudio()) {
				holder.videoMarkView.setImageResource(R.drawable.ic_video_flag_1);
				holder.videoMarkView.setVisibility(View.VISIBLE);
			} else {
				holder.videoMarkView.setVisibility(View.GONE);
			}

			// The thumbnail area shows whenever a remote thumbnail URL exists; the local file only
			// decides between the decoded image and the placeholder.
			boolean showImage = article.getThumbnailUrl() != null;
			if (showImage) {
				// A null, empty or blank local path shows a placeholder.
				if (article.getLocalThumbnailUrl() != null) {
					if (article.getLocalThumbnailUrl().trim().length() > 0) {
						// Plain rows decode the file scaled for 120, thumbnail-layout rows for
						// 800.
						if (this.layoutResId == R.layout.rss_article_list_item)
							holder.thumbnailView.setImageBitmap(
									ImageUtils.decodeScaledBitmap(
										new File(article.getLocalThumbnailUrl()), 120));
						else
							holder.thumbnailView.setImageBitmap(
									ImageUtils.decodeScaledBitmap(
										new File(article.getLocalThumbnailUrl()), 800));
					} else {
						holder.thumbnailView.setImageResource(R.drawable.empty_image);
					}
				} else {
					holder.thumbnailView.setImageResource(R.drawable.empty_image);
				}
				holder.thumbnailLayout.setVisibility(View.VISIBLE);
				holder.thumbnailView.setVisibility(View.VISIBLE);
			} else {
				holder.thumbnailView.setImageBitmap(null);
				holder.thumbnailLayout.setVisibility(View.GONE);
				holder.thumbnailView.setVisibility(View.GONE);
			}
			// For example, a row with a thumbnail keeps at most 200 characters of summary, and one
			// without keeps 300.
			int subTitleLength = showImage ? 200 : 300;

			// An empty description falls back to the article HTML. Tags are stripped before
			// truncation, so the limit counts visible text.
			String description = article.getDescription().trim();
			if (description.length() == 0) {
				description = article.getHtml().toString().trim();
			}
			description = StringUtils.truncate(UrlEncoder.stripHtml(description),
					subTitleLength);

			holder.subtitleView.setText(Html.fromHtml(description));
			Date publishDate = new Date(article.getPublishDate().longValue());
			Date today = new Date(System.currentTimeMillis());
			SimpleDateFormat mediumDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			SimpleDateFormat shortDateFormat = new SimpleDateFormat("HH:mm");
			SimpleDateFormat fullDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");

			SimpleDateFormat dateFormat = fullDateFormat;
			// Both dates are compared as yyyy-MM-dd strings in the default time zone. An article
			// from today shows only its time, such as 09:30; an older one shows date and time.
			if (mediumDateFormat.format(today).equals(
					mediumDateFormat.format(publishDate))) {
				dateFormat = shortDateFormat;
			}
			holder.dateView.setText(dateFormat.format(publishDate));

			// The position tag is read by DownloadButtonListener; hidden buttons have their tag
			// and background cleared.
			boolean showDownloadButton = (article.contentIsVideoOrAudio())
					&& (!article.getIsMediaContentDownloaded());
			if (showDownloadButton) {
				holder.downloadButton
						.setBackgroundResource(R.drawable.ic_download);
				holder.downloadButton.setTag(Integer.valueOf(position));

				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.downloadButton
						.setOnClickListener(new DownloadButtonListener(this));
			} else {
				holder.downloadButton.setBackgroundResource(0);
				holder.downloadButton.setTag(null);
				holder.downloadButton.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Binding errors are logged and, if a view exists, shown as a toast; the view is
			// returned as far as it was bound.
			e.printStackTrace();
			AppUtils.logError("ArticleAdapter-getView", e);
			if (vi != null) {
				AppUtils.showToastText(vi.getContext(),
						AppUtils.errorMessage(e));
			}
		}
		return vi;
	}


}
