/*
 * Delivers a downloaded image to a DrawableCallback, passing message.obj cast to Drawable together
 * with the url this handler was built with, on the thread whose Looper it was created on.
 */
package cn.nortaro.newsreader.loader;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

class CallbackHandler extends Handler {
	final ImageLoader loader;
	private final DrawableCallback callback;
	private final String url;

    CallbackHandler(ImageLoader imageLoader, DrawableCallback callback, String url) {
	    this.loader = imageLoader;
		this.callback = callback;
		this.url = url;
	}

	@Override
	public void handleMessage(Message message) {
		callback.onDrawableLoaded((Drawable) message.obj, url);
	}
}
