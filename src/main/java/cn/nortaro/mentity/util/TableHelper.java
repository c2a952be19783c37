/*
 * Builds SQLite tables and indexes from annotated entity classes through reflection. createTable
 * reads the table name and an optional JSON index spec from @Table, merges the @Column fields of
 * the class and its direct superclass through joinFields, and runs one CREATE TABLE and then one
 * CREATE INDEX per index entry. getColumnType supplies a SQL type when a column gives none. The
 * batch create and drop methods just loop over a class array, calling the single-class methods in
 * array order.
 */
package cn.nortaro.mentity.util;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.nortaro.mentity.annotation.Column;
import cn.nortaro.mentity.annotation.Id;
import cn.nortaro.mentity.annotation.Table;

import java.lang.reflect.Field;
import java.sql.Blob;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 表助手<br>
 * 此类方法用来生成数据库的表
 * 
 * 
 */
public class TableHelper {
	private static final String TAG = "mEntity";

	/**
	 * 根据实体类<BR>
	 * 创建数据表
	 * 
	 * @param db
	 * @param clazz
	 */
	public static <T> void createTable(SQLiteDatabase db, Class<T> clazz) {
		StringBuilder ddl = new StringBuilder();
		String tableName = "";
		String indexes = "";
		if (clazz.isAnnotationPresent(Table.class)) {
			Table table = clazz.getAnnotation(Table.class);
			tableName = table.name();
			indexes = table.indexes().trim();
		}
		// Column definitions are appended as "name TYPE[(len)] [primary key ...], ", so a trailing
		// ", " has to be trimmed after the loop.
		ddl.append("CREATE TABLE ").append(tableName).append(" (");
		Field[] declaredFieldArray = clazz.getDeclaredFields();
		// Only the immediate superclass is scanned, so columns declared further up the hierarchy
		// are not included.
		Field[] superClassFieldArray = clazz.getSuperclass().getDeclaredFields();
		List<Field> fieldList = joinFields(tableName, declaredFieldArray, superClassFieldArray);
		// 遍历字段
		for (Field f : fieldList) {
			if (f.isAnnotationPresent(Column.class)) {
				Column column = f.getAnnotation(Column.class);
				String columnName = column.name();
				String columnType = column.type();
				if (columnType.equals("")) {
					columnType = getColumnType(f.getType());
				}
				ddl.append(columnName + " " + columnType);
				// A nonzero length is written right after the type, e.g. type TEXT with length 20
				// gives "title TEXT(20)".
				if (column.length() != 0) {
					ddl.append("(" + column.length() + ")");
				}

				// An @Id of int or Integer becomes an autoincrementing key; an @Id of any other
				// type only gets "primary key".
				if (f.isAnnotationPresent(Id.class) && (f.getType() == int.class || f.getType() == Integer.class)) {
					ddl.append(" primary key autoincrement");
				} else {
					if (f.isAnnotationPresent(Id.class)) {
						ddl.append(" primary key");
					}
				}
				ddl.append(", ");
			}
		}
		// Deleting from length-2 to length-1 removes the final comma and keeps the trailing space,
		// so "id INTEGER primary key autoincrement, " ends as "...autoincrement )".
		ddl.delete(ddl.length() - 2, ddl.length() - 1);
		ddl.append(")");
		String _ddl = ddl.toString();
		Log.d(TAG, "crate table [" + tableName + "]: " + _ddl);
		// The table is created before any index is parsed, so a bad index spec never prevents the
		// table itself from existing.
		db.execSQL(_ddl);

		try {
			if (indexes.length() > 0) {
				// indexes is a JSON array of objects, each with "name", an optional boolean
				// "unique" and "fields".
				JSONArray indexArray = new JSONArray(indexes);
				for (int i = 0; i < indexArray.length(); i++) {
					JSONObject indexObj = indexArray.getJSONObject(i);
					StringBuilder indexDdl = new StringBuilder();
					boolean isUnique = false;
					if (indexObj.has("unique")) {
						isUnique = indexObj.getBoolean("unique");
					}
					if (isUnique) {
						indexDdl.append("CREATE UNIQUE INDEX ");
					} else {
						indexDdl.append("CREATE INDEX ");
					}
					indexDdl.append(indexObj.getString("name"));
					indexDdl.append(" ON " + tableName + "(");
					// "fields" is read as a string and parsed again as an array of {"field",
					// optional "order"}. For example
					// {"name":"idx_t","unique":true,"fields":[{"field":"title","order":"DESC"},{"field":"pub"}]}
					// on table news yields CREATE UNIQUE INDEX idx_t ON news(title DESC,pub).
					JSONArray fields = new JSONArray(indexObj.getString("fields"));
					for (int j = 0; j < fields.length(); j++) {
						JSONObject col = fields.getJSONObject(j);
						String columnName = col.getString("field");
						String order = "";
						if (col.has("order")) {
							order = col.getString("order");
						}
						// trim() drops the space left by format when no order is given, so "pub "
						// becomes "pub".
						indexDdl.append(String.format("%s %s", columnName, order).trim());
						if (j < fields.length() - 1) {
							indexDdl.append(",");
						}
					}
					indexDdl.append(")");
					String _indexDdl = indexDdl.toString();
					Log.d(TAG, "crate index [" + indexObj.getString("name") + "]: " + _indexDdl);
					db.execSQL(_indexDdl);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据实体类创建表
	 * 
	 * @param db
	 * @param modelClasses
	 */
	public static <T> void createTablesByClasses(SQLiteDatabase db, Class<?>[] modelClasses) {
		for (Class<?> modelClass : modelClasses) {
			TableHelper.createTable(db, modelClass);
		}
	}

	/**
	 * 根据实体类<br>
	 * 删除数据表
	 * 
	 * @param db
	 * @param clazz
	 */
	public static <T> void dropTable(SQLiteDatabase db, Class<T> clazz) {
		String tableName = "";
		if (clazz.isAnnotationPresent(Table.class)) {
			Table table = clazz.getAnnotation(Table.class);
			tableName = table.name();
		}
		String sql = "DROP TABLE IF EXISTS " + tableName;
		Log.d(TAG, "dropTable[" + tableName + "]:" + sql);
		db.execSQL(sql);
	}

	/**
	 * 删除实体对应的表
	 * 
	 * @param db
	 * @param modelClasses
	 */
	public static <T> void dropTablesByClasses(SQLiteDatabase db, Class<?>[] modelClasses) {
		for (Class<?> modelClass : modelClasses) {
			TableHelper.dropTable(db, modelClass);
		}

	}

	/**
	 * 获取字段类型
	 * 
	 * @param clazz
	 * @return 字段类型
	 */
	private static String getColumnType(Class<?> clazz) {
		// TEXT is also the fallback for any type not listed, such as boolean or byte[].
		String columnType = "TEXT";
		if (String.class == clazz) {
			columnType = "TEXT";
		} else if (int.class == clazz || Integer.class == clazz) {
			columnType = "INTEGER";
		} else if (long.class == clazz || Long.class == clazz) {
			columnType = "BIGINT";
		} else if (float.class == clazz || Float.class == clazz) {
			columnType = "FLOAT";
		} else if (short.class == clazz || Short.class == clazz) {
			columnType = "INT";
		} else if (double.class == clazz || Double.class == clazz) {
			columnType = "DOUBLE";
		} else if (Blob.class == clazz) {
			columnType = "BLOB";
		}
		return columnType;
	}

	/**
	 * 合并字段
	 * 
	 * @param tableName
	 * @param declaredFieldArray
	 * @param superClassFieldArray
	 * @return 字段List
	 */
	public static List<Field> joinFields(String tableName, Field[] declaredFieldArray, Field[] superClassFieldArray) {
		// The LinkedHashMap is keyed by column name and keeps insertion order, with the subclass's
		// own fields going in first.
		List<Field> fieldList = new ArrayList<Field>();
		Map<String, Field> fieldMap = new LinkedHashMap<String, Field>();
		for (Field f : declaredFieldArray) {
			if (f.isAnnotationPresent(Column.class)) {
				fieldMap.put(f.getAnnotation(Column.class).name(), f);
			}
		}
		for (Field f : superClassFieldArray) {
			if (f.isAnnotationPresent(Column.class)) {
				Column column = f.getAnnotation(Column.class);
				String columnName = column.name();
				// A superclass field whose column name is already taken by a subclass field is
				// skipped, so the subclass definition wins.
				if (!fieldMap.containsKey(columnName)) {
					fieldMap.put(columnName, f);
				}
			}
		}
		Iterator<String> it = fieldMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			Field f = fieldMap.get(key);
			// Each @Id field is inserted at index 0, moving key columns to the front. For example,
			// subclass columns title and id(@Id) plus superclass columns id and created give
			// [id(subclass), title, created].
			if (f.isAnnotationPresent(Id.class)) {
				fieldList.add(0, f);
			} else {
				fieldList.add(f);
			}
		}
		return fieldList;
	}

}
