/*
 * Extracts an article's text, lead image URL and caption from its web page using regex digesters
 * tried in order until one pass yields both content and an image. digestArticle loads the article,
 * swaps in the digesters attached to its feed and hands the link to digestPage, which can also be
 * called directly with the constructor's digesters. Pages come from PageFetcher, and failures come
 * back as messages in the DigestResult rather than as exceptions.
 */
package cn.nortaro.newsreader.digest;

import android.content.Context;

import cn.nortaro.newsreader.dd.dao.impl.ArticleDaoImpl;
import cn.nortaro.newsreader.dd.model.Article;
import cn.nortaro.newsreader.dd.model.FeedAndDigesters;
import cn.nortaro.newsreader.dd.model.WebPageDigester;
import cn.nortaro.newsreader.util.AppUtils;
import cn.nortaro.newsreader.util.StringUtils;
import cn.nortaro.newsreader.util.UrlEncoder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ArticleDigester {
    /**
     * Shared by both entry points; digestArticle overwrites it, so a digester passed to the
     * constructor is lost after that call.
     */
    private List<WebPageDigester> digesters = new ArrayList<WebPageDigester>();
    private Context context;

    public ArticleDigester(Context context) {
        super();
        this.context = context;
    }

    public ArticleDigester(Context context, WebPageDigester digester) {
        super();
        this.context = context;
        this.digesters.add(digester);
    }

    /**
     * Fails with no message when the article's link is blank, and with "Article not found" when no
     * article has that id.
     */
    public DigestResult digestArticle(int articleId) {
        DigestResult result = new DigestResult();
        result.setSuccess(false);
        ArticleDaoImpl articleDao = new ArticleDaoImpl(context);
        Article art = articleDao.get(articleId);
        if (art != null) {
            if (StringUtils.isBlank(art.getLink())) {
                return result;
            }
            digesters = new ArrayList<WebPageDigester>();
            for (FeedAndDigesters fd : art.getFeed(context).getWebPageDigesters(context)) {
                digesters.add(fd.getWebPageDigester(context));
            }
            return digestPage(art.getLink());
        } else {
            result.appendMessage("Article not found");
        }
        return result;
    }

    /**
     * Content comes from the first digester whose content pattern matches; the image from the
     * first non-blank, not-yet-tried image pattern that matches. Content without an image is
     * stored as a success and the loop moves on, and it is returned as is if no later digester
     * finds an image. An empty digester list gives an unsuccessful result with no message and null
     * content.
     */
    public DigestResult digestPage(String url) {
        String contentPatternStr = "";
        String imageUrlPatternStr = "";
        StringBuffer webContent = new StringBuffer();
        StringBuffer content = new StringBuffer();
        StringBuffer imageUrl = new StringBuffer();
        StringBuffer imageCaption = new StringBuffer();
        DigestResult result = new DigestResult();
        result.setSuccess(false);
        try {
            String userAgent = null;
            String encodedUrl = UrlEncoder.encodeUrl(url, "UTF-8");
            for (WebPageDigester digester : digesters) {
                // the page is fetched first, then again only when the user agent changes
                if (userAgent == null || !userAgent.equals(digester.getUserAgent())) {
                    userAgent = digester.getUserAgent();
                    if (StringUtils.isBlank(digester.getEncoding())) {
                        webContent = PageFetcher.fetchPage(encodedUrl,
                                userAgent);
                    } else {
                        webContent = PageFetcher.fetchPage(encodedUrl,
                                userAgent, digester.getEncoding());
                    }
                }
                if (webContent == null) {
                    result.appendMessage("Web content is empty!");
                    result.setSuccess(false);
                    continue;
                }
                // Content is extracted only while none has been found, so a later digester that
                // matches nothing keeps the content an earlier one found.
                if (content.length() == 0) {
                    contentPatternStr = digester.getContentPattern();
                    Pattern contentPattern = Pattern.compile(contentPatternStr);
                    content = PageFetcher.extractAll(contentPattern,
                            webContent.toString());
                    if (content.length() == 0) {
                        // Failures only append text, so two digesters that both match nothing
                        // leave "Digester return no data!Digester return no data!" as the message.
                        result.appendMessage("Digester return no data!");
                        result.setSuccess(false);
                        continue;
                    }
                }
                // A pattern equal to the last one tried is not run again, even if the page was
                // refetched; the caption is extracted only together with an image attempt.
                if (imageUrl.length() == 0
                        && !StringUtils.isBlank(digester.getImageUrlPattern())
                        && !imageUrlPatternStr.equals(digester
                                .getImageUrlPattern())) {
                    imageUrlPatternStr = digester.getImageUrlPattern();
                    Pattern imageUrlPattern = Pattern
                            .compile(imageUrlPatternStr);
                    imageUrl = PageFetcher.extractFirst(imageUrlPattern,
                            webContent.toString());
                    if (!StringUtils.isBlank(digester.getImageCaptionPattern())) {
                        Pattern imageCaptionPattern = Pattern.compile(digester
                                .getImageCaptionPattern());
                        imageCaption = PageFetcher.extractFirst(
                                imageCaptionPattern, webContent.toString());
                    }
                }
                // Example: digester A finds content but has no image pattern, so a partial result
                // is stored; digester B shares A's user agent, reuses the page, finds an image and
                // returns here.
                if (content.length() > 0
                        && !StringUtils.isBlank(imageUrl.toString())) {
                    if (digester.isCaptureThumbnailFromWebPage()) {
                        result.setCaptureThumbnail(true);
                    }
                    result.setImageUrl(imageUrl);
                    result.setImageCaption(imageCaption);
                    result.setContent(content);
                    result.setSuccess(true);
                    return result;
                }
                // captureThumbnail is only ever set to true, so one digester asking for it is
                // enough.
                if (digester.isCaptureThumbnailFromWebPage()) {
                    result.setCaptureThumbnail(true);
                }
                result.setImageUrl(imageUrl);
                result.setImageCaption(imageCaption);
                result.setContent(content);
                result.setSuccess(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.appendMessage(AppUtils.errorMessage(e));
            result.setSuccess(false);
            AppUtils.logError("Digesting html", e);
        }
        return result;
    }

}
