/*
 * Holds one recorded change to a synced table, stored as a row in a change table. A row carries
 * its id, whether it was applied locally, the change type, the operation, a column number and a
 * value. save writes rows, getAll reads them back in id order, and remove deletes them by id.
 */
package com.obbevia.lib.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SyncChange {
	public static enum Type {
		INSERT,
		DELETE,
		UPDATE
	}
	
	public static enum Operation {
		ADD,
		SUB,
		REPLACE
	}
	
	private boolean local = false;
	private int _id = 0;
	private Type type;
	private Operation op;
	private int col;
	private String value = null;
	
	/**
	 * Reads columns 0 to 5 by position, so the cursor must list _id, local, type, op, col and
	 * value in that order; type and op must be exact enum names or valueOf throws.
	 */
	public SyncChange(Cursor itr) {
		int id = itr.getInt(0);
		boolean local = itr.getInt(1) != 0;
		Type type = Type.valueOf(itr.getString(2));
		Operation op = Operation.valueOf(itr.getString(3));
		int col = itr.getInt(4);
		String chng = itr.getString(5);
		init(local, id, type, op, col, chng);
	}
	
	public SyncChange(boolean local, int _id, Type type, Operation op, int col, String value) {
		init(local, _id, type, op, col, value);
	}
	
	public boolean appliedToLocal() {
		return local;
	}
	
	public int  getId() {
		return _id;
	}
	
	public Type getType() {
		return type;
	}
	
	public Operation getOp() {
		return op;
	}
	
	public int getColumn() {
		return col;
	}
	
	public String getValue() {
		return value;
	}
	
	public void init(boolean local, int _id, Type type, Operation op, int col, String value) {
		this.local = local;
		this._id = _id;
		this.type = type;
		this.op = op;
		this.col = col;
		this.value = value;
	}
	
	public void save(SQLiteDatabase db, String name) {
		ContentValues vals = new ContentValues();
		vals.put("_id", getId());
		// The flag is stored as 1 or 0 and the enums by name, which is what the cursor constructor
		// parses back.
		vals.put("local", appliedToLocal()?1:0);
		vals.put("type", getType().name());
		vals.put("op", getOp().name());
		vals.put("col", getColumn());
		vals.put("value", getValue());
		
		// The explicit _id is the primary key, so inserting a change whose id already exists fails
		// and insert returns -1.
		db.insert(name, null, vals);
	}
	
	public static String[] getDefinition() {
		String[] def = {
			"_id integer primary key",
			"local integer",
			"type text",
			"op text",
			"col text",
			"value text"
		};
		
		return def;
	}
	
	public static List<SyncChange> getAll(SQLiteDatabase db, String name) {
		List<SyncChange> list = new ArrayList<SyncChange>();

		// Null columns selects every column in table order, which is the order the cursor
		// constructor reads; an empty table gives an empty list.
		Cursor allRows  = db.query(name, null, null, null, null, null, "_id ASC");
		allRows.moveToFirst();
		
		while(allRows.isAfterLast() == false){
			SyncChange row = new SyncChange(allRows);
			list.add(row);
			allRows.moveToNext();
		}
		allRows.close();
		
		return list;
	}

	public void remove(SQLiteDatabase db, String name) {
		db.delete(name, "_id=?", new String[]{"" + _id});
	}
}
