/*
 * Builds the long-press menu for the feed tree and chooses items by whether the pressed row is a
 * feed or a category header. Item ids 30, 40, 60 and 70 are the values
 * FeedListFragment.onContextItemSelected switches on, so both sides must change together.
 */
package cn.nortaro.newsreader.fragments;

import android.view.ContextMenu;
import android.view.View;
import android.widget.ExpandableListView;

import cn.nortaro.newsreader.R;

class FeedContextMenuListener implements View.OnCreateContextMenuListener {
    FeedContextMenuListener(FeedListFragment fragment) {
        this.fragment = fragment;
    }

    public void onCreateContextMenu(ContextMenu menu,
            View view, ContextMenu.ContextMenuInfo menuInfo) {
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
        int type = ExpandableListView
                .getPackedPositionType(info.packedPosition);
        // The group index reads the static categories list, which matches the adapter's groups
        // because both come from the same reloadFeeds run.
        int groupPosition = ExpandableListView
                .getPackedPositionGroup(info.packedPosition);
        // The built-in category offers no actions
        if (FeedListFragment.categories.get(groupPosition).getId() == -10){
        	return ;
        }else{
        	// A child (feed) row gets the feed actions; any other type is treated as a category
        	// header, which offers only delete.
        	if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                @SuppressWarnings("unused")
				int childPosition = ExpandableListView
                        .getPackedPositionChild(info.packedPosition);
                menu.setHeaderTitle("Feed Actions");
                menu.add(0, 30, 0, R.string.digesters);
                menu.add(0, 40, 0, R.string.contextmenu_edit);
                menu.add(0, 60, 0, R.string.contextmenu_delete);
                menu.add(0, 70, 0, R.string.contextmenu_share).setIcon(R.drawable.ic_menu_qrcode);
            } else {
                // Category headers get delete only; FeedListFragment then asks whether to delete
                // every feed in that category.
                menu.add(0, 60, 0, R.string.contextmenu_delete).setIcon(android.R.drawable.ic_menu_delete);
            }
        }        
    }

    final FeedListFragment fragment;
}
