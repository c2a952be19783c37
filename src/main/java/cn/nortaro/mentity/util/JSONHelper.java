/*
 * Converts entities to and from JSON objects keyed by @Column names: toJSONObject reads each
 * mapped field reflectively, and parseObject fills a new instance using the JSON getter that
 * matches each field's type.
 */
package cn.nortaro.mentity.util;

import cn.nortaro.mentity.annotation.Column;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

/**
 * Converts between entities and JSON objects keyed by their @Column names.
 */
public class JSONHelper {

	public static List<Field> columnFields(Class<?> clazz) {
		// Only the class and its direct superclass are searched, and callers require every field
		// returned to carry @Column.
		return TableHelper.joinFields(null, clazz.getDeclaredFields(), clazz.getSuperclass().getDeclaredFields());
	}

	public static JSONObject toJSONObject(Object entity) throws Exception {
		JSONObject json = new JSONObject();
		for (Field field : columnFields(entity.getClass())) {
			field.setAccessible(true);
			// putOpt skips null values, so null fields are left out of the JSON.
			json.putOpt(field.getAnnotation(Column.class).name(), field.get(entity));
		}
		return json;
	}

	public static <T> T parseObject(JSONObject json, Class<T> clazz) throws Exception {
		T entity = clazz.newInstance();
		for (Field field : columnFields(clazz)) {
			String name = field.getAnnotation(Column.class).name();
			if (json.isNull(name))
				continue;
			field.setAccessible(true);
			Class<?> type = field.getType();
			if (type == int.class || type == Integer.class) {
				field.set(entity, json.getInt(name));
			} else if (type == long.class || type == Long.class) {
				field.set(entity, json.getLong(name));
			} else if (type == boolean.class || type == Boolean.class) {
				field.set(entity, json.getBoolean(name));
			} else {
				// Every other type is given a String, so Field.set throws unless the field can
				// hold one.
				field.set(entity, json.getString(name));
			}
		}
		return entity;
	}
}
