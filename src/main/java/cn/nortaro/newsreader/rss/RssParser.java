package cn.nortaro.newsreader.rss;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.ContentType;

import cn.nortaro.newsreader.AppConfig;
import cn.nortaro.newsreader.util.HttpClientFactory;

/**
 * Fetches a feed over HTTP and parses it with the SAX parser.
 */
public class RssParser {

    private static final Pattern XML_ENCODING = Pattern.compile("^<\\?xml[^>]*encoding=[\"']([\\w.:-]+)");

    /**
     * Any status but 200 is thrown as a FeedErrorException carrying that status. The download
     * timeout setting, in seconds, is kept in AppConfig.DOWNLOAD_TIMEOUT.
     */
    public ParsedFeed parse(String url) throws FeedException {
        HttpClient client = null;
        BufferedReader reader = null;
        try {
            client = HttpClientFactory.createClient((String) null);
            HttpGet request = new HttpGet(url);
            int timeout = AppConfig.DOWNLOAD_TIMEOUT * 1000;
            request.setConfig(RequestConfig.custom().setConnectTimeout(timeout)
                    .setSocketTimeout(timeout).build());
            HttpResponse response = client.execute(request);
            StatusLine status = response.getStatusLine();
            if (status.getStatusCode() != HttpStatus.SC_OK) {
                throw new FeedErrorException(status.getStatusCode(), status.getReasonPhrase());
            }
            HttpEntity entity = response.getEntity();
            Charset charset = ContentType.getOrDefault(entity).getCharset();
            BufferedInputStream in = new BufferedInputStream(entity.getContent());
            if (charset == null) {
                // no charset in the header: take the one the XML declaration names
                byte[] head = new byte[100];
                in.mark(head.length);
                int n = in.read(head);
                in.reset();
                Matcher m = XML_ENCODING.matcher(new String(head, 0, Math.max(n, 0), "ISO-8859-1"));
                charset = Charset.forName(m.find() ? m.group(1) : "UTF-8");
            }
            reader = new BufferedReader(new InputStreamReader(in, charset));
            return new SaxFeedParser(new ParserOptions(System.currentTimeMillis())).parse(reader);
        } catch (IOException e) {
            throw new FeedParseException(e);
        } finally {
            StreamUtils.closeQuietly(reader);
            HttpClientFactory.releaseClient(client);
        }
    }
}
