/*
 * SyncModel whose getTable looks a table up by name only, in a map held by this instance; the
 * class argument plays no part in the lookup.
 */
package com.obbevia.lib.sync.impl;

import com.obbevia.lib.sync.SyncModel;
import com.obbevia.lib.sync.SyncObj;
import com.obbevia.lib.sync.SyncTable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DefaultSyncModelImpl implements SyncModel {

	private Map<String, SyncTable> tables = new HashMap<String, SyncTable>();
	
	@Override
	public void registerTables(String[] tableNames) {
	}

	@Override
	public SyncTable getTable(String name, Class<?> cls) throws Exception {
		// Returns null for a name with no entry.
		return tables.get(name);
	}
	
	@Override
	public void publishLocalChanges(SyncTable table) throws Exception {
	}
	
	@Override
	public Iterator<SyncObj> fetchRemote(SyncTable table, int pageSize) throws Exception {
		return null;
	}
}
