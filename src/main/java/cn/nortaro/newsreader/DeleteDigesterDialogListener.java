/*
 * Confirm handler that deletes one digester and its feed links from the database, reloads the
 * shared digester list, and schedules a list refresh.
 */
package cn.nortaro.newsreader;

import android.content.DialogInterface;
import android.os.Handler;

class DeleteDigesterDialogListener implements DialogInterface.OnClickListener {
    private final int digesterId;
    final WebPageDigesterListActivity activity;

    DeleteDigesterDialogListener(WebPageDigesterListActivity activity, int digesterId) {
        this.activity = activity;
        this.digesterId = digesterId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Link rows are removed first, so no FeedAndDigesters row is left holding a removed
        // digester id.
        activity.digesterDao.execSql("DELETE FROM FeedAndDigesters WHERE WebPageDigesterId=?", new Object[]{String.valueOf(digesterId)});
        activity.digesterDao.execSql("DELETE FROM WebPageDigester WHERE Id=?", new Object[]{String.valueOf(digesterId)});
        // The static list is replaced before the refresh runs, so the adapter's count and rows no
        // longer include the deleted entry.
        WebPageDigesterListActivity.digesters = activity.digesterDao.find();
        // Runs refreshRunnable on this thread's looper after 500 ms.
        new Handler().postDelayed(activity.refreshRunnable, 500);
    }
}
