package com.obbevia.lib.sync.impl;

import com.obbevia.lib.sync.SyncModel;
import com.obbevia.lib.sync.SyncObj;
import com.obbevia.lib.sync.SyncPendingAction;
import com.obbevia.lib.sync.SyncStrategy;
import com.obbevia.lib.sync.SyncTable;

import java.util.Iterator;

public class DefaultSyncStrategyImpl implements SyncStrategy {
	
	private SyncModel model = null;
	
	public DefaultSyncStrategyImpl() {
	}
	
	@Override
	public void registerSyncRemoteModel(SyncModel model) {
		this.model = model;
	}
	
	@Override
	public SyncModel getSyncRemoteModel() {
		return model;
	}

	
	/**
	 * Repeats for as long as the table reports pending local changes; a page that succeeds clears
	 * the changes it published, and a failure ends the sync. numPagesToFetch is passed to
	 * fetchRemote as its pageSize.
	 */
	@Override
	public void sync(SyncTable table, int numPagesToFetch, SyncPendingAction listener) {
		while (table.isAnyLocalChangesPending())
		{
			// registerSyncRemoteModel must be called before sync, because model starts as null.
			try {
				model.publishLocalChanges(table);
				Iterator<SyncObj> remote = model.fetchRemote(table, numPagesToFetch);
				table.saveRemote(remote);
				listener.onPageSuccess(table);
				table.clearLocalChanges();
			} catch (Exception exception) {
				// A failure is reported to the listener and ends the sync; the changes stay
				// pending for the next one.
				listener.onFailure(table, exception);
				return;
			}
		}
		
	}
}
