/*
 * Iterates over items fetched page by page, with subclasses giving loadNextPage, which returns
 * null once no pages remain. hasNext loads a page when the current one is used up, so next must
 * follow a true hasNext.
 */
package com.obbevia.celapp.utils;

import android.util.Log;

import java.util.Iterator;
import java.util.List;

public abstract class PageIterator<T> implements Iterator<T>{

	private Iterator<T> currentIterator = null;
	
	public abstract List<T> loadNextPage();
	@Override
    public boolean hasNext() {
        if (currentIterator == null || !currentIterator.hasNext()) {
        	// An empty page ends the iteration too, as its iterator has no next item and no
        	// further page is loaded.
        	List<T> nextList = loadNextPage();
            if (nextList == null) {
            	currentIterator = null;
                return false;
            }
            currentIterator = nextList.iterator(); // go to the next page in the pages list
        }
        return currentIterator.hasNext();
    }
    @Override
    public T next() {
    	if(currentIterator == null) Log.e("PageIterator", "iterator is null, sud not call next", new Exception());
        return currentIterator.next();
    }

    @Override
    public void remove() {
    	Log.e("PageIterator", "NYI remove", new Exception());
        // Not supported
    }
}
