/*
 * Downloads one image off the calling thread, stores it in the loader's cache under its url
 * wrapped in a SoftReference, and posts it to the handler as message.obj. When the download yields
 * null, nothing is cached or posted, so the callback never fires.
 */
package cn.nortaro.newsreader.loader;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

class ImageDownloadThread extends Thread {
	final ImageLoader loader;
	private final String url;
	private final Handler handler;

    ImageDownloadThread(ImageLoader imageLoader, String url, Handler handler) {
		this.loader = imageLoader;
		this.url = url;
		this.handler = handler;
	}

	@Override
	public void run() {
		Drawable d = ImageLoader.downloadDrawable(url);
		if (d != null) {
			loader.cache.put(url, new SoftReference<Drawable>(d));
			Message message = handler.obtainMessage(0, d);
			handler.sendMessage(message);
		}
	}
}
