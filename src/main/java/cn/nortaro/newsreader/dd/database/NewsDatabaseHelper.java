/*
 * Opens the application's SQLite database at AppConfig.DATA_DB_PATH through mDBHelper, passing it
 * the model classes in MODEL_CLASSES and a schema version. On upgrade it places the base class
 * upgrade between two SQL scripts read from assets, one run before and one after. A failure in
 * either script is logged and skipped rather than aborting the upgrade. The constructor also makes
 * sure AppConfig.DATA_DIR exists, and the DAO implementations each construct their own instance.
 */
package cn.nortaro.newsreader.dd.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.nortaro.mentity.util.mDBHelper;
import cn.nortaro.newsreader.AppConfig;
import cn.nortaro.newsreader.dd.model.Article;
import cn.nortaro.newsreader.dd.model.DownloadQueue;
import cn.nortaro.newsreader.dd.model.DownloadQueueThread;
import cn.nortaro.newsreader.dd.model.Feed;
import cn.nortaro.newsreader.dd.model.FeedAndDigesters;
import cn.nortaro.newsreader.dd.model.FeedCategory;
import cn.nortaro.newsreader.dd.model.WebPageDigester;
import cn.nortaro.newsreader.util.AppUtils;

import java.io.File;

public class NewsDatabaseHelper extends mDBHelper
{
    private Context context;
    private static NewsDatabaseHelper instance = null;
    public static final String DB_NAME = AppConfig.DATA_DB_PATH;
    /**
     * Passed to the base helper as the schema version; when it is higher than the version stored
     * in an existing database, onUpgrade runs with the old and new numbers.
     */
    public static int DB_VERSION = 79;

    /**
     * These seven model classes are passed unchanged to mDBHelper together with DB_VERSION.
     */
    private static final Class<?>[] MODEL_CLASSES = new Class[] {
            Feed.class,FeedCategory.class,Article.class,
            DownloadQueue.class,DownloadQueueThread.class,WebPageDigester.class,FeedAndDigesters.class,
        };

    public NewsDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION, MODEL_CLASSES);
        // Creates the data directory and any missing parents on every construction when it is
        // absent.
        File dataDir = new File(AppConfig.DATA_DIR);
        if(!dataDir.exists()){
            dataDir.mkdirs();
        }
        // Kept so that onUpgrade can read its asset scripts.
        this.context = context;
    }


    
    // Runs each non-empty ';'-separated statement of the script
    private void executeSqlScript(SQLiteDatabase db,String sql){
        // The split is purely textual, so a ';' inside a string literal or a trigger body would
        // cut that statement in two; empty pieces, such as the one between ';;', are skipped.
        String[] statements = sql.split(";");
        for(int i=0; i < statements.length; i++){
            String cmd = statements[i];
            if(cmd.length() > 0){
                db.execSQL(cmd);
            }
        }
    }
    
    /**
     * Order matters: the before script runs against the old schema, then mDBHelper's own upgrade
     * runs, then the after script runs against the upgraded schema. Each script sits in its own
     * try, so a missing asset or a failing statement is logged and the remaining steps still run.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        try{
            String sql = AppUtils.readAssetFile(this.context, "sql_before_db_upgrade.sql").toString();
            // An empty asset yields no statements and is skipped.
            if(sql.length() > 0)
            {
                executeSqlScript(db,sql);
            }
        }catch(Exception e){
            AppUtils.logError("exec sql before db upgrade", e);
        }
        super.onUpgrade(db, oldVer, newVer);
        try{
            String sql = AppUtils.readAssetFile(this.context, "sql_after_db_upgrade.sql").toString();
            if(sql.length() > 0)
            {
                executeSqlScript(db,sql);
            }
        }catch(Exception e){
            AppUtils.logError("exec sql after db upgrade", e);
        }
    }
}
