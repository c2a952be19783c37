/*
 * Generic SQLite data access for one annotated entity class T, built on an Android
 * SQLiteOpenHelper. The constructor works out T, its table name, its mapped fields and its id
 * column once per DAO subclass by reflection and stores them in CacheManager, so later instances
 * reuse them. Reads run a query and then map each cursor row onto a new T, or onto a JSON object,
 * by matching each @Column field's name against the cursor's columns and converting by the field's
 * Java type. Writes go the other way through setContentValues. Most public methods that touch the
 * database open a connection from the helper and close it before returning, and batch methods run
 * their work in one transaction.
 */
package cn.nortaro.mentity.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import android.util.Log;

import cn.nortaro.mentity.annotation.Column;
import cn.nortaro.mentity.annotation.Id;
import cn.nortaro.mentity.annotation.Table;
import cn.nortaro.mentity.cache.Cache;
import cn.nortaro.mentity.cache.CacheManager;
import cn.nortaro.mentity.dao.BaseDao;
import cn.nortaro.mentity.util.DaoActionResult;
import cn.nortaro.mentity.util.TableHelper;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * T must be fixed by a subclass such as class UserDao extends BaseDaoImpl<User>, because the
 * constructor reads it from the generic superclass.
 */
public class BaseDaoImpl<T> implements BaseDao<T>{

	/**
	 * Log tag for the methods that catch and log exceptions.
	 */
	private String TAG = "mEntity";
	private SQLiteOpenHelper dbHelper;
    private Class<T> clazz;
    private String tableName;
	private List<Field> allFields;
	private String idColumn;

    /**
     * Uses the throwable's message and falls back to toString, so a NullPointerException with no
     * message still gives "java.lang.NullPointerException".
     */
    public static final String getErrorMessage(Throwable th) {
		return th.getMessage() != null ? th.getMessage() : th.toString();
	}

	@SuppressWarnings("unchecked")
    public BaseDaoImpl(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;

		// Only this key is checked. When it is present, the three suffixed keys are read without a
		// null check, so all four must be written together, as the first branch does.
		Cache cacheClass = CacheManager.getCacheInfo(this.getClass().getName());
		if (cacheClass == null) {
			// super.getClass() returns the runtime class, so this is the concrete DAO's generic
			// superclass; for UserDao extends BaseDaoImpl<User>, types[0] is User. A plain
			// BaseDaoImpl instance has no ParameterizedType here, and the cast fails.
			Type type  = super.getClass().getGenericSuperclass();
			Type[] types = ((ParameterizedType) type).getActualTypeArguments();
			clazz = (Class<T>) types[0];

			if (clazz.isAnnotationPresent(Table.class)) {
				Table tableAnnotation = clazz.getAnnotation(Table.class);
				tableName = tableAnnotation.name();
			}

			allFields = TableHelper.joinFields(tableName,
					clazz.getDeclaredFields(), clazz.getSuperclass()
							.getDeclaredFields());
			// The @Id field must also carry @Column, because its column name is read straight from
			// that annotation.
			for (Field field : allFields) {
				if (field.isAnnotationPresent(Id.class)) {
					Column column = field.getAnnotation(Column.class);
					idColumn = column.name();
					break;
				}
			}
			// Each value is keyed by the runtime class name plus a suffix, so each DAO subclass
			// does the reflection only once.
			Cache classCache = new Cache();
			classCache.setValue(clazz);
			CacheManager.putCache(this.getClass().getName(), classCache);

			Cache tableNameCache = new Cache();
			tableNameCache.setValue(tableName);
			CacheManager.putCache(this.getClass().getName()+"-table-name", tableNameCache);

			Cache allFieldsCache = new Cache();
			allFieldsCache.setValue(allFields);
			CacheManager.putCache(this.getClass().getName()+"-all-fields", allFieldsCache);

			Cache idColumnCache = new Cache();
			idColumnCache.setValue(idColumn);
			CacheManager.putCache(this.getClass().getName()+"-id-column", idColumnCache);
		} else {
			clazz = (Class<T>) cacheClass.getValue();
			Cache cacheTableName =  CacheManager.getCacheInfo(this.getClass().getName()+"-table-name");
			tableName = (String) cacheTableName.getValue();

			Cache cacheAllFields = CacheManager.getCacheInfo(this.getClass().getName()+"-all-fields");
			allFields = (List<Field>) cacheAllFields.getValue();

			Cache cacheIdColumn = CacheManager.getCacheInfo(this.getClass().getName()+"-id-column");
			idColumn = (String) cacheIdColumn.getValue();
		}
    }

