/*
 * Handler for the detail screen in which what 0 toasts obj's text and what 1 shows obj, a
 * StringBuffer of HTML, in the web view using a wide viewport and the app's assets as base.
 */
package cn.nortaro.newsreader;

import android.os.Handler;
import android.os.Message;

import cn.nortaro.newsreader.util.AppUtils;

class DetailMessageHandler extends Handler {
    final WebPageDigesterDetailActivity activity;

    DetailMessageHandler(WebPageDigesterDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                AppUtils.showToastText(this.activity, msg.obj.toString());
                break;
            case 1:
                // A wide viewport lets the page's viewport meta tag, or a desktop-width layout,
                // set the width instead of the screen.
                this.activity.webView.getSettings().setUseWideViewPort(true);
                this.activity.webView.loadDataWithBaseURL("file:///android_asset/", ((StringBuffer) msg.obj).toString(), "text/html", "", "");
                break;
        }
    }
}
