/*
 * Tests RssParser and ArticleDigester against documents that a LocalHttpServer serves. One test
 * parses an RDF feed declared as GBK, with Dublin Core dates, a media group, an enclosure and
 * undated items. One expects a FeedErrorException for a path the server does not have. One stores
 * two WebPageDigesters for a feed and digests a stored article's page with them. Each test gets
 * its own server in setUp and stops it in tearDown.
 */
package cn.nortaro.newsreader.rss;

import static org.junit.Assert.*;

import android.app.Application;

import cn.nortaro.newsreader.AppConfig;
import cn.nortaro.newsreader.AppPreferences;
import cn.nortaro.newsreader.LocalHttpServer;
import cn.nortaro.newsreader.dd.dao.impl.ArticleDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.FeedAndDigestersDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.FeedDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.WebPageDigesterDaoImpl;
import cn.nortaro.newsreader.dd.model.Article;
import cn.nortaro.newsreader.dd.model.FeedAndDigesters;
import cn.nortaro.newsreader.dd.model.WebPageDigester;
import cn.nortaro.newsreader.digest.ArticleDigester;
import cn.nortaro.newsreader.digest.DigestResult;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The feed parser's element and date branches and the digesters' patterns, on documents served
 * from 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedParsingTest {
	LocalHttpServer server;

	@Before
	public void setUp() throws Exception {
		server = new LocalHttpServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void parserReadsItemsDatesMediaAndTheDeclaredEncoding() throws Exception {
		// The feed mixes an RDF root, an image block with a relative url, a media group with two
		// contents, an enclosure, an unparsable pubDate and an item with no date.
		String feed = "<?xml version=\"1.0\" encoding=\"GBK\"?>"
				+ "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
				+ " xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>新闻</title><link>BASE/</link></channel>"
				+ "<image><title>logo</title><url>/logo.png</url></image>"
				+ "<item><title>头条</title><link>BASE/a.html</link><description><![CDATA[<b>bold</b>]]></description>"
				+ "<dc:date>2023-01-03T10:00:00+08:00</dc:date>"
				+ "<media:group><media:content url=\"BASE/v.mp4\"/><media:content url=\"BASE/w.mp4\"/></media:group>"
				+ "<media:thumbnail url=\"BASE/t.jpg\"/></item>"
				+ "<item><title>B</title><pubDate>Tue, 3 Jan 2023 02:00:00 GMT</pubDate><enclosure url=\"BASE/b.mp3\"/></item>"
				+ "<item><title>C</title><pubDate>someday</pubDate></item>"
				+ "<item><title>D</title></item></rdf:RDF>";
		// BASE is replaced before the text is encoded to GBK bytes, so the parser must honour the
		// declared encoding to read the Chinese titles.
		server.put("/feed.rdf", "application/rss+xml", feed.replace("BASE", server.url("")).getBytes("GBK"));

		// Undated items must be stamped with a time between this moment and the check below.
		long before = System.currentTimeMillis();
		ParsedFeed parsed = new RssParser().parse(server.url("/feed.rdf"));
		List<RssArticle> items = parsed.getArticles();

		// The relative icon url is returned as written.
		assertEquals("/logo.png", parsed.getIconUrl());
		assertEquals(4, items.size());
		RssArticle a = items.get(0);
		assertEquals("头条", a.getTitle());
		assertEquals(server.url("/a.html"), a.getLink());
		assertEquals("<b>bold</b>", a.getDescription());
		// Of the two media:content entries in the group, the first is taken.
		assertEquals(server.url("/v.mp4"), a.getMediaContent());
		assertEquals(server.url("/t.jpg"), a.getThumbnail());
		// 10:00 at +08:00 is 02:00 GMT, so the first item's dc:date and the second item's pubDate
		// are the same instant.
		assertEquals(a.getPubDate(), items.get(1).getPubDate());
		assertEquals(server.url("/b.mp3"), items.get(1).getMediaContent());
		// The second item has no link element, so its link is null.
		assertNull(items.get(1).getLink());
		for (RssArticle undated : items.subList(2, 4)) {
			assertTrue(undated.getPubDate().getTime() >= before);
			assertTrue(undated.getPubDate().getTime() <= System.currentTimeMillis());
		}
	}

	@Test
	public void unreadableStatusIsAFeedError() {
		try {
			// Nothing is served at this path, so the fetch fails and the parser must report it as
			// a FeedErrorException.
			new RssParser().parse(server.url("/none.xml"));
			fail();
		} catch (FeedException e) {
			assertTrue(e instanceof FeedErrorException);
		}
	}

	WebPageDigester digester(String content, String image, String caption) {
		WebPageDigester d = new WebPageDigester();
		d.setUserAgent(""); // as the bundled digesters have it
		d.setContentPattern(content);
		d.setImageUrlPattern(image);
		d.setImageCaptionPattern(caption);
		return d;
	}

	@Test
	public void digestersAreTriedInOrderUntilOneFindsTheContent() {
		Application app = RuntimeEnvironment.getApplication();
		AppConfig.setSettings(new AppPreferences(app));
		app.deleteDatabase(AppConfig.DATA_DB_PATH);
		server.put("/story.html", "text/html", "<h1>T</h1><p class=\"t\">One</p><p class=\"t\">Two</p>"
				+ "<img src=\"/x.jpg\"><img src=\"/y.jpg\"><em>Caption</em>");
		// The feed's url is never requested here; the row only ties the article and the digesters
		// together.
		int feedId = new FeedDaoImpl(app).addOrUpdate(app, -1, "News", "Local", server.url("/rss"), 0, 2, 1, null);
		Article article = new Article();
		article.setFeedId(feedId);
		article.setLink(server.url("/story.html"));
		int articleId = (int) new ArticleDaoImpl(app).insert(article);
		// --sequence gives the paragraph digester 1 and the div digester 0. The div one, which
		// finds nothing on the page, is therefore tried first and the paragraph one second.
		int sequence = 2; // stored in one order, chosen in the other
		for (WebPageDigester d : new WebPageDigester[] { digester("<p class=\"t\">(.*?)</p>", "<img src=\"([^\"]+)\"", "<em>(.*?)</em>"),
				digester("<div>(.*?)</div>", null, null) }) {
			FeedAndDigesters link = new FeedAndDigesters();
			link.setFeedId(feedId);
			link.setWebPageDigesterId((int) new WebPageDigesterDaoImpl(app).insert(d));
			link.setSequence(--sequence);
			new FeedAndDigestersDaoImpl(app).insert(link);
		}

		DigestResult result = new ArticleDigester(app).digestArticle(articleId);
		assertTrue(result.isSuccess());
		// Both paragraph matches are joined, so One and Two become OneTwo, while the image and the
		// caption take their first match.
		assertEquals("OneTwo", result.getContent().toString());
		assertEquals("/x.jpg", result.getImageUrl().toString());
		assertEquals("Caption", result.getImageCaption().toString());
		assertEquals("Digester return no data!", result.getMessage().toString());

		// A single digester passed directly is used on a page the server does not have, and the
		// digest fails.
		DigestResult missing = new ArticleDigester(app, digester("<p class=\"t\">(.*?)</p>", null, null))
				.digestPage(server.url("/gone.html"));
		assertFalse(missing.isSuccess());
	}
}
