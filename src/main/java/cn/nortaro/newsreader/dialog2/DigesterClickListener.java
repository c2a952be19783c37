/*
 * Opens the digester selection screen for the feed being edited, passing its id under the extra
 * "FeedId".
 */
package cn.nortaro.newsreader.dialog2;

import android.content.Intent;
import android.view.View;

import cn.nortaro.newsreader.WebPageDigesterListSelectorActivity;

class DigesterClickListener implements View.OnClickListener {
    final FeedPropertyDialog dialog;

    DigesterClickListener(FeedPropertyDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(v.getContext(),
                WebPageDigesterListSelectorActivity.class);
        // dialog.feed is non-null here, because FeedPropertyDialog attaches this listener only for
        // a feed whose id is not -1.
        intent.putExtra("FeedId", dialog.feed.getId());
        v.getContext().startActivity(intent);
    }

}
