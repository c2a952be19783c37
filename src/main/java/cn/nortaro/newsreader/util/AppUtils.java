package cn.nortaro.newsreader.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import cn.nortaro.mentity.dao.impl.BaseDaoImpl;
import cn.nortaro.newsreader.AppConfig;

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
 * Static helpers shared by the whole app: logging, toasts, files and assets, network and
 * installed packages.
 */
public class AppUtils {
	private static final String TAG = "NewsReader";

	/** The application context, stored when the app starts (WordSegmenter.initDictionary). */
	static Context appContext;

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

	public static void logStackTrace(StackTraceElement[] frames) {
		for (StackTraceElement frame : frames) {
			Log.e(TAG, "\tat " + frame);
		}
	}

	public static String errorMessage(Exception e) {
		return BaseDaoImpl.getErrorMessage(e);
	}

	public static void showToast(Context context, int resId) {
		showToastText(context, context.getString(resId));
	}

	/**
	 * Posts the toast to the main looper, so any thread may call it.
	 */
	public static void showToastText(final Context context, final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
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
	 * Reads a file of AppConfig.TEMPLATE_DIR, or the asset of that name when it was not copied there.
	 */
	public static StringBuffer readStoredFile(Context context, String name) throws IOException {
		File file = new File(AppConfig.TEMPLATE_DIR + name);
		return new StringBuffer(readStream(file.exists() ? new FileInputStream(file) : context.getAssets().open(name)));
	}

	/**
	 * Reads a file stored under AppConfig.ROOT_DIR_SLASH, such as "user_template/x.html".
	 */
	public static StringBuffer readCachedFile(Context context, String relPath) throws IOException {
		return readText(AppConfig.ROOT_DIR_SLASH + relPath);
	}

	public static StringBuffer readText(String path) throws IOException {
		return new StringBuffer(readStream(new FileInputStream(path)));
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

	/** Returns false, after logging the error, when the file can't be written. */
	public static boolean writeTextFile(String path, String text) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			out.write(text.getBytes("UTF-8"));
			out.close();
			return true;
		} catch (IOException e) {
			logError("writeTextFile " + path, e);
			return false;
		}
	}

	private static String readStream(InputStream in) throws IOException {
		return new String(StreamUtils.readStream(in), "UTF-8");
	}

	/**
	 * Deletes what in dir was last modified more than days days ago, subfolders included; 0 empties
	 * dir. dir itself is kept.
	 */
	public static void cleanOldFiles(File dir, int days) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		long cutoff = System.currentTimeMillis() - days * 86400000L;
		for (File child : children) {
			// Read before the folder is cleaned, which touches its time; a folder goes only once empty.
			boolean old = days == 0 || child.lastModified() < cutoff;
			if (child.isDirectory()) {
				cleanOldFiles(child, days);
			}
			if (old) {
				child.delete();
			}
		}
	}

	public static void copyRecursive(File src, File dst) throws IOException {
		if (src.isDirectory()) {
			dst.mkdirs();
			for (String name : src.list()) {
				copyRecursive(new File(src, name), new File(dst, name));
			}
		} else {
			byte[] data = StreamUtils.readStream(new FileInputStream(src));
			OutputStream out = new FileOutputStream(dst);
			out.write(data);
			out.close();
		}
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Installs a 10 MB response cache in AppConfig.TEMP_DIR for URL connections, once.
	 */
	public static void configureHttpCache() throws IOException {
		if (HttpResponseCache.getInstalled() == null) {
			HttpResponseCache.install(new File(AppConfig.TEMP_DIR, "http"), 10 * 1024 * 1024);
		}
	}

	public static boolean isAppInstalled(String packageName) {
		try {
			appContext.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void openMarket(Context context, String packageName) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}
}
