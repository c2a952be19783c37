package cn.nortaro.newsreader;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Client of the article WebView: a link tapped in an article opens in the built-in browser.
 */
public class LinkWebViewClient extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Intent intent = new Intent(view.getContext(), WebBrowseActivity.class);
		intent.putExtra("webUrl", url);
		view.getContext().startActivity(intent);
		// Returning true stops the WebView from loading the URL itself.
		return true;
	}
}
