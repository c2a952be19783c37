/*
 * Declares the persistence contract for FeedAndDigesters records by extending the generic BaseDao.
 */
package cn.nortaro.newsreader.dd.dao;

import cn.nortaro.mentity.dao.BaseDao;
import cn.nortaro.newsreader.dd.model.FeedAndDigesters;

public interface FeedAndDigestersDao extends BaseDao<FeedAndDigesters>{
    
}
