package cn.nortaro.newsreader.util;

import android.content.Context;
import android.util.Log;

import cn.nortaro.newsreader.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers shared by the whole app: logging, files and assets.
 */
public class AppUtils {
	private static final String TAG = "NewsReader";

	/**
	 * Logs the error and appends it, with its stack trace, to the day's log file.
	 */
	public static void logError(String where, Throwable t) {
		Log.e(TAG, where, t);
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		File file = new File(String.format(AppConfig.LOG_FILE_PATTERN, day));
		file.getParentFile().mkdirs();
		try {
			PrintWriter out = new PrintWriter(new FileOutputStream(file, true));
			out.println(new Date() + " " + where);
			t.printStackTrace(out);
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "logError", e);
		}
	}

	/**
	 * @return the asset's text, empty when the asset is missing
	 */
	public static StringBuffer readAssetFile(Context context, String assetName) {
		try {
			return new StringBuffer(readStream(context.getAssets().open(assetName)));
		} catch (IOException e) {
			return new StringBuffer();
		}
	}

	/**
	 * @return the file's text, empty when the file can't be read
	 */
	public static String readTextFile(String path, boolean logMissing) {
		try {
			return readStream(new FileInputStream(path));
		} catch (IOException e) {
			if (logMissing)
				logError("readTextFile " + path, e);
			return "";
		}
	}

	public static void writeTextFile(String path, String text) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			logError("writeTextFile " + path, e);
		}
	}

	private static String readStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0)
				out.write(buffer, 0, count);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
