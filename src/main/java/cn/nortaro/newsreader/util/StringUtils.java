package cn.nortaro.newsreader.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class StringUtils {

	/** True for null, empty or whitespace-only text. */
	public static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}

	/** Replaces every occurrence of token, taken literally, in place. */
	public static void replaceAll(StringBuffer buffer, String token, String replacement) {
		int index = buffer.indexOf(token);
		while (index >= 0) {
			buffer.replace(index, index + token.length(), replacement);
			index = buffer.indexOf(token, index + replacement.length());
		}
	}

	/** Cuts text to maxLength characters, marking the cut with "...". */
	public static String truncate(String text, int maxLength) {
		return text.length() <= maxLength ? text : text.substring(0, maxLength) + "...";
	}

	// Format: the UTF-8 text, gzipped, then Base64 without line breaks (QR share payload).
	public static String compress(String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream zip = new GZIPOutputStream(bytes);
		zip.write(text.getBytes("UTF-8"));
		zip.close();
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	/** Reverses compress, for the text a scanned QR code holds. */
	public static String decompress(String compressed) throws IOException {
		byte[] data = StreamUtils.readStream(new GZIPInputStream(
				new ByteArrayInputStream(Base64.decode(compressed, Base64.NO_WRAP))));
		return new String(data, "UTF-8");
	}
}
