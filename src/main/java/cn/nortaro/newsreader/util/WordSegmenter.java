package cn.nortaro.newsreader.util;

import android.content.Context;

import cn.nortaro.newsreader.AppConfig;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Chinese word segmentation by forward maximum matching against the dictionary
 * AppConfig.DICTS_DIR + "Words.idx" (UTF-8, one word a line).
 */
public class WordSegmenter {
	private static Set<String> words;
	private static int maxWordLength = 1;

	/**
	 * Loads the dictionary; called once when the app starts, which also stores the application
	 * context for AppUtils.
	 */
	public static void initDictionary(Context context) throws IOException {
		AppUtils.appContext = context.getApplicationContext();
		Set<String> loaded = new HashSet<String>();
		int longest = 1;
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(AppConfig.DICTS_DIR + "Words.idx"), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0) {
					loaded.add(line);
					longest = Math.max(longest, line.length());
				}
			}
		} finally {
			reader.close();
		}
		maxWordLength = longest;
		words = loaded;
	}

	/**
	 * Splits text into the longest dictionary words from left to right; characters that start no
	 * word stand alone. Without a dictionary every character stands alone.
	 */
	public List<String> segmentForward(String text) {
		List<String> result = new ArrayList<String>();
		int start = 0;
		while (start < text.length()) {
			int end = Math.min(text.length(), start + maxWordLength);
			while (end > start + 1 && (words == null || !words.contains(text.substring(start, end)))) {
				end--;
			}
			result.add(text.substring(start, end));
			start = end;
		}
		return result;
	}
}
