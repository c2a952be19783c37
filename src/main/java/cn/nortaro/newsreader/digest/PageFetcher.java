/*
 * Fetches a page with an HTTP GET under a chosen user agent and character encoding, and pulls
 * regex capture groups out of the text. A non-200 status or an I/O error is logged and yields an
 * empty buffer instead of an exception.
 */
package cn.nortaro.newsreader.digest;

import cn.nortaro.newsreader.util.AppUtils;
import cn.nortaro.newsreader.util.HttpClientFactory;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class PageFetcher {
    /**
     * Decodes the body as UTF-8 when no encoding is given.
     */
    public static StringBuffer fetchPage(String url, String userAgent) {
        return fetchPage(url, userAgent, "utf-8");
    }

    public static StringBuffer fetchPage(String url, String userAgent,
            String encoding) {
        HttpGet request = null;
        StringBuffer buffer = new StringBuffer();
        HttpClient client = null;
        try {
            client = HttpClientFactory.createClient(userAgent);
            request = new HttpGet(url);
            HttpResponse response = client.execute(request);
            int code = response.getStatusLine().getStatusCode();
            // Any status other than 200 leaves the buffer empty, which ArticleDigester reports as
            // a digester finding no data.
            if (code == HttpStatus.SC_OK) {
                String pageStr = EntityUtils.toString(response.getEntity(),
                        encoding);
                buffer.append(pageStr);
                if (response.getEntity() != null) {
                    try {
                        response.getEntity().consumeContent();
                    } catch (IOException e) {
                    }
                }
            }
            request.abort();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            AppUtils.logError("getPage", e);
        } catch (IOException e) {
            e.printStackTrace();
            AppUtils.logError("getPage", e);
        } finally {
            // Runs on success and failure alike, handing the client back to HttpClientFactory.
            HttpClientFactory.releaseClient(client);
        }
        return buffer;
    }

    /**
     * Joins group 1 of every match: for "<p>(.*?)</p>" on "<p>a</p><p>b</p>" the result is "ab",
     * and no match gives an empty buffer. Each pattern needs at least one capturing group.
     */
    public static StringBuffer extractAll(Pattern pattern, String page) {
        Matcher m = pattern.matcher(page);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            sb.append(m.group(1));
        }
        return sb;
    }

    /**
     * Keeps only group 1 of the first match, "a" in the example above.
     */
    public static StringBuffer extractFirst(Pattern pattern, String page) {
        Matcher m = pattern.matcher(page);
        StringBuffer sb = new StringBuffer();
        if (m.find()) {
            sb.append(m.group(1));
        }
        return sb;
    }
}
