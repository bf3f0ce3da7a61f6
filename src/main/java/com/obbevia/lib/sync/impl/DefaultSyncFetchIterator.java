/*
 * Iterator that yields no records: hasNext always returns false and next returns null.
 */
package com.obbevia.lib.sync.impl;

import com.obbevia.lib.sync.SyncObj;

import java.util.Iterator;

public class DefaultSyncFetchIterator  implements Iterator<SyncObj> {

	@Override
	public boolean hasNext() {
		return false;
	}

	@Override
	public SyncObj next() {
		return null;
	}

	@Override
	public void remove() {
		
	}
}
