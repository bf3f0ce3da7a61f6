/*
 * A local table of SyncObj records. It converts rows between cursor, JSON and object form, and
 * writes rows with an option to record the change. It also tracks pending local changes that a
 * sync publishes and then clears.
 */
package com.obbevia.lib.sync;

import android.database.Cursor;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public interface SyncTable {
	String getName();
	String[] getFields();

	List<SyncObj> getAllRows(boolean increasing) throws Exception;
	boolean isAnyLocalChangesPending();
	List<SyncChange> getLocalChanges();
	void clearLocalChanges();
	int getMinIdToFetch();

	SyncObj convert(Cursor cur) throws Exception;
	SyncObj convert(JSONObject obj) throws Exception;
	JSONObject convert(SyncObj any) throws Exception;

	void insert(SyncObj any, boolean recordChange) throws Exception;
	void update(SyncObj any, boolean recordChange) throws Exception;
	void delete(SyncObj any, boolean recordChange) throws Exception;
	void saveRemote(Iterator<SyncObj> remoteIter) throws Exception;
}
