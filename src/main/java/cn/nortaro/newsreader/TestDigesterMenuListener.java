/*
 * Menu item handler that runs the detail screen's digester test; returning false leaves the click
 * unconsumed for further handling.
 */
package cn.nortaro.newsreader;

import com.actionbarsherlock.view.MenuItem;

class TestDigesterMenuListener implements MenuItem.OnMenuItemClickListener {
    final WebPageDigesterDetailActivity activity;

    TestDigesterMenuListener(WebPageDigesterDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        this.activity.runDigesterTest();
        return false;
    }
}
