/*
 * Builds the long-press context menu for a digester list row, with delete and share entries.
 */
package cn.nortaro.newsreader;

import android.view.ContextMenu;
import android.view.View;

class DigesterContextMenuListener implements View.OnCreateContextMenuListener {
    final WebPageDigesterListActivity activity;

    DigesterContextMenuListener(WebPageDigesterListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("Digester Actions");
        // Item ids 60 and 70 identify the chosen action when the item is handled later; group and
        // order are both 0, so the entries keep the order in which they are added.
        menu.add(0, 60, 0, R.string.contextmenu_delete).setIcon(android.R.drawable.ic_menu_delete);
        menu.add(0, 70, 0, R.string.contextmenu_share).setIcon(R.drawable.ic_menu_qrcode);
    }
}
