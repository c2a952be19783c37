/*
 * WebView client that, after each page finishes, reads WebJsInterface.js from stored files and
 * passes its text to loadUrl so the script runs on that page. It also keeps link navigation inside
 * the same WebView.
 */
package cn.nortaro.newsreader;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.nortaro.newsreader.util.AppUtils;

/**
 * WebView客户端类，主要用来在网页加载完成后注入JavaScript代码
 */

public class JsInjectingWebViewClient extends WebViewClient {
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		try {
			// A read error is caught and shown as a toast, so a failed injection leaves the loaded
			// page in place.
			StringBuffer jsBuffer = AppUtils.readStoredFile(view.getContext(), "WebJsInterface.js");
			view.loadUrl(jsBuffer.toString()); // 在页面加载结束后注入js代码
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.showToastText(view.getContext(), AppUtils.errorMessage(e));
		}
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}
	

	/**
	 * Loads every link in this same view and returns true, so the request is not handed to an
	 * external browser.
	 */
	@Override 
	 public boolean shouldOverrideUrlLoading(WebView view, String url) { 
	     // 调用方法加载页面 
	     view.loadUrl(url); 
	 //返回TRUE，说明程序处理了该WEBVIEW的加载请求，如果是false的话，WEBVIEW就不会知道程序处理了，还是想自己浏览器发出请求。
	     return true; 
	 } 
	 
}
