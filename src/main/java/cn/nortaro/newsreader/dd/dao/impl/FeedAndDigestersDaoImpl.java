/*
 * Binds the generic base DAO to FeedAndDigesters rows over a fresh NewsDatabaseHelper, and adds a
 * lookup of the rows that belong to one feed.
 */
package cn.nortaro.newsreader.dd.dao.impl;

import android.content.Context;

import cn.nortaro.mentity.dao.impl.BaseDaoImpl;
import cn.nortaro.newsreader.dd.database.NewsDatabaseHelper;
import cn.nortaro.newsreader.dd.model.FeedAndDigesters;

import java.util.List;

public class FeedAndDigestersDaoImpl extends BaseDaoImpl<FeedAndDigesters>{

    public FeedAndDigestersDaoImpl(Context context) {
        super(new NewsDatabaseHelper(context));
    }
    
    /**
     * Filters on FeedId=? with the id bound as its decimal string and passes Sequence as the
     * ordering column, so the rows come back in Sequence order; an unknown id yields the list the
     * base find returns for no matches.
     */
    public List<FeedAndDigesters> listByFeedId(int feedId){
        return find(null, "FeedId=?", new String[]{String.valueOf(feedId)},null,null, "Sequence", null);
    }
}
