/*
 * Declares the persistence contract for FeedCategory records by extending the generic BaseDao.
 */
package cn.nortaro.newsreader.dd.dao;

import cn.nortaro.mentity.dao.BaseDao;
import cn.nortaro.newsreader.dd.model.FeedCategory;

public interface FeedCategoryDao extends BaseDao<FeedCategory>{
    
}
