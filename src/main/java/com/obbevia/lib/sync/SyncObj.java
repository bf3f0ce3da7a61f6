package com.obbevia.lib.sync;

/**
 * DefaultSyncTableImpl builds these through a public no-arg constructor and String setters.
 */
public interface SyncObj {
	// no methods here
	// This interface is just used as a generic data type to identify each record
}
