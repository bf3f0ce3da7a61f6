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
	 * Repeats for as long as the table reports pending local changes. numPagesToFetch is passed to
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
			} catch (Exception exception) {
				// A failure is reported to the listener and the loop goes on to check pending
				// changes again.
				listener.onFailure(table, exception);
			}
		}
		
	}
}
