/*
 * Binds the generic base DAO to DownloadQueueThread rows, and each instance builds its own
 * NewsDatabaseHelper from the given Context.
 */
package cn.nortaro.newsreader.dd.dao.impl;

import android.content.Context;

import cn.nortaro.mentity.dao.impl.BaseDaoImpl;
import cn.nortaro.newsreader.dd.database.NewsDatabaseHelper;
import cn.nortaro.newsreader.dd.model.DownloadQueueThread;

public class DownloadQueueThreadDaoImpl extends BaseDaoImpl<DownloadQueueThread>{

    public DownloadQueueThreadDaoImpl(Context context) {
        super(new NewsDatabaseHelper(context));
    }

}
