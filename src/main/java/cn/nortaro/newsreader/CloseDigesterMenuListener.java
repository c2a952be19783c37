/*
 * Menu item handler that leaves the digester detail screen through closeWithoutSaving.
 */
package cn.nortaro.newsreader;

import com.actionbarsherlock.view.MenuItem;

class CloseDigesterMenuListener implements MenuItem.OnMenuItemClickListener {
    final WebPageDigesterDetailActivity activity;

    CloseDigesterMenuListener(WebPageDigesterDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        activity.closeWithoutSaving();
        // Returning false leaves the click unconsumed, so other handling for the item may still
        // run.
        return false;
    }
}
