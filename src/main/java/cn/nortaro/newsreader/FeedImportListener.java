/*
 * Imports a feed from a JSON payload when the user confirms a dialog. The object under the "Json"
 * key is parsed into a feed, inserted, then reloaded by its new id and shown in a property dialog;
 * errors are logged and shown as a toast.
 */
package cn.nortaro.newsreader;

import android.content.DialogInterface;

import cn.nortaro.mentity.util.JSONHelper;
import cn.nortaro.newsreader.dialog2.FeedPropertyDialog;
import cn.nortaro.newsreader.dd.dao.impl.FeedDaoImpl;
import cn.nortaro.newsreader.dd.model.Feed;
import cn.nortaro.newsreader.util.AppUtils;

import org.json.JSONObject;

class FeedImportListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    private final JSONObject json;

    FeedImportListener(MainActivity mainActivity, JSONObject json) {
        activity = mainActivity;
        this.json = json;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            Feed feed = JSONHelper.parseObject(json.getJSONObject("Json"), Feed.class);
            FeedDaoImpl dao = new FeedDaoImpl(activity);
            int id = Integer.valueOf(String.valueOf(dao.insert(feed)));
            // Reloads the feed from the store instead of reusing the parsed object, and passes the
            // activity's feedSavedListener so that saving in the dialog reports back to the
            // activity.
            new FeedPropertyDialog(activity, dao.get(id), activity.feedSavedListener).show();
        } catch (Exception e) {
            AppUtils.logError("Import feed from qr code", e);
            e.printStackTrace();
            AppUtils.showToastText(activity, AppUtils.errorMessage(e));
        }
    }
}