	private JSONArray getJsonFromCursor(Cursor cursor) throws JSONException {
		JSONArray jsonArray = new JSONArray();

		String columnName;
		while (cursor.moveToNext()) {
			JSONObject jsonObj = new JSONObject();
			for (Field field : allFields) {
				if (!field.isAnnotationPresent(Column.class))
					continue;
				Column column = field.getAnnotation(Column.class);
				field.setAccessible(true);
				Class<?> fieldType = field.getType();
				columnName = column.name();

				int columnIndex = cursor.getColumnIndex(columnName);
				// A column absent from the cursor, as with a narrowed projection, is skipped
				// instead of failing.
				if (columnIndex<0)
					continue;

				if (fieldType == int.class || fieldType == Integer.class) {
					jsonObj.put(columnName, cursor.getInt(columnIndex));
				} else if (fieldType == String.class) {
					jsonObj.put(columnName, cursor.getString(columnIndex));
				} else if (fieldType == long.class || fieldType == Long.class) {
					jsonObj.put(columnName, cursor.getLong(columnIndex));
				}  else if (fieldType == float.class || fieldType == Float.class) {
					jsonObj.put(columnName, Float.valueOf(cursor.getFloat(columnIndex)));
				} else if (fieldType == short.class || fieldType == Short.class) {
					jsonObj.put(columnName, Short.valueOf(cursor.getShort(columnIndex)));
				} else if (fieldType == double.class || fieldType == Double.class) {
					jsonObj.put(columnName, cursor.getDouble(columnIndex));
				} else if (fieldType == boolean.class || fieldType == Boolean.class) {
					// Booleans are read back as text. setContentValues stores true as "true", and
					// Boolean.valueOf gives true only for that text in any case, so a stored "1"
					// reads as false.
					jsonObj.put(columnName, Boolean.valueOf(cursor.getString(columnIndex)));
				} else if (fieldType == Blob.class) {
					// The blob's bytes, as Base64 text; a NULL blob leaves the key out.
					jsonObj.put(columnName, cursor.isNull(columnIndex) ? null
							: Base64.encodeToString(cursor.getBlob(columnIndex), Base64.NO_WRAP));
				} else if (fieldType == char.class) {
					// Only primitive char is mapped here. The first character of the stored text
					// is used, and empty or NULL text leaves the key out.
					String str = cursor.getString(columnIndex);
					if (str != null && str.length() > 0)
						jsonObj.put(columnName, Character.valueOf(str.charAt(0)));
				}
			}
			jsonArray.put(jsonObj);
		}
		return jsonArray;
	}

