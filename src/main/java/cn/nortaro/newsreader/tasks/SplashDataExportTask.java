/*
 * Writes a JSON file listing up to 20 distinct article media entries, largest first, for the
 * splash screen. The work happens in doInBackground; the pre- and post-execute hooks do nothing.
 * Any failure is only logged.
 */
package cn.nortaro.newsreader.tasks;

import android.content.Context;
import android.os.AsyncTask;

import cn.nortaro.newsreader.AppConfig;
import cn.nortaro.newsreader.dd.dao.impl.ArticleDaoImpl;
import cn.nortaro.newsreader.dd.model.Article;
import cn.nortaro.newsreader.util.AppUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 导出欢迎页面中幻灯片图片路径数据
 * 
 */
public class SplashDataExportTask extends AsyncTask<String, Integer, Boolean> {

	private Context context;
	private ArticleDaoImpl articleDao;

	public SplashDataExportTask(Context context) {
		super();

		this.context = context;
		articleDao = new ArticleDaoImpl(context);
	}

	protected Boolean doWork(String... params) {
		try {
			// Grouping by all three columns returns each distinct combination of url, title and
			// size once. In SQLite, the limit "0,20" means offset 0 and at most 20 rows.
			String[] columns = new String[] { "LocalMediaContentUrl", "Title",
					"MediaContentSize" };
			String groupBy = "LocalMediaContentUrl, Title, MediaContentSize";
			String orderBy = "MediaContentSize DESC";
			String limit = "0,20";
			List<Article> articles = articleDao.find(columns, null, null,
					groupBy, null, orderBy, limit);

			// Each row becomes an object with the same three keys as the selected columns, and the
			// objects are kept in the sorted order.
			JSONArray items = new JSONArray();

			for (Article item : articles) {
				JSONObject obj = new JSONObject();
				obj.put("LocalMediaContentUrl", item.getLocalMediaContentUrl());
				obj.put("Title", item.getTitle());
				obj.put("MediaContentSize", item.getMediaContentSize());

				items.put(obj);
			}

			String fileName = AppConfig.DATA_DIR + "SplashData.json";

			AppUtils.writeTextFile(fileName, items.toString());

		} catch (Exception exp) {
			exp.printStackTrace();
			AppUtils.logError("SplashPictureGenerationTask", exp);
		}

		return Boolean.TRUE;
	}

	protected void onResult(Boolean result) {

	}

	/**
	 * 调用doWork, 后台执行
	 */
	@Override
	protected Boolean doInBackground(String... params) {
		return doWork(params);
	}

	/**
	 * 处理结果，前台执行
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		onResult(result);
	}

	/**
	 * 执行前，前台执行
	 */
	@Override
	protected void onPreExecute() {
	}
}
