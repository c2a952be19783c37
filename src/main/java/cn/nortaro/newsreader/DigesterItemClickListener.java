/*
 * Opens the detail screen for the tapped digester, passing its id as the RecordId extra and
 * waiting for a result under request code 10.
 */
package cn.nortaro.newsreader;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.nortaro.newsreader.dd.model.WebPageDigester;

class DigesterItemClickListener implements AdapterView.OnItemClickListener {
    final WebPageDigesterListActivity activity;

    DigesterItemClickListener(WebPageDigesterListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes the static digesters list directly; this matches because the list
        // adapter reports that same list's size and items.
        WebPageDigester pageDigester = WebPageDigesterListActivity.digesters.get(position);
        Intent intent = new Intent(view.getContext(), WebPageDigesterDetailActivity.class);
        intent.putExtra("RecordId", pageDigester.getId());
        // Request code 10 lets onActivityResult tell this launch apart from others.
        this.activity.startActivityForResult(intent, 10);
    }
}
