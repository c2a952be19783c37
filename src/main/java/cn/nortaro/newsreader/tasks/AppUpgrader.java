/*
 * Prepares local storage and seed data for the app. upgrade runs the steps in a fixed order: it
 * creates the folder tree, copies bundled assets into it, unpacks the word dictionary, imports web
 * page digesters, and then links feeds to those digesters. The upgrade-done setting is set only
 * when every step finishes without throwing. Any exception stops the remaining steps and is logged
 * and shown as a toast. The dictionary step and both import steps check existing state first: a
 * present index file or existing link rows mean that step does not add data again.
 */
package cn.nortaro.newsreader.tasks;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.SQLException;

import cn.nortaro.mentity.util.DaoActionResult;
import cn.nortaro.newsreader.AppConfig;
import cn.nortaro.newsreader.dd.dao.impl.FeedAndDigestersDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.FeedDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.WebPageDigesterDaoImpl;
import cn.nortaro.newsreader.dd.model.Feed;
import cn.nortaro.newsreader.dd.model.FeedAndDigesters;
import cn.nortaro.newsreader.util.AppUtils;
import cn.nortaro.newsreader.util.StringUtils;
import cn.nortaro.newsreader.util.ZipExtractor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUpgrader {

	/**
	 * Creates each configured folder with mkdirs, which also creates missing parents. Folders that
	 * already exist are left alone, and the result of mkdirs is not checked.
	 */
	private static void ensureDirectories() {
		// ensure directory structure
		File folder = new File(AppConfig.ROOT_DIR_SLASH);
		if (!folder.exists()) {
			folder.mkdirs();
		}

		folder = new File(AppConfig.FONTS_DIR);
		if (!folder.exists()) {
			folder.mkdirs();
		}

		folder = new File(AppConfig.DATA_DIR);
		if (!folder.exists()) {
			folder.mkdirs();
		}

		folder = new File(AppConfig.LOGS_DIR);
		if (!folder.exists()) {
			folder.mkdirs();
		}

		folder = new File(AppConfig.TEMP_DIR);
		if (!folder.exists()) {
			folder.mkdirs();
		}

		folder = new File(AppConfig.IMAGES_DIR);
		if (!folder.exists()) {
			folder.mkdirs();
		}

		folder = new File(AppConfig.getDownloadDirWithSlash());
		if (!folder.exists()) {
			folder.mkdirs();
		}

		// ensure media folders
		folder = new File(AppConfig.getMediaRoot());
		if (!folder.exists()) {
			folder.mkdirs();
		}
		
		folder = new File(AppConfig.TEMPLATE_DIR);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		
		folder = new File(AppConfig.USER_TEMPLATE_DIR);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		
		folder = new File(AppConfig.BACKUP_DIR);
		if (!folder.exists()) {
			folder.mkdirs();
		}
	}

	/**
	 * The folders are created first because copyAssets writes into the root, template and fonts
	 * folders. Web digesters are imported before feed digesters because the link rows store web
	 * page digester ids taken from the JSON.
	 */
	public static void upgrade(Context context) {
		try {
			ensureDirectories();

			copyAssets(context, "");
			copyAssets(context, "fonts");
			
			extractDictionary(context);
			
			importWebDigesters(context);

			importFeedDigesters(context);

			AppConfig.getSettings().setUpgradeTaskDone(true);
		} catch (Exception e) {
			AppUtils.logError("AppUpgradeTask", e);
			e.printStackTrace();
			AppUtils.showToastText(context, AppUtils.errorMessage(e));
		}
	}

	/**
	 * 将assets下的文件拷贝到根、模板、字体目录
	 * @param context
	 * @param sourceDir
	 */
	private static void copyAssets(Context context, String sourceDir) {
		 // Sends each asset to a folder chosen by its name suffix: json to the root folder, html
		 // or css to the template folder, ttf to the fonts folder. For example, "a.ttf" listed
		 // under "fonts" is opened as "fonts/a.ttf" and written to FONTS_DIR + "a.ttf". Any
		 // existing target file is truncated and overwritten.
		 AssetManager assetManager = context.getAssets();  
	        String[] files = null;  
	        try {  
	            files = assetManager.list(sourceDir);  
	        } catch (IOException e) {  
	        	AppUtils.logError("Get AM list", e);
	        }  
	        // Each file has its own try block, so one failed copy is logged and the loop moves on
	        // to the next asset.
	        for(String filename : files) { 
	            try {  
	            	String targetPath = "";
	            	// A name that matches none of the suffixes leaves targetPath empty and is
	            	// skipped. The suffix tests have no leading dot.
	            	if (filename.endsWith("json")) {
	            		targetPath = AppConfig.ROOT_DIR_SLASH + filename;
	            	}
	            	if (filename.endsWith("html") || filename.endsWith("css")) {
	            		targetPath = AppConfig.TEMPLATE_DIR + filename;
	            	}
	            	if (filename.endsWith("ttf")) {
	            		targetPath = AppConfig.FONTS_DIR + filename;
	            	}

	            	if (targetPath.length() > 0) {
	            		InputStream in = null;
	            		if (sourceDir.length() > 0) {
	            			in = assetManager.open(sourceDir + "/" + filename);
	            		} else {
	            			in = assetManager.open(filename);
	            		}
	            		OutputStream out = new FileOutputStream(targetPath);  
	            		copyStream(in, out);  
	            		in.close();  
	            		out.flush();  
	            		out.close();  
	            	}
	            } catch (Exception e) {  
	            	AppUtils.logError("Copy AM file to SD Card", e);
	            }  
	        }  
	}
	 
	 /**
	  * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here; callers
	  * close both.
	  */
	 private static void copyStream(InputStream in, OutputStream out) throws IOException {  
	        byte[] buffer = new byte[1024];  
	        int read;  
	        while((read = in.read(buffer)) != -1){  
	          out.write(buffer, 0, read);  
	        }  
	    }  

	/**
	 * 导入Feed摘要方法
	 * @param context
	 */
	private static void importFeedDigesters(Context context)
			throws JSONException {
		// Reads the asset feeds.json, an array of categories, each holding a "feeds" array. For
		// every feed entry that has "digesters", it finds the stored feeds with the same Url and
		// inserts one FeedAndDigesters row per digester, holding the feed id, the digester id and
		// the sequence. For example, an entry with two digesters that matches one stored feed
		// yields two rows.
		FeedDaoImpl feedDao = new FeedDaoImpl(context);
		FeedAndDigestersDaoImpl faDao = new FeedAndDigestersDaoImpl(context);

		// Runs only when no link rows exist yet and at least one feed is stored, so a repeated
		// upgrade does not duplicate links.
		if (faDao.hasData() || !feedDao.hasData())
			return;

		// An empty asset means there is nothing to import.
		StringBuffer sb = AppUtils.readAssetFile(context, "feeds.json");
		if (sb.length() == 0) {
			return;
		}
		JSONArray array = new JSONArray(sb.toString());

		Feed feed = null;
		int feedId = 0;
		for (int i = 0, n = array.length(); i < n; i++) {
			JSONObject category = array.getJSONObject(i);
			JSONArray feeds = category.getJSONArray("feeds");
			for (int j = 0, m = feeds.length(); j < m; j++) {
				JSONObject jo = feeds.getJSONObject(j);
				if (!jo.has("digesters")) {
					continue;
				}

				// A url that matches no stored feed returns an empty list, and nothing is inserted
				// for that entry. Several matching feeds each receive their own copy of the rows.
				List<Feed> list = feedDao.find(null, "Url= ?",
						new String[] { jo.getString("url") }, null, null, null,
						null);

				for (int w = 0; w < list.size(); w++) {
					feed = list.get(w);
					// The JSON template is applied only when the feed's template is blank, so a
					// value already set is kept.
					if (jo.has("template")
							&& StringUtils.isBlank(feed.getTemplateFile())) {
						feed.setTemplateFile(jo.getString("template"));
						feedDao.update(feed);
					}

					feedId = feed.getId();

					JSONArray digesters = jo.getJSONArray("digesters");

					List<FeedAndDigesters> digesterList = new ArrayList<FeedAndDigesters>();
					for (int v = 0, h = digesters.length(); v < h; v++) {
						JSONObject digester = digesters.getJSONObject(v);
						FeedAndDigesters rec = new FeedAndDigesters();
						rec.setFeedId(feedId);
						rec.setWebPageDigesterId(digester.getInt("id"));
						rec.setSequence(digester.getInt("sequence"));
						digesterList.add(rec);
					}

					faDao.insertBatch(digesterList);
				}
			}
		}
	}

	/**
	 * 添加网页内容过滤器
	 */
	private static void importWebDigesters(Context context)
			throws IllegalAccessException, InstantiationException,
			JSONException {

		// Converts the asset's JSON array into digester records and writes them in one batch call.
		// A failed result becomes an SQLException that aborts upgrade.
		StringBuffer sb = AppUtils.readAssetFile(context, "web_digesters.json");
		if (sb.length() > 0) {
			WebPageDigesterDaoImpl dao = new WebPageDigesterDaoImpl(context);
			DaoActionResult result = dao.insertOrUpdateBatch(
					dao.fromJsonArray(new JSONArray(sb.toString())), true);

			// upgrade's catch shows the error as a toast and leaves the flag unset.
			if (!result.isSuccess()) {
				throw new SQLException(result.getErrorMessage());
			}
		}
	}

	/**
	 * 拷贝分词词库数据到数据目录，并解压
	 * @param context
	 */
	private static void extractDictionary(Context context) throws IOException {
		// The presence of Words.idx marks the dictionary as already extracted. When it is missing,
		// dicts/words.zip is copied into DICTS_DIR and unpacked there. Any IOException is logged
		// and rethrown, so upgrade stops and the done flag stays unset.
		File dictFolder = new File(AppConfig.DICTS_DIR);
		if (!dictFolder.exists()) {
			dictFolder.mkdirs();
		}
		File dictData = new File(AppConfig.DICTS_DIR + "Words.idx");
		boolean copyData = !dictData.exists();
		if (copyData) {
			AssetManager assetManager = context.getAssets();  
	        String[] files = null;  
	        try {  
	            files = assetManager.list("dicts");  
	  
	            InputStream in = assetManager.open("dicts/words.zip");
	            String fileName = AppConfig.DICTS_DIR + "words.zip";
	            OutputStream out = new FileOutputStream(fileName);  
	            copyStream(in, out);  
	            in.close();  
	            out.flush();  
	            out.close();  
	            
	            ZipExtractor extractor = new ZipExtractor(fileName, AppConfig.DICTS_DIR);
	            extractor.extract();
	        } catch (IOException e) {  
	        	AppUtils.logError("Get AM list", e);
	        	throw e;
	        }  
		}
	}
}
