/*
 * Syncs a table with a registered remote model, reporting to a listener.
 */
package com.obbevia.lib.sync;

public interface SyncStrategy {
	void registerSyncRemoteModel(SyncModel remoteModel);
	SyncModel getSyncRemoteModel();
	
	void sync(SyncTable table, int numPagesToFetch, SyncPendingAction listener);
}
