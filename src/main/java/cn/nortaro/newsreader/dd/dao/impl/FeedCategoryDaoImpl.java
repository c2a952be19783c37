/*
 * Binds the generic base DAO to FeedCategory rows over a fresh NewsDatabaseHelper, and adds a
 * lookup by category name.
 */
package cn.nortaro.newsreader.dd.dao.impl;

import android.content.Context;

import cn.nortaro.mentity.dao.impl.BaseDaoImpl;
import cn.nortaro.newsreader.dd.database.NewsDatabaseHelper;
import cn.nortaro.newsreader.dd.model.FeedCategory;

import java.util.List;

public class FeedCategoryDaoImpl extends BaseDaoImpl<FeedCategory>{

    public FeedCategoryDaoImpl(Context context) {
        super(new NewsDatabaseHelper(context));
    }
    
    
    /**
     * Returns the first row whose Name equals the argument, or null when no row matches; if
     * several rows share the name, only the first one find returns is used.
     */
    public FeedCategory getByName(String categoryName){
        // String.valueOf turns a null name into the text "null", so a null argument searches for
        // that literal name.
        List<FeedCategory> list = this.find(null, "Name = ?", new String[]{String.valueOf(categoryName)}, null, null, null, null);
        if(list.size() > 0){
            return list.get(0);
        }else
        {
            return null;    
        }
        
    }

}
