/*
 * Stores SyncObj records in an SQLite table whose columns match the record class's string
 * properties, alongside a companion "_chng" table of SyncChange rows. Records are converted by
 * reflection, so the class needs a public no-argument constructor and a String getter and setter
 * per field, found through GetSetHelper. One constructor reads the column list from an existing
 * table; the other creates both tables. Pending changes are cached after the first load and
 * dropped by clearLocalChanges, which DefaultSyncStrategyImpl calls after each successful page.
 */
package com.obbevia.lib.sync.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbevia.lib.sync.SyncChange;
import com.obbevia.lib.sync.SyncObj;
import com.obbevia.lib.sync.SyncTable;
import com.obbevia.lib.utils.DBUtils;
import com.obbevia.lib.utils.GetSetHelper;
import com.obbevia.lib.utils.Utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class DefaultSyncTableImpl implements SyncTable {
	private SQLiteDatabase db = null;
	private String name = null;
	private Class<?> cls = null;
	/**
	 * Column names in table order; every conversion and insert walks this array.
	 */
	private String[] fields = null;
	private List<SyncChange> pendingChanges = null;
	
	public DefaultSyncTableImpl(SQLiteDatabase db, String name, Class<?> cls) {
		this.db = db;
		this.name = name;
		this.cls = cls;
		populateFields(db, name);
	}
	
	/**
	 * Creates the table and its change table, which must not already exist.
	 */
	public DefaultSyncTableImpl(SQLiteDatabase db, String name, String[] fields, Class<?> cls) {
		this.db = db;
		this.name = name;
		this.fields = fields;
		this.cls = cls;
		createTable(db, name, fields);
	}
	
	/**
	 * Null columns means every column, in the table's own order.
	 */
	private Cursor createCursor(String name, String whereClause, String[] params, String orderBy) {
		return db.query(name, null, whereClause, params, null, null, orderBy);
	}
	
	private void createTable(SQLiteDatabase db, String name, String[] fields) {
		// every non-id field is stored as text; "id" becomes the primary key
		Utils.debugAssert(!DBUtils.tableExists(db, name));
		
		// fields must hold "id" exactly once. With n fields there are n slots: id goes to slot 0
		// and the rest follow in order, so {name, id, url} becomes {id integer primary key, name
		// text, url text}.
		String[] columnDefs = new String[fields.length];
		columnDefs[0] = "id integer primary key";
		int j=1;
		for (int i=0; i<fields.length; i++) {
			String field = fields[i];
			if (field.equals("id")) {
				continue;
			}
			
			columnDefs[j] = field + " text";
			j += 1;
		}

		DBUtils.createTable(db, name, columnDefs);
		DBUtils.createTable(db, getChangeTable(), SyncChange.getDefinition());
	}
	
	private void populateFields(SQLiteDatabase db, String name) {
		if (DBUtils.tableExists(db, name)) {
			Cursor cursor = createCursor(this.name, null, null, "id ASC");
			cursor.moveToFirst();
			int cols = cursor.getColumnCount();
			Utils.debugAssert(cols > 0);		
			// The column names come from the table itself, so their order matches the cursor
			// columns that convert reads.
			fields = cursor.getColumnNames();
			cursor.close();
		} else {
			Utils.debugAssert(false);
		}
	}

	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public String[] getFields() {
		return fields;
	}
	
	private String getChangeTable() {
		return name + "_chng";
	}

	@Override
	public List<SyncObj> getAllRows(boolean increasing) throws Exception {
		Cursor allRows = createCursor(name, null, null, increasing ? "id ASC" : "id DESC");
		allRows.moveToFirst();
		
		List<SyncObj> list = new ArrayList<SyncObj>();
		try {
			while(!allRows.isAfterLast()){
				SyncObj row = convert(allRows);
				list.add(row);
				allRows.moveToNext();
			}
		} finally {
			allRows.close();
		}
		return list;
	}
		
	@Override
	public boolean isAnyLocalChangesPending() {
		// The changes are loaded once and cached. clearLocalChanges removes the cached ones from
		// the change table and empties the cache, so the next check reloads from that table.
		if (pendingChanges == null) {
			pendingChanges = SyncChange.getAll(db, getChangeTable());
		}
		
		return pendingChanges.size() > 0;
	}
	
	@Override
	public List<SyncChange> getLocalChanges() {
		// Returns null, not an empty list, when nothing is pending.
		return isAnyLocalChangesPending() ? pendingChanges : null;
	}
	
	@Override
	public void clearLocalChanges() {
		// Deletes each cached change by its id; if the cache was never loaded, no rows are
		// deleted.
		if (pendingChanges != null) {
			for (SyncChange c : pendingChanges) {
				c.remove(db, getChangeTable());
			}
		}
		pendingChanges = null;
	}
	
	@Override
	public int getMinIdToFetch() {
		return 0;
	}
	
	@Override
	public SyncObj convert(Cursor iter) throws Exception {
		// Needs a public no-argument constructor; newInstance wraps any exception that constructor
		// throws.
		Constructor<?> constructor = cls.getConstructor(null);
		SyncObj data = (SyncObj)constructor.newInstance((Object [])null);
		
		String fields[] = getFields();
		// Column i is read into field i, so the cursor's columns must be in the same order as
		// fields.
		for (int i=0; i<fields.length; i++) {
			Method setter = GetSetHelper.getStringSetter(cls, fields[i]);
			String value = iter.getString(i);
			setter.invoke(data, value);
		}
		
		return data;
	}
	
	@Override
	public SyncObj convert(JSONObject obj) throws Exception {
		Constructor<?> constructor = cls.getConstructor(null);
		SyncObj data = (SyncObj)constructor.newInstance((Object [])null);
		
		// Every key in the JSON object must have a matching String setter, and keys that are not
		// in fields are still applied.
		Iterator<?> keys = obj.keys();
		while (keys.hasNext()) {
			String key = (String)keys.next();
			String value = obj.getString(key);
			Method method = GetSetHelper.getStringSetter(cls, key);
			method.invoke(data, value);
		}
		
		return data;
	}
	
	@Override
	public JSONObject convert(SyncObj any) throws Exception {
		JSONObject obj = new JSONObject();
		
		String fields[] = getFields();
		for (int i=0; i<fields.length; i++) {
			String name = fields[i];
			Method method = GetSetHelper.getStringGetter(cls, name);
			// Getters must return String; otherwise the cast fails.
			String value = (String)method.invoke(any, (Object[])null);
			obj.put(name, value);
		}
		
		return obj;
	}

	@Override
	public void insert(SyncObj any, boolean trackAsLocalChg) throws Exception {
		// TODO: implement trackAsLocalChg
	
		ContentValues values = new ContentValues();
		
		String fields[] = getFields();
		// Every field, id included, is copied from its getter into the row values, keyed by column
		// name.
		for (int i=0; i<fields.length; i++) {
			String name = fields[i];
			Method method = GetSetHelper.getStringGetter(cls, name);
			String value = (String)method.invoke(any, (Object[])null);
			values.put(name, value);
		}
		
		// insert returns -1 instead of throwing on failure, for example when the id already
		// exists.
		long retval = db.insert(getName(), null, values);
		Utils.debugAssert(retval != -1); 
	}
	
	@Override
	public void update(SyncObj any, boolean trackAsLocalChg) throws Exception {
		// TODO: implement
	}
	
	@Override
	public void delete(SyncObj any, boolean trackAsLocalChg) throws Exception {
		// TODO: implement
	}
	
	@Override
	public void saveRemote(Iterator<SyncObj> remote) throws Exception {
		// TODO: implement
	}
}
