/*
 * Declares the persistence contract for Article records by extending the generic BaseDao.
 */
package cn.nortaro.newsreader.dd.dao;

import cn.nortaro.mentity.dao.BaseDao;
import cn.nortaro.newsreader.dd.model.Article;

public interface ArticleDao extends BaseDao<Article>{
    
}
