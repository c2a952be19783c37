package cn.nortaro.newsreader.util;

import cn.nortaro.newsreader.dd.model.Article;

import java.util.Comparator;

/**
 * Orders articles by ascending publish date, so newer articles get higher ids when inserted; a
 * missing date counts as the oldest.
 */
public class ArticleComparator implements Comparator<Article> {

	public int compare(Article a1, Article a2) {
		long d1 = a1.getPublishDate() == null ? 0 : a1.getPublishDate();
		long d2 = a2.getPublishDate() == null ? 0 : a2.getPublishDate();
		return Long.compare(d1, d2);
	}
}
