/*
 * Declares the persistence contract for DownloadQueueThread records through the generic BaseDao.
 */
package cn.nortaro.newsreader.dd.dao;

import cn.nortaro.mentity.dao.BaseDao;
import cn.nortaro.newsreader.dd.model.DownloadQueueThread;

public interface DownloadQueueThreadDao extends BaseDao<DownloadQueueThread>{
    
}
