/*
 * Binds the generic base DAO to DownloadQueue rows, and each instance builds its own
 * NewsDatabaseHelper from the given Context.
 */
package cn.nortaro.newsreader.dd.dao.impl;

import android.content.Context;

import cn.nortaro.mentity.dao.impl.BaseDaoImpl;
import cn.nortaro.newsreader.dd.database.NewsDatabaseHelper;
import cn.nortaro.newsreader.dd.model.DownloadQueue;

public class DownloadQueueDaoImpl extends BaseDaoImpl<DownloadQueue>{

    public DownloadQueueDaoImpl(Context context) {
        super(new NewsDatabaseHelper(context));
    }

}
