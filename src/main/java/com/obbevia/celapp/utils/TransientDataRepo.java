/*
 * Holds arbitrary objects under string keys in one lazily created in-memory map shared by the
 * whole process, without persisting them. put replaces an existing key, and get returns null for
 * an unknown key.
 */
package com.obbevia.celapp.utils;

import java.util.HashMap;
import java.util.Map;

public class TransientDataRepo {
	private static TransientDataRepo _inst = null;
	
	private Map<String, Object> repo = null;
	
	private TransientDataRepo() {
		repo = new HashMap<String, Object>();
	}
	
	public static TransientDataRepo getInst() {
		if(_inst == null) {
			_inst = new TransientDataRepo();
		}
		
		return _inst;
	}
	
	public void put(String key, Object val) {
		repo.put(key,  val);
	}
	
	public Object get(String key) {
		return repo.get(key);
	}
	
	public void remove(String key) {
		repo.remove(key);
	}
}
