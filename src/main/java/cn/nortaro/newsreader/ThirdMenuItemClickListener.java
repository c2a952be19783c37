package cn.nortaro.newsreader;

import com.actionbarsherlock.view.MenuItem;

class ThirdMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    final WebPageDigesterDetailActivity activity;

    ThirdMenuItemClickListener(WebPageDigesterDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning false leaves the menu item unconsumed, so other click handling still runs.
        activity.thirdMenuAction();
        return false;
    }
}
