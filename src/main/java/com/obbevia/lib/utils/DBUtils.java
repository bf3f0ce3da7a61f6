/*
 * Two schema helpers for an open SQLiteDatabase: one checks sqlite_master for a table, the other
 * builds and runs a create statement.
 */
package com.obbevia.lib.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Static SQLite helpers.
 */
public class DBUtils {
	
	public static boolean tableExists(SQLiteDatabase db, String table) {
		// The name is bound as a parameter and only rows of type 'table' match, so a view or index
		// with that name gives false.
		Cursor c = db.rawQuery("select name from sqlite_master where type = 'table' and name = ?", new String[] { table });
		try {
			return c.getCount() > 0;
		} finally {
			// Closed in finally, so the cursor is released even if getCount throws.
			c.close();
		}
	}
	
	/**
	 * Each entry of fields is a raw column definition, and the entries are joined with commas. For
	 * example, table "faq" with fields {"faq text"} gives "create table faq ( faq text);". The
	 * table must not exist yet, because no "if not exists" is added.
	 */
	public static void createTable(SQLiteDatabase db, String nm, String[] fields) {
		StringBuilder sql = new StringBuilder();
		sql.append("create table ").append(nm).append(" (");

		for (int i = 0; i < fields.length; ++i) {
			if (i > 0) {
				sql.append(",");
			}

			sql.append(" " + fields[i]);
		}

		sql.append(");");

		db.execSQL(sql.toString());
	}
}
