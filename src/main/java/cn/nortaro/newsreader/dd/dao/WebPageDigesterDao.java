/*
 * Declares the persistence contract for WebPageDigester records by extending the generic BaseDao.
 */
package cn.nortaro.newsreader.dd.dao;

import cn.nortaro.mentity.dao.BaseDao;
import cn.nortaro.newsreader.dd.model.WebPageDigester;

public interface WebPageDigesterDao extends BaseDao<WebPageDigester>{
    
}
