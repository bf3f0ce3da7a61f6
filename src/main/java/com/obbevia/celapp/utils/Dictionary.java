/*
 * Keeps values under string keys and finds every value whose key starts with a given prefix.
 * Entries are bucketed by the key's first character, and each bucket is kept sorted with
 * String.compareTo. That keeps matching keys next to each other, so a search can stop early.
 */
package com.obbevia.celapp.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Dictionary<O>{

	/**
	 * One list per first character, in ascending key order; equal keys keep their insertion order.
	 */
	private Map<Character, List<Node<O>>> dict = new HashMap<Character, List<Node<O>>>();

	public void add(String key, O data) {

		Node<O> n = new Node<O>(key, data);
		// An empty key has no first character, so this index throws; matchPrefix fails the same
		// way on an empty prefix.
		Character c = new Character(n.keyChars[0]);

		List<Node<O>> list = dict.get(c);
		
		if (list != null) { 
						
			int pos;
			
			// Scans from the end for the last key not greater than the new one and inserts right
			// after it. For example, with ab and ad, inserting ac stops at ab and lands between
			// them.
			for (pos = list.size() - 1; pos >= 0; pos--) {
			
				Node<O> l = list.get(pos);
				
				int comp = key.compareTo(l.key);
				
				if (comp >= 0) { 
					list.add(pos + 1, n);			
					break;
				}
			}
			
			// key sorts before every existing entry
			if (pos < 0) {
				list.add(0, n);
			}
			
			return;
		}
		
		list = new ArrayList<Node<O>>(); 
		
		dict.put(c, list);
		
		list.add(n);
		
	}

	public List<O> matchPrefix(String s) {

		List<O> res = new LinkedList<O>();
		char[] str = s.toCharArray();

		Character c = new Character(str[0]);
		List<Node<O>> list = dict.get(c);

		if (list == null) {
			return res;
		}

		// Sorted order makes matching keys contiguous, so after the first match the first miss
		// ends the scan. With ab, abc, ac and prefix ab, the result is ab and abc, and the scan
		// stops at ac.
		for (Node<O> n : list) {

			if (n.matchPrefix(str)) { 
				res.add(n.data);
			} else {
				
				if (res.size() > 0) {
					break;
				} 
			}
		}

		return res;
	}
	
	private static class Node<O> {

		private String key;
		private O data;
		private char[] keyChars;

		public Node(String key, O data) {
			this.key = key;
			this.data = data;
			keyChars = key.toCharArray();
		}

		public boolean matchPrefix(char[] prefix) {

			boolean ret = false;

			// A prefix longer than the key never matches; otherwise each prefix character must
			// equal the key character at the same position.
			if (prefix.length <= keyChars.length) {

				for (int i = 0; i < prefix.length && i < keyChars.length; i++) {
					if (prefix[i] != keyChars[i]) {
						return ret;
					}
				}

				ret = true;
			}

			return ret;
		}

	}

}
