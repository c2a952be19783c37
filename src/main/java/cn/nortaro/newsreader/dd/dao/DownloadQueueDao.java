/*
 * Declares the persistence contract for DownloadQueue records by extending the generic BaseDao.
 */
package cn.nortaro.newsreader.dd.dao;

import cn.nortaro.mentity.dao.BaseDao;
import cn.nortaro.newsreader.dd.model.DownloadQueue;

public interface DownloadQueueDao extends BaseDao<DownloadQueue>{
    
}
