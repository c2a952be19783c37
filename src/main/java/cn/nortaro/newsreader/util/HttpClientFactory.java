package cn.nortaro.newsreader.util;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

import java.io.IOException;

/**
 * Creates the Apache HTTP clients the fetchers and downloaders use; each is released when done.
 */
public class HttpClientFactory {

	/** A blank userAgent keeps the client's default one. */
	public static HttpClient createClient(String userAgent) {
		HttpClientBuilder builder = HttpClientBuilder.create().useSystemProperties()
				.setSSLSocketFactory(new TlsSocketFactory());
		if (!StringUtils.isBlank(userAgent)) {
			builder.setUserAgent(userAgent);
		}
		return builder.build();
	}

	/** Closes the client and its connections; null is ignored. */
	public static void releaseClient(HttpClient client) {
		if (client instanceof CloseableHttpClient) {
			try {
				((CloseableHttpClient) client).close();
			} catch (IOException e) {
				AppUtils.logError("Release http client", e);
			}
		}
	}
}
