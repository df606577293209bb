// Replacement for the xUtils ORM (the library is not served): a small working mapper on
// android.database.sqlite with only the members this project calls.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps entity classes to tables: the table name comes from @Table, each non-static field is a
 * column of the same name, and the field "id" is the auto-increment primary key. Booleans, numbers
 * and dates are INTEGER columns (dates as milliseconds, true as 1), strings TEXT. One open database
 * is kept for each database file.
 */
public class DbUtils {
	private static final Map<String, DbUtils> instances = new HashMap<String, DbUtils>();
	private final SQLiteDatabase db;
	private final Set<String> tables = new HashSet<String>();

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static synchronized DbUtils create(Context context) {
		String path = context.getDatabasePath("xUtils.db").getAbsolutePath();
		DbUtils dbUtils = instances.get(path);
		if (dbUtils == null || !dbUtils.db.isOpen()) {
			context.getDatabasePath("xUtils.db").getParentFile().mkdirs();
			dbUtils = new DbUtils(SQLiteDatabase.openOrCreateDatabase(path, null));
			instances.put(path, dbUtils);
		}
		return dbUtils;
	}

	/**
	 * The value as it is stored: true as 1, a date as its milliseconds.
	 */
	public static Object toColumnValue(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value ? 1 : 0;
		}
		if (value instanceof java.util.Date) {
			return ((java.util.Date) value).getTime();
		}
		return value;
	}

	private static String tableName(Class<?> type) {
		return type.getAnnotation(Table.class).name();
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : type.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	public synchronized void createTableIfNotExist(Class<?> type) throws DbException {
		String table = tableName(type);
		if (tables.contains(table)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (");
		for (Field field : columns(type)) {
			sql.append(field.getName());
			if (field.getName().equals("id")) {
				sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
			} else {
				sql.append(field.getType() == String.class ? " TEXT, " : " INTEGER, ");
			}
		}
		sql.setLength(sql.length() - 2);
		execNonQuery(sql.append(")").toString());
		tables.add(table);
	}

	public void execNonQuery(String sql) throws DbException {
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> type) throws DbException {
		createTableIfNotExist(type);
		execNonQuery("DELETE FROM " + tableName(type));
	}

	public void saveAll(List<?> entities) throws DbException {
		db.beginTransaction();
		try {
			for (Object entity : entities) {
				saveOrUpdate(entity);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Inserts an entity whose id is 0 and sets its new id; replaces the row of any other id.
	 */
	public void saveOrUpdate(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		createTableIfNotExist(type);
		try {
			ContentValues values = new ContentValues();
			Field idField = null;
			for (Field field : columns(type)) {
				Object value = toColumnValue(field.get(entity));
				if (field.getName().equals("id")) {
					idField = field;
					if (((Number) value).longValue() == 0) {
						continue;
					}
				}
				if (value == null) {
					values.putNull(field.getName());
				} else if (value instanceof String) {
					values.put(field.getName(), (String) value);
				} else {
					values.put(field.getName(), ((Number) value).longValue());
				}
			}
			long id = db.replaceOrThrow(tableName(type), null, values);
			if (idField != null) {
				idField.set(entity, idField.getType() == long.class ? (Object) id : (Object) (int) id);
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void delete(Object entity) throws DbException {
		createTableIfNotExist(entity.getClass());
		try {
			Field idField = entity.getClass().getDeclaredField("id");
			idField.setAccessible(true);
			db.delete(tableName(entity.getClass()), "id = ?", new String[]{String.valueOf(idField.get(entity))});
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/**
	 * Never null: an empty list when no row matches.
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<T> type = (Class<T>) selector.getEntityType();
		// Creating a missing table here makes a query on it return an empty list, unlike xUtils,
		// whose findAll returns null when the entity's table does not exist.
		createTableIfNotExist(type);
		List<T> result = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(selector.toSql(tableName(type)), selector.getArgs());
			List<Field> fields = columns(type);
			while (cursor.moveToNext()) {
				T entity = type.newInstance();
				for (Field field : fields) {
					int column = cursor.getColumnIndex(field.getName());
					if (column >= 0 && !cursor.isNull(column)) {
						field.set(entity, fromColumn(cursor, column, field.getType()));
					}
				}
				result.add(entity);
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	private static Object fromColumn(Cursor cursor, int column, Class<?> type) {
		if (type == String.class) {
			return cursor.getString(column);
		} else if (type == boolean.class || type == Boolean.class) {
			return cursor.getLong(column) != 0;
		} else if (type == int.class || type == Integer.class) {
			return cursor.getInt(column);
		} else if (type == java.sql.Date.class) {
			return new java.sql.Date(cursor.getLong(column));
		} else if (type == java.util.Date.class) {
			return new java.util.Date(cursor.getLong(column));
		}
		return cursor.getLong(column);
	}
}
