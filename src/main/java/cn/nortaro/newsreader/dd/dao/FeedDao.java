/*
 * Declares the persistence contract for Feed records by extending the generic BaseDao.
 */
package cn.nortaro.newsreader.dd.dao;

import cn.nortaro.mentity.dao.BaseDao;
import cn.nortaro.newsreader.dd.model.Feed;

public interface FeedDao extends BaseDao<Feed>{
    
}
