/*
 * Opens the database through SQLiteOpenHelper and, on first creation, builds a table for each
 * given entity class. On a version change it drops those tables and recreates them, so any stored
 * rows are lost.
 */
package cn.nortaro.mentity.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * mDB Helper
 * 
 */
public class mDBHelper extends SQLiteOpenHelper {
	/**
	 * This same array drives both creation and dropping, so only tables for classes listed here
	 * are handled.
	 */
	private Class<?>[] modelClasses;

	/**
	 * 构造
	 * 
	 * @param context
	 * @param name
	 * @param factory
	 * @param version
	 * @param modelClasses
	 */
	public mDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, Class<?>[] modelClasses) {
		super(context, name, factory, version);
		this.modelClasses = modelClasses;
	}



	/**
	 * 系统调用，第一次创建数据库时，创建所有表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		TableHelper.createTablesByClasses(db, modelClasses);
	}

	/**
	 * 如果修改了数据库表结构 升级数据库时只需要把int类型版本号加1，就会删除所有表，并按照新的表结构创建新表
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		TableHelper.dropTablesByClasses(db, modelClasses);
		// The tables are recreated only after all of them have been dropped, because the table
		// names are reused.
		onCreate(db);
	}

}
