/*
 * Maps an entity class onto a table named after it, by reflection over the non-static fields of
 * the entity and of its superclasses. bind is to be called first: before it, the database and
 * entity class are null. Writes turn an entity into ContentValues. Conditions turn its set fields
 * into an AND clause with ? placeholders. Reads build entities back from cursor columns found by
 * the same field-to-column naming.
 */
package cn.evledex.common.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.evledex.common.database.interfaces.IBaseDao;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 基础DAO实现类：记录的每个字段对应表中的一列（fileId对应file_id）。
 * A field left null is neither written nor matched. Values always go in as parameters.
 */
public abstract class BaseDao<T, ID> implements IBaseDao<T, ID> {

	private SQLiteDatabase database = null;
	private Class<T> entityClass = null;

	/**
	 * 建表语句
	 */
	protected abstract String getCreateTableSql();

	/**
	 * Binds this dao to its database and entity class and makes its table.
	 */
	public void bind(SQLiteDatabase database, Class<T> entityClass) {
		this.database = database;
		this.entityClass = entityClass;
		database.execSQL(getCreateTableSql());
	}

	public String getTableName() {
		// The simple class name, e.g. FileTransfer for the record class, so two entity classes
		// with the same simple name get the same table name.
		return entityClass.getSimpleName();
	}

	public Class<T> getEntityClass() {
		return entityClass;
	}

	@Override
	public long insert(T entity) {
		// Only non-null fields become columns, so the columns left out take the table's defaults.
		return database.insert(getTableName(), null, toValues(entity));
	}

	@Override
	public int update(T values, T where) {
		List<String> args = new ArrayList<String>();
		String whereClause = toWhere(where, args);
		// The where args are collected in field order, matching the ? placeholders that toWhere
		// wrote.
		return database.update(getTableName(), toValues(values), whereClause, args.toArray(new String[args.size()]));
	}

	public int updateById(T values, long id) {
		// Matches the id column, and a null field in values leaves that column unchanged.
		return database.update(getTableName(), toValues(values), "id=?", new String[] { String.valueOf(id) });
	}

	public T queryById(long id) {
		List<T> list = query("select * from " + getTableName() + " where id=?", new String[] { String.valueOf(id) }, entityClass);
		// Null when no row has the id; with several, the first is returned.
		return list.isEmpty() ? null : list.get(0);
	}

	public List<T> queryByCondition(T condition) {
		List<String> args = new ArrayList<String>();
		String whereClause = toWhere(condition, args);
		// A condition with no field set gives no where clause and so returns all rows; a record
		// with only fileId "a" set queries where file_id=? with args ["a"].
		String sql = "select * from " + getTableName() + (whereClause == null ? "" : " where " + whereClause);
		return query(sql, args.toArray(new String[args.size()]), entityClass);
	}

	public <E> List<E> query(String sql, String[] selectionArgs, Class<E> clazz) {
		List<E> list = new ArrayList<E>();
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		try {
			// Each row becomes a new entity from clazz's no-argument constructor; a field whose
			// column is absent from the result, or SQL NULL, keeps what the constructor left in
			// it.
			while (cursor.moveToNext()) {
				E entity = clazz.newInstance();
				for (Field field : fields(clazz)) {
					int index = cursor.getColumnIndex(toColumn(field.getName()));
					if (index < 0 || cursor.isNull(index)) {
						continue;
					}
					Class<?> type = field.getType();
					// Only Integer and Long fields are read as numbers, and every other field gets
					// the column's text.
					if (type == Integer.class) {
						field.set(entity, cursor.getInt(index));
					} else if (type == Long.class) {
						field.set(entity, cursor.getLong(index));
					} else {
						field.set(entity, cursor.getString(index));
					}
				}
				list.add(entity);
			}
		} catch (InstantiationException | IllegalAccessException e) {
			throw new IllegalStateException(e);
		} finally {
			// Closes the cursor also when reflection fails.
			cursor.close();
		}
		return list;
	}

	public int deleteById(long id) {
		return database.delete(getTableName(), "id=?", new String[] { String.valueOf(id) });
	}

	private ContentValues toValues(T entity) {
		ContentValues values = new ContentValues();
		// Uses the runtime class, so fields of a subclass of T are written too.
		for (Field field : fields(entity.getClass())) {
			Object value = get(field, entity);
			// Any Number goes in as a long, so Integer 3 and Long 3L store the same value; other
			// non-null values go in as their toString text.
			if (value instanceof Number) {
				values.put(toColumn(field.getName()), ((Number) value).longValue());
			} else if (value != null) {
				values.put(toColumn(field.getName()), value.toString());
			}
		}
		return values;
	}

	/**
	 * The set fields joined by AND, their values added to args; null when no field is set.
	 */
	private String toWhere(T entity, List<String> args) {
		StringBuilder builder = new StringBuilder();
		for (Field field : fields(entity.getClass())) {
			Object value = get(field, entity);
			if (value != null) {
				// Example: fileId "a" and transferType 1 give file_id=? and transfer_type=? with
				// args ["a", "1"], in the order fields() returns them.
				builder.append(builder.length() == 0 ? "" : " and ").append(toColumn(field.getName())).append("=?");
				args.add(value.toString());
			}
		}
		return builder.length() == 0 ? null : builder.toString();
	}

	private static Object get(Field field, Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		// Walks from the class up to Object, which is left out, taking subclass fields first;
		// setAccessible lets private fields be read and set.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	/**
	 * fileId gives file_id.
	 */
	private static String toColumn(String fieldName) {
		// Each capital gets an underscore before it and the whole name is lowercased:
		// fileDisplayName gives file_display_name, and id stays id.
		return fieldName.replaceAll("([A-Z])", "_$1").toLowerCase();
	}
}
