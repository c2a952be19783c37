/*
 * Menu item handler that opens the detail screen's test page view; returning false leaves the
 * click unconsumed.
 */
package cn.nortaro.newsreader;

import com.actionbarsherlock.view.MenuItem;

class ViewTestPageMenuListener implements MenuItem.OnMenuItemClickListener {
    final WebPageDigesterDetailActivity activity;

    ViewTestPageMenuListener(WebPageDigesterDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        activity.viewTestPage();
        return false;
    }
}
