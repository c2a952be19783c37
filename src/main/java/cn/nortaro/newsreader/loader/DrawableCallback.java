/*
 * Receives an image once it is loaded, along with the url it came from.
 */
package cn.nortaro.newsreader.loader;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
	public void onDrawableLoaded(Drawable drawable, String url);
}
