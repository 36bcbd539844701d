/*
 * Stand-in for the SAF framework (cn.salesuite.saf, "Simple Android Framework"), which no
 * registry serves: a small working replacement of the members the legacy program calls.
 */
package cn.salesuite.saf.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.salesuite.saf.orm.annotation.Column;
import cn.salesuite.saf.orm.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of the table its @Table names, one column a @Column field; the table is made on first
 * use, with an "id" key.
 */
public class DBDomain {

	private String table() {
		return getClass().getAnnotation(Table.class).name();
	}

	private SQLiteDatabase db() {
		SQLiteDatabase db = DBManager.db();
		StringBuilder sql = new StringBuilder("create table if not exists ").append(table())
				.append(" (id integer primary key autoincrement");
		for (Field field : getClass().getFields()) {
			Column column = field.getAnnotation(Column.class);
			if (column != null) {
				sql.append(", ").append(column.name()).append(" varchar(").append(column.length()).append(')');
			}
		}
		db.execSQL(sql.append(')').toString());
		return db;
	}

	public void save() {
		ContentValues values = new ContentValues();
		try {
			for (Field field : getClass().getFields()) {
				Column column = field.getAnnotation(Column.class);
				if (column != null) {
					Object value = field.get(this);
					values.put(column.name(), value == null ? null : value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		db().insert(table(), null, values);
	}

	public <T> List<T> getAll() {
		return executeQuery("select * from " + table());
	}

	/** Runs the statement; a query gives its rows, anything else an empty list. */
	@SuppressWarnings("unchecked")
	public <T> List<T> executeQuery(String sql) {
		List<T> rows = new ArrayList<T>();
		SQLiteDatabase db = db();
		if (!sql.trim().toLowerCase().startsWith("select")) {
			db.execSQL(sql);
			return rows;
		}
		Cursor cursor = db.rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				Object row = getClass().newInstance();
				for (Field field : getClass().getFields()) {
					Column column = field.getAnnotation(Column.class);
					if (column != null) {
						int index = cursor.getColumnIndex(column.name());
						if (index >= 0) {
							field.set(row, cursor.getString(index));
						}
					}
				}
				rows.add((T) row);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return rows;
	}
}
