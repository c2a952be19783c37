package cn.nortaro.newsreader.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncoder {
	/** ASCII characters that stay as they are in a URL; '%' keeps existing escapes. */
	private static final String KEPT = "-._~:/?#[]@!$&'()*+,;=%";

	/**
	 * Encodes only the non-ASCII and unsafe characters of a full URL, keeping its scheme, host,
	 * separators and escapes.
	 */
	public static String encodeUrl(String url, String charset) throws UnsupportedEncodingException {
		StringBuilder encoded = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c < 128 && (Character.isLetterOrDigit(c) || KEPT.indexOf(c) >= 0)) {
				encoded.append(c);
			} else if (Character.isHighSurrogate(c) && i + 1 < url.length()) {
				encoded.append(URLEncoder.encode(url.substring(i, i + 2), charset));
				i++;
			} else {
				encoded.append(URLEncoder.encode(String.valueOf(c), charset).replace("+", "%20"));
			}
		}
		return encoded.toString();
	}

	/** Turns HTML into plain text: drops scripts, styles and tags, and collapses whitespace. */
	public static String stripHtml(String html) {
		if (html == null) {
			return "";
		}
		return html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", " ")
				.replaceAll("(?s)<[^>]*>", " ")
				.replaceAll("\\s+", " ").trim();
	}
}
