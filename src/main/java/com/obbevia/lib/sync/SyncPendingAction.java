/*
 * Listener a sync reports to, once per page on success and once on failure.
 */
package com.obbevia.lib.sync;

public interface SyncPendingAction {
	void onPageSuccess(SyncTable table);
	
	boolean isPersistent(SyncTable table);
	
	void onPersistToTryLater();
	
	void onRestore();
	
	void onFailure(SyncTable table, Exception exception);
}
