/*
 * Updates a web feed's icon once its drawable is loaded, finding the image view through the URL
 * tag that WebFeedAdapter gives it.
 */
package cn.nortaro.newsreader.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cn.nortaro.newsreader.R;
import cn.nortaro.newsreader.loader.DrawableCallback;

/**
 * Refresh an image view if its corresponding drawable is loaded.
 */
class WebFeedImageCallback implements DrawableCallback {
    final WebFeedAdapter adapter;
    
    WebFeedImageCallback(WebFeedAdapter webFeedAdapter) {
        this.adapter = webFeedAdapter;
    }
    
    @Override
    public void onDrawableLoaded(Drawable drawable, String url) {
        // If the row was recycled for another feed, its tag no longer matches, so the lookup
        // returns null and nothing changes.
        ImageView imageView = (ImageView) adapter.listView.findViewWithTag(url);
        if (imageView != null) {
            if (drawable != null) {
                imageView.setImageDrawable(drawable);
            } else {
                // set default image
                imageView.setImageResource(R.drawable.icon_rss);
            }
        }
    }
}
