/*
 * Loads a menu definition from a raw JSON resource whose top-level keys are item ids, building one
 * MenuItem per entry. The constructor indexes the items by id, keeps a list sorted by idx for
 * ordered iteration, and records the target classes of the single home item and the single more
 * item. Drawable and view names in the JSON are resolved to resource ids in the app package, and
 * toOpen names are loaded as classes.
 */
package com.obbevia.lib.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuManager 
{
	/**
	 * One menu entry as parsed from JSON; icon, tagIcon and element hold 0 when a name is missing
	 * or does not resolve.
	 */
	public static class MenuItem 
	{
		public String id = null;
		public int idx = 0;
		public boolean isMain = false;
		public String title = null;
		public int icon = 0;
		public int tagIcon = 0;
		public String tagText = null;
		public String header = null;
		public String[] children = null;
		public Class<?> toOpen = null;
		public Map<String,String> args = null;
		
		public boolean inFooter = false;
		public boolean isHome = false;
		public boolean isMore = false;
		public boolean onHomeOrMore = true;
		public int element = 0;

		/**
		 * The keys title, icon, header, isMain, inFooter, isHome, isMore and onHomeOrMore are
		 * required, since getString and getBoolean throw when a key is missing; idx, tag_icon,
		 * tag_text, children, toOpen, args and element are optional.
		 */
		public static MenuItem convertToMenuItem(Context context, String id, JSONObject obj) throws Exception
		{
			MenuItem m = new MenuItem();
			
			m.id = id;
			if ( obj.has("idx") )
				m.idx = obj.getInt("idx");
			else
				m.idx = 30;

			m.title = obj.getString("title");
			String icon = obj.getString("icon");
			m.icon = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
			m.header = obj.getString("header");
			m.isMain = obj.getBoolean("isMain");
			if ( obj.has("tag_icon"))
			{
				String tag_icon = obj.getString("tag_icon");
				m.tagIcon = context.getResources().getIdentifier(tag_icon, "drawable", context.getPackageName());
			}
			if ( obj.has("tag_text"))
			{
				m.tagText = obj.getString("tag_text");
			}

			JSONArray children = null;
			if ( !obj.isNull("children"))
				children = obj.getJSONArray("children");
			// An empty children array leaves children null, the same as an absent one.
			if ( children != null && children.length() > 0 )
			{
				m.children = new String[children.length()];
				for ( int i = 0 ; i < children.length() ; i++ )
				{
					m.children[i] = children.getString(i);
				}
			}
			if ( !obj.isNull("toOpen"))
			{
				String toOpen = obj.getString("toOpen");
				// toOpen must be a fully qualified class name; Class.forName throws if the class
				// cannot be loaded.
				m.toOpen = Class.forName(toOpen);
			}
			JSONObject args = null;
			if ( !obj.isNull("args") )
				args = obj.getJSONObject("args");
			if ( args != null )
			{
				m.args = new HashMap<String,String>();

				Iterator<String> i = args.keys();
				while ( i.hasNext() )
				{
					String param = i.next();
					String val = args.getString(param);
					m.args.put(param, val);
				}
			}
			
			m.inFooter = obj.getBoolean("inFooter");
			m.isHome = obj.getBoolean("isHome");
			m.isMore = obj.getBoolean("isMore");
			m.onHomeOrMore = obj.getBoolean("onHomeOrMore");
			
			if ( obj.has("element"))
			{
				String el = obj.getString("element");
				m.element = context.getResources().getIdentifier(el, "id", context.getPackageName());
				// This only logs: the element id is still kept for a footer item.
				if ( m.element != 0 && m.inFooter )
					Log.e("MenuManager", "element given for footer item");
			}
			
			return(m);
		}

		
	}
	
    private Map<String,MenuItem> menuItems = null;
    private List<MenuItem> menuList = null;
    

    private Class<?> home = null;
    private Class<?> more = null;
    
	public MenuManager(Context c, int dataId) throws Exception
	{
		InputStream is = c.getResources().openRawResource(dataId);
		BufferedReader r = new BufferedReader(new InputStreamReader(is));
		
		String jsonStr;
		// Lines are joined without separators.
		String l = r.readLine();
		jsonStr = l;
		while ( l != null )
		{
			l = r.readLine();
			jsonStr += l;
		}
		r.close();
		
		JSONObject items = new JSONObject(jsonStr);
		
        menuItems = new HashMap<String,MenuItem>();
        menuList = new ArrayList<MenuItem>();

		Iterator<String> i = items.keys();
		while ( i.hasNext() )
		{
			String itemId = i.next();
			JSONObject item = items.getJSONObject(itemId);
			MenuItem mi = MenuItem.convertToMenuItem(c,itemId,item);
			
			if ( mi.isHome ) 
			{
				if ( home != null )
				{
					// A second home item forces a NullPointerException, which aborts construction.
					Object o = null;
					o.toString();
				}
				home = mi.toOpen;
			}
			else if ( mi.isMore )
			{
				if ( more != null )
				{
					Object o = null;
					o.toString();
				}
				more = mi.toOpen;
			}
			
			menuList.add(mi);
			menuItems.put(itemId, mi);
		}
		
		// sort items by index
        Collections.sort(menuList, new Comparator<MenuItem>() 
        { 
        	@Override
        	public int compare(MenuItem lhs, MenuItem rhs) 
        	{
        		// Collections.sort is stable, so items with equal idx keep the order in which the
        		// JSON keys were iterated.
        		return(lhs.idx - rhs.idx);
        	} 
        });
	}
	
	/**
	 * Returns null for an unknown id.
	 */
	public MenuItem getMenuItem(String id)
	{
		return(menuItems.get(id));
	}
	
	public Iterator<MenuItem> getAllMenuItemIterator()
	{
		return(menuList.iterator());
	}
	
	public Class<?> getHome()
	{
		return(home);
	}

	public Class<?> getMore()
	{
		return(more);
	}

	
	
}
