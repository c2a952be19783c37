/*
 * Shows a fullscreen about screen with the action bar hidden. It renders the license.txt asset as
 * HTML in a WebView and puts the package's version name into a text view.
 */
package cn.nortaro.newsreader;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import cn.nortaro.newsreader.util.AppUtils;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class AboutActivity extends SherlockFragmentActivity {

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_about);
		getSupportActionBar().hide();
		TextView version = (TextView) findViewById(R.id.version);
		WebView webView = (WebView) findViewById(R.id.webView);
		StringBuffer licenseInfo = AppUtils.readAssetFile(this, "license.txt");
		// The asset text is passed as HTML in UTF-8, so license.txt is expected to contain markup
		// rather than plain text.
		webView.loadData(licenseInfo.toString(), "text/html", "utf-8");
		PackageManager pm = this.getPackageManager();
		String versionName = "";
		try {
			// The version name is looked up for this app's own package. On NameNotFoundException
			// the text view keeps whatever the layout gave it.
			versionName = pm.getPackageInfo(this.getPackageName(), 0).versionName;
			version.setText(versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}

	}

}
