/*
 * Declares the operations a DAO for one entity type offers: delete by one or several ids, fetch by
 * id, by query clauses or by raw SQL, insert returning a long, update returning a DaoActionResult,
 * an existence check and SQL execution.
 */
package cn.nortaro.mentity.dao;

import android.database.sqlite.SQLiteOpenHelper;

import cn.nortaro.mentity.util.DaoActionResult;

import java.util.List;
import java.util.Map;

/**
 * Generic data access for one entity type.
 */
public interface BaseDao<T> {
	void delete(int id);

	void delete(Integer... ids);

	void execSql(String sql, Object[] parameters);

	List<T> find();

	List<T> find(String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit);

	T get(int id);

	SQLiteOpenHelper getDbHelper();

	long insert(T entity);

	boolean isExist(String where, String[] whereArgs);

	List<Map<String, String>> query2MapList(String sql, String[] args);

	List<T> rawQuery(String sql, String[] args);

	DaoActionResult update(T entity);
}
