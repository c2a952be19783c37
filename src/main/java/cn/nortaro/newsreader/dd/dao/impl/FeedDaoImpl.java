/*
 * Adds a feed-specific save operation to the generic Feed DAO. addOrUpdate resolves a category by
 * name and creates it when absent, then either inserts a new Feed or rewrites an existing one, and
 * for a new feed it also creates the feed's media directory. The result is the feed id, or -1 on
 * failure.
 */
package cn.nortaro.newsreader.dd.dao.impl;

import android.content.Context;

import cn.nortaro.mentity.dao.impl.BaseDaoImpl;
import cn.nortaro.newsreader.AppConfig;
import cn.nortaro.newsreader.dd.database.NewsDatabaseHelper;
import cn.nortaro.newsreader.dd.model.Feed;
import cn.nortaro.newsreader.dd.model.FeedCategory;
import cn.nortaro.newsreader.util.AppUtils;

import java.io.File;

public class FeedDaoImpl extends BaseDaoImpl<Feed>{

    public FeedDaoImpl(Context context) {
        super(new NewsDatabaseHelper(context));
    }

    /**
     * A feedId of -1 selects an insert, and any other value updates that row; the result is the
     * inserted or given id, or -1 when the update reports failure or anything throws. Example:
     * feedId -1 with an unknown category Tech inserts the category, then inserts the feed, creates
     * the media directory for the new id (say 12) and returns 12.
     */
    public int addOrUpdate(Context context, int feedId, String categoryName, String feedName, String url, int downloadLimit, int articleLifeTime, int listMode, String templateFile){
        int returnFeedId = -1;
        try {
            FeedDaoImpl dao = new FeedDaoImpl(context);            
            FeedCategoryDaoImpl cateDao =  new FeedCategoryDaoImpl(context);
            int categoryId = -1;
            
            // The category is written before the feed is saved, and it stays in the table if a
            // later step fails.
            FeedCategory cate = cateDao.getByName(categoryName);
            if(cate == null){
                categoryId = (int) cateDao.insert(new FeedCategory(categoryName));
            }else{
                categoryId = cate.getId();                
            }

            Feed item = new Feed();
            // For an update the stored row is loaded first, so fields not set below, such as
            // IsActive and IsIconDownloaded, keep their stored values.
            if(feedId != -1){
                returnFeedId = feedId;
                item = dao.get(feedId);
            }
            item.setCategoryId(categoryId);
            item.setUrl(url);
            // A null or empty name is stored as null.
            if(feedName != null && feedName.length() > 0){
                item.setName(feedName);
            }else
            {
                feedName = null;
                item.setName(feedName);
            }
            // LastUpdate is reset to 0 on both insert and update.
            item.setLastUpdate(0l);
            item.setDownloadLimit(downloadLimit);
            item.setArticleLifeTime(articleLifeTime);
            item.setListMode(listMode);
            item.setTemplateFile(templateFile);
            
            if(feedId == -1){
                item.setIsIconDownloaded(false);
                item.setIsActive(true);
                // The insert result is narrowed to int, and that value serves both as the returned
                // id and as the key for the media directory.
                returnFeedId = (int) dao.insert(item);

                File path = new File(AppConfig.getMediaDirFor(returnFeedId));
                if (!path.exists())
                {
                    path.mkdirs();
                }     
            }else if(!dao.update(item).isSuccess()){
                returnFeedId = -1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AppUtils.logError("AddOrUpdateFeed", ex);
            returnFeedId = -1;
        }
        return returnFeedId;
        
    }

}
