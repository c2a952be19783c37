/*
 * Queues a media download for the row whose button was clicked. It reads the row position from the
 * button's tag and looks the article up in the shared list. It then fills a DownloadInfo and hands
 * it to the adapter.
 */
package cn.nortaro.newsreader.fragments;

import android.view.View;

import cn.nortaro.newsreader.AppConfig;
import cn.nortaro.newsreader.dd.model.Article;
import cn.nortaro.newsreader.download.DownloadInfo;
import cn.nortaro.newsreader.util.AppUtils;

class DownloadButtonListener implements View.OnClickListener {
    final ArticleAdapter adapter;

    DownloadButtonListener(ArticleAdapter articleAdapter) {
        adapter = articleAdapter;
    }

    public void onClick(View v) {
        // ArticleAdapter sets this tag to the row position only while the button is shown.
        int pos = (Integer) v.getTag();

        Article article = ArticleListFragment.articleList.get(pos);

        try
		{
			DownloadInfo downloadInfo = new DownloadInfo();
			downloadInfo.setItemId(article.getId());
			downloadInfo.setDescription(article.getTitle());
			downloadInfo.setDownloadUrl(article.getMediaContentUrl());
			// For example, article id 42 is saved under the name 42_media in its feed's media
			// directory.
			downloadInfo.setLocalFileName(String.valueOf(article.getId()).concat("_media"));
			downloadInfo.setSaveTo(AppConfig.getMediaDirFor(article.getFeedId()));

			adapter.sendDownloadMessage(downloadInfo);
		}
		catch(Exception exception)
		{
			// Failures are logged together with the media URL; nothing is shown to the user.
			exception.printStackTrace();
			AppUtils.logError("download ".concat(article.getMediaContentUrl()), exception);
		}
    }
}