    /**
     * Adds one new T per cursor row, built with the no-argument constructor, so T needs an
     * accessible one. Rows added before a later row throws stay in entityList.
     */
    private void getListFromCursor(List<T> entityList,
								   Cursor cursor) throws IllegalAccessException,
			InstantiationException {
        String columnName;
        while (cursor.moveToNext()) {
            T entity = clazz.newInstance();
            for (Field field : allFields) {
				if (!field.isAnnotationPresent(Column.class))
					continue;
                Column column = field.getAnnotation(Column.class);
                field.setAccessible(true);
                Class<?> fieldType = field.getType();
                columnName = column.name();

                int columnIndex = cursor.getColumnIndex(columnName);
				// A field whose column is absent from the cursor keeps the value the constructor
				// gave it.
				if (columnIndex<0)
					continue;

				if (fieldType == int.class || fieldType == Integer.class) {
                    field.set(entity, cursor.getInt(columnIndex));
                } else if (fieldType == String.class) {
                    field.set(entity, cursor.getString(columnIndex));
                } else if (fieldType == long.class || fieldType == Long.class) {
                    field.set(entity, cursor.getLong(columnIndex));
                }  else if (fieldType == float.class || fieldType == Float.class) {
                    field.set(entity, cursor.getFloat(columnIndex));
                } else if (fieldType == short.class || fieldType == Short.class) {
					field.set(entity, cursor.getShort(columnIndex));
				} else if (fieldType == double.class || fieldType == Double.class) {
                    field.set(entity, cursor.getDouble(columnIndex));
                } else if (fieldType == boolean.class || fieldType == Boolean.class) {
					field.set(entity, Boolean.valueOf(cursor.getString(columnIndex)));
				} else if (fieldType == Blob.class) {
                    field.set(entity, cursor.getBlob(columnIndex));
                }else if (fieldType == char.class) {
                    String str = cursor.getString(columnIndex);
					if (str != null && str.length() > 0) {
						field.set(entity, str.charAt(0));
					}
                }
            }
            entityList.add(entity);
        }
    }

	private void setContentValues(T entity, ContentValues values, String mode)
			throws IllegalAccessException, SQLException {
		for (Field field : allFields) {
			if (!field.isAnnotationPresent(Column.class))
				continue;
			Column column = field.getAnnotation(Column.class);
			field.setAccessible(true);
			Object value = field.get(entity);
			if (value != null) {
				if ("create".equals(mode) && field.isAnnotationPresent(Id.class))
					continue;
				if (value instanceof Blob) {
					// JDBC Blob positions start at 1, so this reads all length() bytes.
					values.put(column.name(), ((Blob) value).getBytes(1, (int) ((Blob) value).length()));
				} else {
					// Other values go in as text: Integer 42 becomes "42" and Boolean true becomes
					// "true". SQLite column affinity then decides the stored type.
					values.put(column.name(), value.toString());
				}
			}
		}
	}

	/**
	 * Updates the row whose id equals the entity's id and writes every other non-null column. The
	 * id must be set and must parse as an int; a null id makes values.get return null and throws.
	 */
	private void updateSingleRecord(T entity, SQLiteDatabase db) throws IllegalAccessException, SQLException {
		ContentValues values = new ContentValues();
		setContentValues(entity, values, "update");

		String whereClause = idColumn + " = ?";
		int id = Integer.parseInt(values.get(idColumn).toString());
		// Removing the id keeps it only in the WHERE clause, so the id column itself is not
		// rewritten.
		values.remove(idColumn);
		String[] whereArgs = {Integer.toString(id)};
		db.update(tableName, values, whereClause, whereArgs);
	}

	@Override
	public void delete(int id) {
		// Nothing here is caught, unlike the query methods, so errors from opening the database or
		// deleting reach the caller.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String whereClause = idColumn + " = ?";
		String[] whereArgs = { Integer.toString(id) };
		db.delete(tableName, whereClause, whereArgs);
		db.close();
	}

    @Override
    public void delete(Integer... ids) {
		// With no ids, nothing runs and no database is opened.
		if (ids.length > 0) {
			StringBuffer placeholders = new StringBuffer();
			// Adds one placeholder per id: three ids give "?,?,?,", and the trailing comma is then
			// deleted to leave "?,?,?".
			for (int i = 0; i < ids.length; i++) {
				placeholders.append('?').append(',');
			}
			placeholders.deleteCharAt(placeholders.length() - 1);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL("delete from " + tableName + " where " + idColumn + " in (" + placeholders + ")",
					ids);
			db.close();
		}
    }

