/*
 * Remote side of a sync: registers tables, publishes a table's local changes, and fetches remote
 * records as an iterator.
 */
package com.obbevia.lib.sync;

import java.util.Iterator;

public interface SyncModel {
	void registerTables(String[] tables);
	
	SyncTable getTable(String name, Class<?> cls) throws Exception;
	
	void publishLocalChanges(SyncTable table) throws Exception;
	
	Iterator<SyncObj> fetchRemote(SyncTable table, int pageSize) throws Exception;
}
