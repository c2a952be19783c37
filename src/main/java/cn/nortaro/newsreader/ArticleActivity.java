/*
 * Shows one article in a layout-declared ArticleFragment. The article is chosen by the "itemId"
 * intent extra, and the window goes fullscreen when the reading-mode setting asks for it. Load
 * errors are logged and shown as a toast, and closing through either finish or the home button
 * plays a slide-out animation.
 */
package cn.nortaro.newsreader;

import android.os.Bundle;
import android.view.WindowManager;

import cn.nortaro.newsreader.fragments.ArticleFragment;
import cn.nortaro.newsreader.util.AppUtils;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public class ArticleActivity extends SherlockFragmentActivity {
	private int articleId;

	@Override
	public void finish() {
		super.finish();
		// The transition override runs after super.finish() so the slide animation replaces the
		// default exit animation.
		this.overridePendingTransition(R.anim.right_slip_in, R.anim.right_slip_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_article);
		try {
			if (AppConfig.getSettings().isFullScreenReadingMode()) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			// -6 is the value used when the launching intent has no "itemId" extra.
			articleId = getIntent().getIntExtra("itemId", -6);
			// This lookup works only because setContentView has already inflated the layout that
			// declares the fragment.
			ArticleFragment articleF = (ArticleFragment) this.getSupportFragmentManager().findFragmentById(R.id.articleFragment);
			articleF.showArticle(articleId);
		} catch (Exception e) {
			AppUtils.logError("Load article", e);
			AppUtils.showToastText(getApplicationContext(), AppUtils.errorMessage(e));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		// The action bar's home/up button closes the article the same way the back button does,
		// animation included.
		case android.R.id.home:
			finish();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

}
