/*
 * Stores strings in a ternary search tree, each word carrying a data object, and returns the data
 * of every stored word that starts with a given prefix. Each node holds one character: left and
 * right link to smaller and larger characters at the same position, and center links to the next
 * position.
 */
package com.obbevia.lib.utils;

import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class SimpleTernarySearch<O> 
{

	private Node<O> root = null;
	
	public static class Node<O>
	{
		private char m_char;

		private boolean wordEnd;

		public Node(char m, boolean wordEnd)
		{
			this.m_char = m;
			this.wordEnd = wordEnd;
		}

		private Node<O> left = null;
		private Node<O> right = null;
		private Node<O> center = null;
		private O data = null;
	}
	
	/**
	 * New left and right nodes are created holding s[pos], so the next call matches them and moves
	 * on; a new center node holds s[pos+1] for the same reason.
	 */
	private void add(char[] s, int pos, Node<O> node, O data)
	{
		if ( node == null )
		{
			// should not happen
			Log.e("SimpleTernary","node null?",new Exception());
		}
		else if ( s[pos] < node.m_char )
		{
			if ( node.left == null )
				node.left = new Node<O>(s[pos], false);
			add(s, pos, node.left, data);
		}
		else if ( s[pos] > node.m_char )
		{
			if ( node.right == null )
				node.right = new Node<O>(s[pos], false);
			add(s, pos, node.right, data);
		}
		else
		{
			if ( pos + 1 == s.length )
			{
				// Adding the same word again replaces its data.
				node.data = data;
				node.wordEnd = true;
			}
			else
			{
				if ( node.center == null )
					node.center = new Node<O>(s[pos+1], false);
				add(s, pos + 1, node.center, data);
			}
		}
	}
	
	public void add(String s, O data)
	{
		// Null and empty strings are ignored, so str[0] below always exists.
		if ( s == null || s.equals("") )
			return;
		
		char[] str = s.toCharArray();
		
		if ( root == null )
			root = new Node<O>(str[0], false);
		
		add(str,0,root,data);
	}
	
	public List<O> findAll(String s)
	{
		if ( s == null || s.equals("") )
			return(null);
		
		List<O> matches = new LinkedList<O>();
		
		char[] str = s.toCharArray();
		
		int pos = 0;
		Node<O> node = root;
		while ( node != null )
		{
			if ( str[pos] < node.m_char )
				node = node.left;
			else if ( str[pos] > node.m_char )
				node = node.right;
			else
			{
				pos++;
				if ( pos == str.length )
				{
					// The whole prefix matched: this node's word and every word below it.
					if ( node.wordEnd )
						matches.add(node.data);
					collect(node.center, matches);
					return(matches);
				}
				node = node.center;
			}
		}
		
		// Reached when the prefix runs out of the tree, so no stored word matches; null is
		// returned rather than an empty list.
		return(null);
	}
	
	/**
	 * Adds the data of every word in the subtree, in character order.
	 */
	private void collect(Node<O> node, List<O> matches)
	{
		if ( node == null )
			return;
		collect(node.left, matches);
		if ( node.wordEnd )
			matches.add(node.data);
		collect(node.center, matches);
		collect(node.right, matches);
	}
}
