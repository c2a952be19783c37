/*
 * Menu item handler that saves the digester being edited on the detail screen; returning false
 * leaves the click unconsumed.
 */
package cn.nortaro.newsreader;

import com.actionbarsherlock.view.MenuItem;

class SaveDigesterMenuListener implements MenuItem.OnMenuItemClickListener {
    final WebPageDigesterDetailActivity activity;

    SaveDigesterMenuListener(WebPageDigesterDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        this.activity.saveDigester();
        return false;
    }
}
