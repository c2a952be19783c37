/*
 * Handler for the digester detail screen that maps message codes to UI work: what 0 shows obj's
 * text as a toast, and what 1 renders obj, a StringBuffer, as UTF-8 HTML in the web view.
 */
package cn.nortaro.newsreader;

import android.os.Handler;
import android.os.Message;

import cn.nortaro.newsreader.util.AppUtils;

class DetailContentHandler extends Handler {
    final WebPageDigesterDetailActivity activity;

    DetailContentHandler(WebPageDigesterDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other what value is ignored.
        switch (msg.what) {
            case 0:
                AppUtils.showToastText(this.activity, msg.obj.toString());
                break;
            case 1:
                // With a null base URL the page loads as about:blank, so relative links in the
                // HTML do not resolve.
                this.activity.webView.loadDataWithBaseURL(null, ((StringBuffer) msg.obj).toString(), "text/html", "utf-8", null);
                break;
        }
    }
}
