/*
 * Loads small images by url, keeping them in a memory cache of soft references. loadDrawable
 * returns a cached image at once; otherwise it starts an ImageDownloadThread and returns null. The
 * image later reaches the callback through a CallbackHandler on the thread that called
 * loadDrawable.
 */
package cn.nortaro.newsreader.loader;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

import cn.nortaro.newsreader.util.ImageUtils;

public class ImageLoader {
    /**
     * Concurrent because download threads write it while the UI thread reads it.
     */
    ConcurrentHashMap<String, SoftReference<Drawable>> cache = new ConcurrentHashMap<String, SoftReference<Drawable>>();

    /**
     * Returns null when the url cannot be opened; a stream that does open is decoded and then
     * scaled to 90 by 90 through ImageUtils.
     */
    public static Drawable downloadDrawable(String url) {
        Drawable d = null;
        InputStream content = null;
        try {
            content = new URL(url).openStream();
        } catch (IOException e1) {
            // Exception reading url
        }
        if (null != content) {
            d = Drawable.createFromStream(content, "src");
            d = ImageUtils.resize(d, 90, 90);
            try {
                content.close();
            } catch (IOException e) {
                // the drawable is already read
            }
        }
        return d;
    }

    public Drawable loadDrawable(final String urlString, final DrawableCallback callback) {
        if (cache.containsKey(urlString)) {
            // The garbage collector may have cleared the soft reference; in that case the image is
            // downloaded again.
            Drawable d = cache.get(urlString).get();
            if (d != null) {
                return d;
            }
        }
        // Created here so that its messages run on the thread calling loadDrawable, which
        // therefore needs a Looper. Two calls for the same uncached url start two downloads,
        // because nothing tracks pending ones.
        final Handler handler = new CallbackHandler(this, callback, urlString);

        (new ImageDownloadThread(this, urlString, handler)).start();
        return null;
    }
}