	@Override
	public void execSql(String sql, Object[] parameters) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			// Null parameters run sql with no bind arguments. Errors are only logged, so the
			// caller cannot tell that the statement failed.
			if (null == parameters) {
				db.execSQL(sql);
			} else {
				db.execSQL(sql, parameters);
			}
		} catch(Exception e) {
			Log.e(TAG, "[execSql] DB exception.");
			e.printStackTrace();
		} finally {
			if(db!=null){
				db.close();
			}
		}
	}

	@Override
    public List<T> find() {

        // All nulls mean every column, every row, default order and no limit.
        return find(null,null,null,null,null,null,null);
    }

    public List<T> find(String selection, String[] selectionArgs) {

        return find(null, selection, selectionArgs, null, null, null, null);
    }

	@Override
	public List<T> find(String[] columns, String selection, String[] selectionArgs,
						String groupBy, String having, String orderBy, String limit) {
		// Any exception is logged and the list gathered so far is returned, so an empty list can
		// mean either no rows or a failure.
		List<T> entityList = new ArrayList<T>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.query(tableName, columns, selection,
					selectionArgs, groupBy, having, orderBy, limit);
			getListFromCursor(entityList, cursor);
		} catch(Exception e) {
			Log.e(TAG, "[find] from DB Exception");
			e.printStackTrace();
		} finally {
			if(cursor!=null) cursor.close();
			if(db!=null) db.close();
		}
		return entityList;
	}

	public T findFirst(String selection, String[] selectionArgs) {
		return findFirst(null, selection, selectionArgs);
	}

	public T findFirst(String[] columns, String selection, String[] selectionArgs) {
		return findFirst(columns, selection, selectionArgs, null, null, null);
	}

	public T findFirst(String[] columns, String selection, String[] selectionArgs,
					   String groupBy, String having, String orderBy) {
		// "0,1" is SQLite's offset,count limit form: skip no rows and take one. Returns null when
		// nothing matches.
		List<T> datas = find(columns, selection, selectionArgs, groupBy, having, orderBy, "0,1");
		return datas.size()>0 ? datas.get(0) : null;
	}

    public List<T> fromJsonArray(JSONArray jsonArray)
            throws IllegalAccessException, InstantiationException, JSONException {
        String columnName;
        List<T> entityList = new ArrayList<T>();
        int dataSize = jsonArray.length();
        for (int i=0; i<dataSize; i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            T entity = clazz.newInstance();
            for (Field field : allFields) {
				if (!field.isAnnotationPresent(Column.class))
					continue;
                Column column = field.getAnnotation(Column.class);
                field.setAccessible(true);
                Class<?> fieldType = field.getType();
                columnName = column.name();

                if(jsonObj.has(columnName)) {
                    if (fieldType == int.class || fieldType == Integer.class) {
                        field.set(entity, jsonObj.getInt(columnName));
                    } else if (fieldType == String.class) {
                        field.set(entity, jsonObj.getString(columnName));
                    } else if (fieldType == long.class || fieldType == Long.class) {
                        field.set(entity, jsonObj.getLong(columnName));
                    }  else if (fieldType == float.class || fieldType == Float.class) {
                        // Float and short are parsed from the value's text form: a JSON number 1.5
                        // becomes "1.5" and then 1.5f. Text that isn't a number throws
                        // NumberFormatException.
                        field.set(entity, Float.valueOf(jsonObj.getString(columnName)));
                    } else if (fieldType == short.class || fieldType == Short.class) {
                        field.set(entity, Short.valueOf(jsonObj.getString(columnName)));
                    } else if (fieldType == double.class || fieldType == Double.class) {
                        field.set(entity, jsonObj.getDouble(columnName));
                    } else if (fieldType == boolean.class || fieldType == Boolean.class) {
                        field.set(entity, Boolean.valueOf(jsonObj.getString(columnName)));
                    } else if (fieldType == Blob.class) {
                        field.set(entity, jsonObj.getString(columnName));
                    }else if (fieldType == char.class) {
                        String str = jsonObj.getString(columnName);
                        if (str != null && str.length() > 0) {
                            field.set(entity, str.charAt(0));
                        }
                    }
                }
            }
            entityList.add(entity);
        }
        return entityList;
    }

	@Override
    public T get(int id) {
        // Looks the row up by idColumn. Returns null when no row matches or when the query failed.
        List<T> entityList = find(null,
                idColumn + " = ?", new String[]{Integer.toString(id)}, null,
                null, null, null);

        if (entityList!=null && entityList.size()>0)
            return entityList.get(0);

        return null;
    }

    /**
     * The where text is appended verbatim after WHERE, as in "age > 30", and is not bound. Returns
     * 0 on any error.
     */
    public int getCount(String where) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        int result = 0;
        try {
            String sql = "SELECT Count(*) FROM " + tableName;
            if (where != null) {
                sql += " WHERE " + where;
            }
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            // COUNT(*) gives a single row, so only the first row is read.
            while (cursor.moveToNext()) {
                result = cursor.getInt(0);
                break;
            }
        } catch (Exception e) {
            Log.e(TAG, "[getMaxId]  Exception");
            e.printStackTrace();
        } finally{
            if(cursor!=null) cursor.close();
            if(db!=null) db.close();
        }

        return result;
    }

	@Override
	public SQLiteOpenHelper getDbHelper() {
		return this.dbHelper;
	}

    public String getJson(Context context) {
        return "";
    }
	
	public JSONArray getJsonArray() {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		JSONArray jsonArray = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.query(tableName, null, null, null,
					null, null, null, null);
			jsonArray = getJsonFromCursor(cursor);
		} catch(Exception e) {
			Log.e(TAG, "[getJson] from DB Exception");
			e.printStackTrace();
		} finally {
			if(cursor!=null) cursor.close();
			if(db!=null) db.close();
		}
		return jsonArray;
	}

	/**
	 * Queries the id column. Returns -1 on error. On an empty table MAX returns NULL, and getInt
	 * yields 0.
	 */
	public int getMaxId(String where) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
        int result = -1;
        try {
			String sql = "SELECT MAX(" + idColumn + ") FROM " + tableName;
			if (where != null) {
				sql += " WHERE " + where;
			}
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(sql, null);
			// An aggregate without GROUP BY returns exactly one row, so the loop body runs once.
			// The result stays -1 only when an exception comes first.
			while (cursor.moveToNext()) {
				result = cursor.getInt(0);
				break;
			}
		} catch (Exception e) {
			Log.e(TAG, "[getMaxId]  Exception");
			e.printStackTrace();
		} finally{
            if(cursor!=null) cursor.close();
            if(db!=null) db.close();
        }

        return result;
    }

    /**
     * Uses the same id column and the same -1 and empty-table behaviour as getMaxId.
     */
    public int getMinId(String where) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        int result = -1;
        try {
            String sql = "SELECT MIN(" + idColumn + ") FROM " + tableName;
            if (where != null) {
                sql += " WHERE " + where;
            }
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                result = cursor.getInt(0);
                break;
            }
        } catch (Exception e) {
            Log.e(TAG, "[getMaxId]  Exception");
            e.printStackTrace();
        } finally{
            if(cursor!=null) cursor.close();
            if(db!=null) db.close();
        }

        return result;
    }

    /**
     * True when the table has at least one row; false when it is empty or on any error.
     */
    public boolean hasData() {
        Cursor cursor = null;
		SQLiteDatabase db = null;
		boolean result = false;

		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery("select count(*) from " + tableName, null);
			while(cursor.moveToNext()){
				if(cursor.getInt(0)>0){

					result = true;

				}
				break;
			}
		} catch(Exception e) {
			Log.e(TAG, "[hasData] from DB Exception.");
			e.printStackTrace();
		} finally{
            if(cursor!=null) cursor.close();
            if(db!=null) db.close();
        }

        return result;
    }

	@Override
	public long insert(T entity)
	{
		long id = 0;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();

			setContentValues(entity, values, "create");

			id = db.insert(tableName, null, values);
		}catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if(db!=null){db.close();}
		}
		return id;
	}

	/**
	 * Defaults to keeping existing rows and letting SQLite assign ids.
	 */
	public DaoActionResult insertBatch(List<T> entityBatch) {
		return insertBatch(entityBatch, false);
	}

	public DaoActionResult insertBatch(List<T> entityBatch, boolean isClear) {
		return insertBatch(entityBatch, isClear, false);
	}
	/**
	 * With isClear set, the table is emptied inside the same transaction, so an exception during
	 * the inserts brings the old rows back too. hasId selects "create-with-id", which writes each
	 * entity's non-null id instead of letting SQLite assign one.
	 */
	public DaoActionResult insertBatch(List<T> entityBatch, boolean isClear, boolean hasId) {
		SQLiteDatabase db = null;
		DaoActionResult result = new DaoActionResult();
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			if (isClear)
				db.execSQL("DELETE FROM " + tableName);
			for (T entity : entityBatch) {
                ContentValues values = new ContentValues();
				setContentValues(entity, values, hasId ? "create-with-id" : "create");
				// SQLiteDatabase.insert reports a rejected row by returning -1, not by throwing,
				// so such a row does not roll the batch back.
				db.insert(tableName, null, values);
			}

			db.setTransactionSuccessful();
			result.setSuccess(true);

		}catch (Exception e) {
			e.printStackTrace();

			result.setSuccess(false);
			result.setErrorMessage(getErrorMessage(e));
		}finally
		{
			if(db!=null)
			{
				// endTransaction commits only if setTransactionSuccessful was reached, so any
				// exception above rolls back every statement.
				db.endTransaction();
				db.close();
			}
		}
        return result;
	}

	public DaoActionResult insertBatch(T[] entities, boolean isClear) {
		return insertBatch(entities, isClear, false);
	}

	public DaoActionResult insertBatch(T[] entities,
									   boolean isClear, boolean hasId) {
		// Copies the array so the list overload does all the work.
		List<T> entityList = new ArrayList<T>();
		for (T entity : entities) {
			entityList.add(entity);
		}
		return insertBatch(entityList, isClear, hasId);
	}

	public void insertBatch(T[] entityBatch) {
		// The DaoActionResult is discarded, so failures are visible only in the printed stack
		// trace.
		insertBatch(entityBatch, false);
	}

    /**
     * Upserts by id in one transaction: an entity whose id already has a row is updated, and any
     * other entity is inserted. For example, with row 7 present and row 8 absent, hasId true
     * updates 7 and inserts 8 with id 8, while hasId false inserts the second entity under an id
     * SQLite assigns.
     */
    public DaoActionResult insertOrUpdateBatch(List<T> entityBatch, boolean hasId) {
		SQLiteDatabase db = null;
        DaoActionResult result = new DaoActionResult();
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			for (T entity : entityBatch)
			{
                ContentValues values = new ContentValues();
				// The check uses this same connection, so it sees rows written earlier in this
				// transaction. An entity with a null id fails the check inside isExists and goes
				// to the insert path.
				if (isExists(entity, db)) {
					updateSingleRecord(entity, db);
				}
				else {
					setContentValues(entity, values, hasId ? "create-with-id" : "create");
					db.insert(tableName, null, values);
				}
			}
			
			db.setTransactionSuccessful();
            result.setSuccess(true);
		}catch (Exception e) {
			e.printStackTrace();

            result.setSuccess(false);
            result.setErrorMessage(getErrorMessage(e));
        }finally {
			if (db!=null) {
				db.endTransaction();
				db.close();
			}
		}
        return result;
    }

	@Override
	public boolean isExist(String where, String[] whereArgs) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(where, whereArgs);
			if (cursor.getCount()>0)
				return true;
		} catch(Exception e) {
			Log.e(TAG, "[isExist] from DB Exception.");
			e.printStackTrace();
		}finally{
			if(cursor!=null) cursor.close();
			if(db!=null) db.close();
		}
    	
    	return false;
    }

	public boolean isExists(T entity) {
		return isExists(entity, dbHelper.getReadableDatabase());
	}

    /**
     * Checks for a row whose id equals the entity's id. The connection belongs to the caller and
     * is not closed here, which lets insertOrUpdateBatch use it inside its transaction. Any
     * exception, including the one a null id causes, yields false.
     */
    public boolean isExists(T entity, SQLiteDatabase db) {
    	Cursor cursor = null;

		try {
            ContentValues values = new ContentValues();
			setContentValues(entity, values, "update");
			String sql = "SELECT 1 FROM "+ tableName +" WHERE " + idColumn + " = ?";
			cursor = db.rawQuery(sql,
                    new String[]{values.get(idColumn).toString()});
			if (cursor.getCount()>0)
				return true;
		} catch(Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null) cursor.close();
		}

		return false;
    }
    
    @Override
	public List<Map<String, String>> query2MapList(String sql, String[] args) {
		Cursor cursor = null;
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(sql, args);
			while(cursor.moveToNext()){
				Map<String, String> map = new HashMap<String, String>();
				for(String columnLabel : cursor.getColumnNames()){
					String value = cursor.getString(cursor.getColumnIndex(columnLabel));
					map.put(columnLabel.toLowerCase(), value);
				}
				list.add(map);
			}
		} catch(Exception e) {
			Log.e(TAG, "[query2MapList] from DB exception");
			e.printStackTrace();
		} finally{
			if(cursor!=null) cursor.close();
			if(db!=null) db.close();
		}
		
		return list;
	}

	@Override
	public List<T> rawQuery(String sql, String[] args) {
		List<T> entityList = new ArrayList<T>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(sql, args);
			getListFromCursor(entityList, cursor);
		} catch(Exception e) {
			Log.e(TAG, "[rawQuery] from DB Exception.");
			e.printStackTrace();
		} finally {
			if(cursor!=null) cursor.close();
			if(db!=null) db.close();
		}
		return entityList;
	}

	@Override
	public DaoActionResult update(T entity)
    {
		SQLiteDatabase db = null;
		DaoActionResult result = new DaoActionResult();
		
		try {
			db = dbHelper.getWritableDatabase();
			updateSingleRecord(entity, db);
			result.setSuccess(true);
		}catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			result.setErrorMessage(getErrorMessage(e));
		}finally{
            if(db!=null) db.close();
        }
		return result;
    }

	/**
	 * Failures roll back the whole batch, and the result tells the caller.
	 */
	public DaoActionResult updateBatch(List<T> entityBatch)
    {
		SQLiteDatabase db = null;
		DaoActionResult result = new DaoActionResult();
		
		try {

			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			// An entity whose id matches no row updates nothing and raises no error, so it does
			// not fail the batch.
			for (T entity : entityBatch) {
				updateSingleRecord(entity, db);
			}
			
			db.setTransactionSuccessful();
			result.setSuccess(true);
		}catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			result.setErrorMessage(getErrorMessage(e));
		}finally{
			if (db!=null) {
				db.endTransaction();
				db.close();
			}
		}
		return result;
    }

	public DaoActionResult updateBatch(T[] entities) {
		// Copies the array so the list overload runs the transaction.
		List<T> entityList = new ArrayList<T>();
		for (T entity : entities) {
			entityList.add(entity);
		}
		return updateBatch(entityList);
	}
}
